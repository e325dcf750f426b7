package com.tg.component.imagechooser.api;

/**
 * A picked video, with a preview frame when the chooser was asked for thumbnails.
 */
public class ChosenVideo extends ChosenFile {

    /**
     * Stays null unless the chooser sets it.
     */
    private String previewImagePath;

    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.previewImagePath = previewImagePath;
    }
}
