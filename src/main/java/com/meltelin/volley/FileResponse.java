/*
 * Holds a file together with the cast and slide IDs it belongs to. All three values are set once
 * in the constructor and only read afterwards.
 */
package com.meltelin.volley;

import java.io.File;

/**
 * Simple response for file from volley
 *
 */
public class FileResponse {
    private Long castID;
    private Long slideID;
    private File file;

    public FileResponse(Long castID, Long slideID, File file) {
        this.castID = castID;
        this.slideID = slideID;
        this.file = file;
    }

    public Long getCastID() {
        return castID;
    }
    public Long getSlideID() { return  slideID;}
    public File getFile() {
        return file;
    }
}
