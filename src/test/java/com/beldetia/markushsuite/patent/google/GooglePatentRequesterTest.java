/*
 * Runs GooglePatentRequester's static connection check, patent check and download against a local
 * PatentServer. The first setUp lets the server pick a port, records it and publishes the server's
 * /ws/ address in a system property. Later setUps restart the server on that same port, since the
 * property is set only that once. Each test stops the server afterwards. statusAndCheck also stops
 * it partway through to see every check turn false.
 */
package com.beldetia.markushsuite.patent.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import patentserver.PatentServer;

/**
 * Patent status, check and download against the stand-in patent service.
 */
public class GooglePatentRequesterTest {
    /** One port for the whole run: the requester reads the service address once. */
    private static int port;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PatentServer server;

    @Before
    public void setUp() throws IOException {
        // port is 0 only in the first test, so that server picks a free port; every later test
        // reuses the recorded one.
        server = new PatentServer(port, PatentServer.DEFAULT_DATA);
        if (port == 0) {
            // The greedy pattern strips everything up to the last colon, so a URL ending in :41234
            // gives 41234.
            port = Integer.parseInt(server.getUrl().replaceAll(".*:", ""));
            // Set only with the first port, so the address stays valid for all later tests.
            System.setProperty("markushsuite.googlepatent.url", server.getUrl() + "/ws/");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statusAndCheck() {
        assertTrue(GooglePatentRequester.checkConnection());
        assertTrue(GooglePatentRequester.checkPatent("US20050123456A1"));
        assertFalse(GooglePatentRequester.checkPatent("US20050000000A1"));
        // The space makes the id unusable in a request address, and the check answers false rather
        // than throwing.
        assertFalse("not a valid address", GooglePatentRequester.checkPatent("US 20050123456A1"));
        // With the server down, both checks must report false instead of throwing.
        server.stop();
        assertFalse(GooglePatentRequester.checkConnection());
        assertFalse(GooglePatentRequester.checkPatent("US20050123456A1"));
    }

    @Test
    public void download() throws IOException {
        File orig = tmp.newFolder("Caprolactam");
        // true keeps the original language; the single file written is named after the target
        // folder, here Caprolactam.html.
        GooglePatentRequester.download("DE102010012345A1", true, orig);
        assertArrayEquals(new String[] {"Caprolactam.html"}, orig.list());
        assertTrue(Files.readString(new File(orig, "Caprolactam.html").toPath()).contains("<h1>Verfahren zur Herstellung von Caprolactam</h1>"));

        File english = tmp.newFolder("english");
        // false fetches the English text, saved as english.html after its folder.
        GooglePatentRequester.download("DE102010012345A1", false, english);
        assertTrue(Files.readString(new File(english, "english.html").toPath()).contains("<h1>Method for producing caprolactam</h1>"));

        try {
            // An unknown id must surface the server's 404 as an IOException whose message carries
            // the status line.
            GooglePatentRequester.download("DE102010000000A1", false, tmp.newFolder("unknown"));
            fail();
        } catch (IOException e) {
            assertEquals("Download failed with HTTP status: 404 Not Found", e.getMessage());
        }
    }
}
