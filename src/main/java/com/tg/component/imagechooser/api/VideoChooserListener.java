package com.tg.component.imagechooser.api;

/**
 * Video chooser listener
 */
public interface VideoChooserListener
{

    /**
     * Provides activity's callbackState
     *
     * @param video Chosen video, null when error
     */
    void onVideoChosen(ChosenVideo video);


    /**
     * Error callbackState
     *
     * @param reason is a string contains the reason
     */
    void onError(String reason);

}
