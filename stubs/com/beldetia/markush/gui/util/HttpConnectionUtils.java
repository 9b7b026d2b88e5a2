/*
 * Stand-in for HttpConnectionUtils of the maker's GUI toolkit, which can't be had; only the
 * header setting that the patent search uses.
 */
package com.beldetia.markush.gui.util;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Helpers for HTTP requests.
 */
public class HttpConnectionUtils {
    public static final String USER_HEADER = "X-User";
    public static final String PASSWORD_HEADER = "X-Password";

    private HttpConnectionUtils() {
    }

    /**
     * Sets the user and password request headers that the search service authenticates with.
     */
    public static void setXAuthHeader(HttpRequestBase request, String user, String password) {
        request.setHeader(USER_HEADER, user);
        request.setHeader(PASSWORD_HEADER, password);
    }
}
