/*
 * Reply of the news-text call. Its single response object carries a message and the site that
 * message belongs to, and both are read through getters only.
 */
package com.obverix.dotit.carthageland.models;

/**
 * Reply of APIInterface.getNewsText: the news message of a site.
 */
public class HomeTextResponse {

    private HomeText response;

    public HomeText getResponse() {
        return response;
    }

    public static class HomeText {

        private String message;
        private String site;

        public String getMessage() {
            return message;
        }

        public String getSite() {
            return site;
        }
    }
}
