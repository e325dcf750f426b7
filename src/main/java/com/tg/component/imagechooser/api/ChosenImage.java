package com.tg.component.imagechooser.api;

/**
 * A picked image, with its thumbnail when the chooser was asked for thumbnails.
 */
public class ChosenImage extends ChosenFile {

    /**
     * Stays null unless the chooser sets it.
     */
    private String thumbnailPath;

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
