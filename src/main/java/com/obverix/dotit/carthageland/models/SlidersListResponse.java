package com.obverix.dotit.carthageland.models;

/**
 * One slide: its site ("Tunis" or "Hammamet") and its image at webPath + "/" + filename.
 */
public class SlidersListResponse {

    private String site;
    private String filename;
    private String webPath;

    public String getSite() {
        return site;
    }

    public String getFilename() {
        return filename;
    }

    public String getWebPath() {
        return webPath;
    }
}
