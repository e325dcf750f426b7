package com.tg.component.imagechooser.api;

/**
 * A file the user picked, copied to the chooser's folder.
 */
public class ChosenFile {

    /**
     * Null until the chooser sets it.
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
