package com.tg.baselib.log.network.upload;

import java.io.File;

/**
 * One part of a multipart upload: type "string" sends name=value, type "file" sends the file
 * under name with fileName.
 */
public class UploadParam {
    /**
     * Nothing in this class sets a field, so every getter may return null.
     */
    private String type;
    private String name;
    private String value;
    private File file;
    private String fileName;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }
}
