/*
 * Calls a remote patent service over HTTP, creating a new Apache HttpClient for every call. Both
 * checks return true only on status 200; any other status, I/O error or runtime error is logged
 * and returns false. download unpacks a 200 response body as a zip into the target folder and
 * renames the patent's HTML page after that folder; any other status raises IOException.
 */
package com.beldetia.markushsuite.patent.google;

import beldetia.util.ZipFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Google patent requester via the service endpoint.
 *
 */
public class GooglePatentRequester {

    private static final Logger logger = Logger.getLogger(GooglePatentRequester.class.getName());

    /**
     * The service address; the system property "markushsuite.googlepatent.url" points it elsewhere.
     */
    private static final String SERVICE_URL = System.getProperty("markushsuite.googlepatent.url", "https://patent-service.example/ws/");

    public static boolean checkConnection() {
        try {
            // Built inside the try, so an invalid URI, which HttpGet reports as
            // IllegalArgumentException, is caught below and yields false.
            HttpGet request = new HttpGet(SERVICE_URL + "status/");
            // Try-with-resources closes the response first and then the client, including when the
            // method returns early.
            try (CloseableHttpClient http = HttpClients.createDefault();
                    CloseableHttpResponse response = http.execute(request)) {

                int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    return true;
                } else {
                    logger.log(Level.WARNING, "Check connection failed with HTTP status: {0}", status);
                }
            }
        } catch (IOException | RuntimeException ex) {
            logger.log(Level.WARNING, "Check connection failed.", ex);
        }
        return false;
    }

    public static boolean checkPatent(String patentNumber) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // A patent number containing a space makes the URI invalid, and the resulting runtime
            // exception becomes a logged false.
            HttpGet request = new HttpGet(SERVICE_URL + "/google-patents/check/" + patentNumber);
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    return true;
                } else {
                    logger.log(Level.WARNING, "Check patent failed with HTTP status: {0}", status);
                }
            }
        } catch (IOException | RuntimeException ex) {
            logger.log(Level.WARNING, "Check patent failed", ex);
        }
        return false;
    }

    public static void download(String patentNumber, boolean preferOrigLang, File targetFolder) throws IOException {
        String queryParams = "";
        if (preferOrigLang) {
            queryParams = "?cl=orig";
        }
        // Unlike in the checks, the request is built outside any catch, so an invalid URI reaches
        // the caller as IllegalArgumentException.
        HttpGet request = new HttpGet(SERVICE_URL + "/google-patents/download/" + patentNumber + queryParams);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                StatusLine statusLine = response.getStatusLine();
                int status = statusLine.getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    // The entity stream is read while the response is still open, so unzipping has
                    // to happen inside this try.
                    ZipFileUtils.unzip(response.getEntity().getContent(), targetFolder);
                    File html = new File(targetFolder, patentNumber + ".html");
                    // For number EP1 in folder X, X/EP1.html becomes X/X.html; when that file is
                    // absent, renameTo returns false and the folder stays as unzipped.
                    html.renameTo(new File(targetFolder, targetFolder.getName() + ".html"));
                } else {
                    throw new IOException(String.format("Download failed with HTTP status: %d %s", status, statusLine.getReasonPhrase()));
                }
            }
        }
    }
}
