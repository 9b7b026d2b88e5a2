/*
 * Drives a PatentSearchComboBox whose search function records each query and forwards it to an
 * IfiClaimsSearchProvider aimed at a local PatentServer. The tests set text in the box's editor
 * field on the event thread. They then poll the item list until the asynchronous results arrive
 * and check the HTML rendering of the hits. They also check that quick or too-short typing is not
 * searched, and that a stopped server or a throwing provider leaves an empty list. The searched
 * list shows which texts actually reached the provider.
 */
package com.beldetia.markushsuite.patent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldetia.markushsuite.patent.ifi.IfiClaimsSearchProvider;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import patentserver.PatentServer;

/**
 * The patent search box against the stand-in search service.
 */
public class PatentSearchComboBoxTest {
    private PatentServer server;
    private JFrame frame;
    private PatentSearchComboBox box;
    /**
     * Appended by the search function, in the order the queries reach the provider; the assertions
     * compare it with the texts typed.
     */
    private final List<String> searched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port; getUrl then reports the one actually bound.
        server = new PatentServer(0, PatentServer.DEFAULT_DATA);
        IfiClaimsSearchProvider ifi = new IfiClaimsSearchProvider(server.getUrl(), PatentServer.USER, PatentServer.PASSWORD);
        // The box and frame are built on the event thread, and the shown frame makes the box
        // showable so its popup can open.
        SwingUtilities.invokeAndWait(() -> {
            box = new PatentSearchComboBox(text -> {
                searched.add(text);
                return ifi.search(text);
            });
            frame = new JFrame();
            frame.add(box);
            frame.pack();
            frame.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void typingListsHighlightedHits() throws Exception {
        // Two characters are not searched: after 1.5 s the provider has still received nothing.
        type("EP");
        Thread.sleep(1500);
        assertTrue(searched.isEmpty());

        type("EP 1234");
        // The non-empty check skips the state where the list holds only a blank item.
        waitFor(() -> items().size() == 1 && !items().get(0).isEmpty());
        assertEquals(List.of("EP-1234567-A1 - Indole derivatives for the treatment of migraine"), items());
        // Each query word found in the number or title is set in blue bold; the title follows in
        // grey italics.
        assertEquals("<html><font color=#0000ff><b>EP</b></font>-<font color=#0000ff><b>1234</b></font>567-A1"
                + " - <font color=#808080><i>Indole derivatives for the treatment of migraine</i></font></html>", rendered(0));
        // Refilling the list must leave the typed text unchanged in the field.
        assertEquals("EP 1234", on(() -> ((JTextField) box.getEditor().getEditorComponent()).getText()));

        // The last letter comes 120 ms after the one before, and the event thread is busy while the
        // superseded search's done() and then the last one's are queued: the hits stay, not "Searching...".
        long start = System.currentTimeMillis();
        type("pyrazol");
        Thread.sleep(120);
        type("pyrazole");
        // If the two typings already took longer than 700 ms, max(0, …) keeps the sleep from going
        // negative, which Thread.sleep rejects.
        Thread.sleep(Math.max(0, start + 700 - System.currentTimeMillis()));
        SwingUtilities.invokeLater(() -> {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The second hit matches the title, so the highlight sits inside the italics.
        waitFor(() -> items().size() == 2);
        assertEquals("US-8123456-B1 - Pyrazole fungicides for crop protection", items().get(1));
        assertTrue(rendered(1).contains("<i><font color=#0000ff><b>Pyrazole</b></font> fungicides"));

        // the words of a phrase stay apart in the title and abstract terms
        type("benzoic acid");
        // Comparing the whole list waits until the pyrazole hits are replaced, not merely joined
        // by the new one.
        waitFor(() -> items().equals(List.of("US-7654321-B2 - Process for the preparation of benzoic acid esters")));

        // Clearing the field leaves one blank item and hides the popup without sending a search.
        type("");
        assertEquals(List.of(""), items());
        assertFalse(on(box::isPopupVisible));
        // "EP" is missing because it is too short, and "pyrazol" is missing because it was
        // superseded within 120 ms before it was searched.
        assertEquals(List.of("EP 1234", "pyrazole", "benzoic acid"), searched);
    }

    @Test
    public void failingServerGivesEmptyList() throws Exception {
        type("indole");
        waitFor(() -> items().equals(List.of("EP-1234567-A1 - Indole derivatives for the treatment of migraine")));
        // The stopped server makes the next request fail; the box must drop the indole hit rather
        // than keep it.
        server.stop();
        type("quinoline");
        waitFor(() -> items().isEmpty());
        assertEquals(List.of("indole", "quinoline"), searched);
    }

    @Test
    public void throwingProviderGivesEmptyList() throws Exception {
        type("indole");
        waitFor(() -> items().size() == 1 && !items().get(0).isEmpty());
        // The provider is swapped on the event thread; its exception must be absorbed by the box
        // and end in an empty list.
        SwingUtilities.invokeAndWait(() -> box.setSearchProvider(text -> {
            throw new IllegalStateException("network down");
        }));
        type("quinoline");
        waitFor(() -> items().isEmpty());
    }

    /** Puts the text into the box's field and releases a key there, as typing does. */
    private void type(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextField field = (JTextField) box.getEditor().getEditorComponent();
            field.setText(text);
            // The text is set directly, so a KEY_RELEASED event is dispatched by hand as a
            // keystroke would; its key code and char do not matter.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
        });
    }

    private List<String> items() throws Exception {
        return on(() -> {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < box.getItemCount(); i++) {
                list.add(box.getItemAt(i).toString());
            }
            return list;
        });
    }

    private String rendered(int index) throws Exception {
        // Renders the item into a throwaway JList, unselected and unfocused, and reads the HTML
        // the renderer put on its label; the cast assumes the renderer returns a JLabel.
        return on(() -> ((JLabel) box.getRenderer().getListCellRendererComponent(new JList<>(), box.getItemAt(index),
                index, false, false)).getText());
    }

    /**
     * Checked exceptions are wrapped so they can leave the Runnable; invokeAndWait then reports
     * them to the caller wrapped in an InvocationTargetException.
     */
    private static <T> T on(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 10 s; the conditions call on(), so each check is a round
        // trip through the event thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
