/*
 * Provides an editable combo box that looks up patents as the user types and lists the hits in its
 * popup. Each qualifying key release calls search, which starts a SwingWorker once the text has at
 * least three characters. The worker waits, shows a placeholder row if it is still current, then
 * queries the provider off the event thread. Its done method swaps in the results and passes the
 * typed text to the renderer for highlighting. The shared worker field marks the latest search,
 * and any older worker that finds itself replaced drops its output.
 */
package com.beldetia.markushsuite.patent;

import com.beldetia.markush.view.AbstractDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

/**
 * Searchable combobox for patents.
 *
 */
public class PatentSearchComboBox extends JComboBox<PatentSearchProvider.PatentDescriptor> {

    private static final Logger logger = Logger.getLogger(PatentSearchComboBox.class.getName());

    /**
     * Placeholder row shown while a search runs; the renderer tests for it by identity, so a real
     * descriptor with the same fields still renders as a normal row.
     */
    private static final PatentSearchProvider.PatentDescriptor SEARCH_IN_PROGRESS =
            new PatentSearchProvider.PatentDescriptor("", null);
    private static final int MIN_LETTER_COUNT = 3;
    /**
     * Milliseconds slept before querying, which gives the user time to keep typing before a search
     * actually goes out.
     */
    private static final int DELAY = 750;
    private static final int MAX_ROW_COUNT = 8;

    private PatentSearchProvider searchProvider;

    private final SearchComboBoxRenderer customRenderer = new SearchComboBoxRenderer();

    /**
     * Volatile because doInBackground reads it on a worker thread while search and done write and
     * read it on the event thread.
     */
    private volatile BackgroundWorker worker = null;

    private final KeyListener keyListener = new KeyAdapter() {

        @Override
        public void keyReleased(KeyEvent event) {
            if (event.getKeyCode() != KeyEvent.VK_ENTER
                    && event.getKeyCode() != KeyEvent.VK_ESCAPE
                    && event.getKeyChar() < '\uffff') {
                search();
            }
        }
    };

    public PatentSearchComboBox(PatentSearchProvider provider) {
        this.searchProvider = provider;
        this.setEditable(true);
        this.setMaximumRowCount(MAX_ROW_COUNT);
        getEditor().getEditorComponent().addKeyListener(keyListener);
        this.setRenderer(customRenderer);
    }

    public void setSearchProvider(PatentSearchProvider provider) {
        this.searchProvider = provider;
    }

    public void setText(String text) {
        JTextField textField = (JTextField) getEditor().getEditorComponent();
        textField.setText(text);
    }

    /**
     * With a row selected this returns that row's patent number, or an empty string if the row is
     * null; otherwise it returns the raw editor text.
     */
    public String getText() {
        if (getSelectedIndex() > -1) {
            if (getModel() != null &&
                    getModel().getElementAt(getSelectedIndex()) != null) {
                return getModel().getElementAt(getSelectedIndex()).getNumber();
            }
            return "";
        }
        Document doc = ((JTextComponent) getEditor().getEditorComponent())
                .getDocument();
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            logger.log(Level.FINE, null, ex);
        }
        return "";
    }

    private void replaceModel(PatentSearchProvider.PatentDescriptor... descriptors)  {
        // Sizes are saved and restored around setModel so the box keeps its width instead of
        // resizing to fit the new items.
        Dimension min = this.getMinimumSize();
        Dimension pref = this.getPreferredSize();
        this.setModel(new DefaultComboBoxModel<>(descriptors));
        this.setMinimumSize(min);
        this.setPreferredSize(pref);
    }

    public void search() {
        String text = getEditor().getItem().toString();
        // A repeated key release with unchanged text, such as after Shift, leaves the running
        // worker alone rather than restarting the delay.
        if ((worker != null) && worker.searchText.equals(text)) {
            return;
        }

        if (text.length() >= MIN_LETTER_COUNT) {
            worker = new BackgroundWorker(text, searchProvider);
            worker.execute();
        } else if (text.length() == 0) {
            worker = null;
            replaceModel(new PatentSearchProvider.PatentDescriptor("", null));
            setPopupVisible(false);
        } else {
            worker = null;
        }
    }

    /**
     * Background service for fetching patent data.
     * 
     */
    private class BackgroundWorker extends SwingWorker<Void, Void> {

        final String searchText;
        final PatentSearchProvider searchProvider;
        List<PatentSearchProvider.PatentDescriptor> patents;

        BackgroundWorker(String searchText, PatentSearchProvider searchProvider) {
            this.searchText = searchText;
            this.searchProvider = searchProvider;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Acts as a debounce: if another key starts a newer worker within 750 ms, this one
            // sees it was replaced and returns without calling the provider.
            Thread.sleep(DELAY);
            if (worker != this) {
                return null;
            }

            // Swing components are touched only on the event thread. The check is repeated there
            // because the field may change before the lambda runs, and the placeholder shows only
            // while this worker's search has not finished, so that it never replaces the hits.
            SwingUtilities.invokeLater(() -> {
                if (worker == this && !isDone() && isShowing()) {
                    PatentSearchComboBox.this.replaceModel(PatentSearchComboBox.SEARCH_IN_PROGRESS);
                    PatentSearchComboBox.this.setText(searchText);
                    PatentSearchComboBox.this.customRenderer.setSearchText(null);
                    showPopup();
                }
            });
            // Runs on the worker thread; the list is kept in a field for done to read once the
            // background work has finished.
            patents = searchProvider.search(searchText);
            return null;
        }

        @Override
        protected void done() {
            // Runs on the event thread. Results from a superseded worker, or arriving while the
            // box is hidden, are discarded. A failed search is logged and lists nothing.
            if (worker == this && isShowing()) {
                try {
                    get();
                } catch (InterruptedException | ExecutionException ex) {
                    logger.log(Level.WARNING, "Patent search failed.", ex);
                    patents = Collections.emptyList();
                }
                PatentSearchComboBox.this.replaceModel(patents.toArray(
                        new PatentSearchProvider.PatentDescriptor[patents.size()]));
                PatentSearchComboBox.this.setText(searchText);
                // The renderer builds its highlight patterns from this text, while the placeholder
                // step passed null to clear them.
                PatentSearchComboBox.this.customRenderer.setSearchText(searchText);
                showPopup();
            }
        }
    }

    /**
     * Custom renderer for this combobox.
     * 
     */
    static class SearchComboBoxRenderer extends BasicComboBoxRenderer {

        private static final String SHORT_DISPLAY_PATTERN = "<html>%s</html>";
        private static final String FULL_DISPLAY_PATTERN = "<html>%s - <font color=#808080><i>%s</i></font></html>";
        private static final String SEARCH_HIGHLIGHT_PATTERN = "<font color=#0000ff><b>$1</b></font>";
        private static final String SEARCH_IN_PROGRESS_MESSAGE = "<html><font color=#a0a0a0>Searching...</font></html>";

        private static final Pattern DIGIT_TO_CHAR_PATTERN = Pattern.compile("(\\d)([a-zA-Z])");
        private static final Pattern CHAR_TO_DIGIT_PATTERN = Pattern.compile("([a-zA-Z])(\\d)");

        private final List<Pattern> searchPatterns;

        public SearchComboBoxRenderer() {
            this.searchPatterns = new ArrayList<>();
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // Selection colours are set on the list each time a cell is drawn.
            list.setSelectionBackground(AbstractDialog.SELECTED_BACKGROUND);
            list.setSelectionForeground(Color.BLACK);

            if (value == SEARCH_IN_PROGRESS) {
                // The placeholder is drawn as never selected or focused, so it never looks like a
                // pickable hit.
                super.getListCellRendererComponent(list, value, index, false, false);
                setText(SEARCH_IN_PROGRESS_MESSAGE);
                return this;
            }

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String label = value.toString();
            // "EP1 - Widget" is split at the first " - ": "EP1" stays plain and "Widget" turns
            // grey italic. Since pos must be above 0, a label that starts with " - " or has no
            // separator uses the short form.
            int pos = label.indexOf(" - ");

            if (pos > 0) {
                label = String.format(FULL_DISPLAY_PATTERN, label.substring(0, pos), label.substring(pos + 3));
            } else {
                label = String.format(SHORT_DISPLAY_PATTERN, label);
            }
            // Each pattern runs over the output of the previous one, wrapping every match outside
            // the tags in blue bold.
            for (Pattern pattern : searchPatterns) {
                label = pattern.matcher(label).replaceAll(SEARCH_HIGHLIGHT_PATTERN);
            }
            setText(label);
            return this;
        }

        private void setSearchText(String searchText) {
            searchPatterns.clear();
            if (!StringUtils.isBlank(searchText)) {
                for (String part : splitSearchText(searchText)) {
                    // Parts hold only letters, digits and the inserted ".?", so they can go into
                    // the regex without quoting. Matching ignores case, and a match followed by a
                    // '>' before any '<' lies inside a tag and is skipped.
                    searchPatterns.add(Pattern.compile("(?i:(" + part + "))(?![^<]*>)"));
                }
            }
        }

        /**
         * Splits at every character that is not a letter or digit. For "EP-12a" this yields "EP"
         * and "12.?a", and parts of zero or one character are dropped.
         */
        static List<String> splitSearchText(String searchText) {
            List<String> list = new ArrayList<>();
            int i0 = 0;
            for (int i = 0; i < searchText.length(); i++) {
                if (!Character.isLetterOrDigit(searchText.charAt(i))) {
                    addSearchString(searchText, i0, i, list);
                    i0 = i + 1;
                }
            }
            addSearchString(searchText, i0, searchText.length(), list);
            return list;
        }

        /**
         * Inserts ".?" at each letter–digit boundary, so "US123" becomes "US.?123" and also
         * matches "US 123" or "US-123" in a label.
         */
        private static void addSearchString(String searchText, int i0, int i, List<String> list) {
            String part = searchText.substring(i0, i);
            if (part.length() > 1) {
                part = DIGIT_TO_CHAR_PATTERN.matcher(part).replaceAll("$1.?$2");
                part = CHAR_TO_DIGIT_PATTERN.matcher(part).replaceAll("$1.?$2");
                list.add(part);
            }
        }
    }
}
