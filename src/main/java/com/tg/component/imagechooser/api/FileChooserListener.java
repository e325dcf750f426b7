package com.tg.component.imagechooser.api;

/**
 * File chooser listener
 */
public interface FileChooserListener {

    /**
     * Provides activity's callbackState
     *
     * @param file Chosen file, null when error
     */
    void onFileChosen(ChosenFile file);

    /**
     * Error callbackState
     *
     * @param reason is a string contains the reason
     */
    void onError(String reason);

}
