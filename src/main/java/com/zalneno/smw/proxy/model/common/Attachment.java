/*
 * Plain data holder for a file attachment: a file name marked required plus an optional path and
 * type. Each value is stored by its setter and returned by its getter unchanged, with no checks or
 * conversion.
 */
package com.zalneno.smw.proxy.model.common;

import android.support.annotation.NonNull;

public class Attachment {

    @NonNull
    private String fileName;

    private String filePath;

    private String fileType;

    @NonNull
    public String getFileName() {
        return fileName;
    }

    public void setFileName(@NonNull String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
