package com.tg.component.imagechooser.api;

/**
 * Image chooser listener
 */
public interface ImageChooserListener {

    /**
     * Provides activity's callbackState
     *
     * @param image Chosen image, null when error
     */
    void onImageChosen(ChosenImage image, boolean isComplete);


    /**
     * Error callbackState
     *
     * @param reason is a string contains the reason
     */
    void onError(String reason);
}
