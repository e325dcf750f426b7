package com.tg.component.imagechooser.api;

/**
 * Request codes for the possible file source types of a chooser
 */
public interface ChooserType {
    // Do not change these values!!!

    /**
     * execute it when pick a picture
     */
    int REQUEST_PICK_PICTURE = 291;

    /**
     * execute it when video capture
     */
    int REQUEST_CAPTURE_VIDEO = 292;

    /**
     * execute it when browser picture
     */
    int REQUEST_BROWSER_PICTURE = 293;

    /**
     * execute it when capturing pictures
     */
    int REQUEST_CAPTURE_PICTURE = 294;

    /**
     * execute it when picking videos
     */
    int REQUEST_PICK_VIDEO = 295;

    /**
     * execute it when picking audio
     */
    int REQUEST_PICK_AUDIO = 296;

    /**
     * execute it when picking pictures or videos
     */
    int REQUEST_PICK_PICTURE_OR_VIDEO = 300;

    /**
     * execute it when picking files
     */
    int REQUEST_PICK_FILE = 500;
}
