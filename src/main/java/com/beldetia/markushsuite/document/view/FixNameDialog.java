/*
 * Lets the user correct a chemical name and see the structure it imports to. Every text insertion
 * or removal re-runs importName, which either stores the parsed Molecule, enables OK and shows it,
 * or clears the molecule, disables OK and underlines the characters reported by the shared
 * NameChecker. A caret listener separately highlights the bracket before the caret and its
 * partner, keeping those highlight tags in start and end. OK leaves the last imported molecule for
 * getMolecule, while Cancel nulls it first.
 */
package com.beldetia.markushsuite.document.view;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.formats.name.NameImport;
import beldetia.struc.Molecule;
import beldetia.util.StringUtil;

import com.beldetia.icons.Icons;
import com.beldetia.markush.view.AbstractDialog;
import com.beldetia.markush.view.MoleculeDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class FixNameDialog extends AbstractDialog {

    /**
     * Cyan marks a matched bracket pair, magenta marks a bracket without a partner, and the red
     * underline marks characters the name checker rejects. removeUnderLightHightlight tells these
     * apart by painter class.
     */
    private final static Highlighter.HighlightPainter BRACKET_PAIR_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(Color.CYAN);
    private final static Highlighter.HighlightPainter SINGLE_BRACKET_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(Color.MAGENTA);
    private static final Highlighter.HighlightPainter IUPAC_ERROR_PAINTER = new UnderlineHighlightPainter(Color.RED);

    private final static String ERROR_MSG_PATTERN = "<html><font color=#ff0000><b>%s</b></font></html>";
    private final static String ERROR_MSG = String.format(ERROR_MSG_PATTERN, "Unrecognizable name.");
    private final static String SUCCESS_MSG = "<html><font color=#008000><b>Successfully imported.</b></font></html>";

    /**
     * Being static, it is created once at class initialisation, so dictionary loading starts once
     * and is shared by every dialog.
     */
    private final static NameChecker nameChecker = new NameChecker();

    private final JPanel namePane, errorMsgPane, moleculeDisplayPane, mainPane;
    private final JTextField nameTextBox;
    private final JLabel errorMsgLabel;
    private final MoleculeDisplayComponent molDisplayComponent;

    /**
     * The highlighter is shared by the bracket and underline painters. start and end hold the tags
     * of the current bracket highlights so the next caret move can remove just those.
     */
    private final Highlighter highlighter;
    private Object start;
    private Object end;

    /**
     * Holds the last successful import, or null after a failed or blank name or after Cancel.
     */
    private Molecule molecule = null;

    private final UndoManager undoManager;

    public FixNameDialog(String name) {
        super("Fix Structure Annotation", "OK", "Cancel", false);
        setIconImage(Icons.getIcon("chemcurator/fix_name16.png").getImage());

        nameTextBox = new JTextField();

        // Fixed to the field's natural height with a 300-pixel minimum width and unlimited maximum
        // width, so the Box layouts stretch it only sideways. The message label below reuses the
        // same sizes.
        int height = nameTextBox.getPreferredSize().height;
        nameTextBox.setPreferredSize(new Dimension(300, height));
        nameTextBox.setMinimumSize(new Dimension(300, height));
        nameTextBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));

        nameTextBox.getDocument().addDocumentListener(new DocumentListenerImpl());
        nameTextBox.addCaretListener(new BracketMatcher());

        namePane = new JPanel();
        namePane.setLayout(new BoxLayout(namePane, BoxLayout.X_AXIS));
        namePane.add(nameTextBox);

        errorMsgLabel = new JLabel();
        errorMsgLabel.setPreferredSize(new Dimension(300, height));
        errorMsgLabel.setMinimumSize(new Dimension(300, height));
        errorMsgLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
        errorMsgPane = new JPanel();
        errorMsgPane.setLayout(new BoxLayout(errorMsgPane, BoxLayout.X_AXIS));
        errorMsgPane.add(errorMsgLabel);

        molDisplayComponent = new MoleculeDisplayComponent();

        moleculeDisplayPane = new JPanel();
        moleculeDisplayPane.setLayout(new BoxLayout(moleculeDisplayPane, BoxLayout.X_AXIS));

        moleculeDisplayPane.add(molDisplayComponent);
        moleculeDisplayPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        mainPane = new JPanel();
        mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
        mainPane.add(namePane);
        mainPane.add(Box.createVerticalStrut(5));
        mainPane.add(errorMsgPane);
        mainPane.add(Box.createVerticalStrut(5));
        mainPane.add(moleculeDisplayPane);

        contentPane.add(mainPane, BorderLayout.CENTER);
        buttonOK.setEnabled(false);
        // Must be set before the initial text is inserted, because that insertion runs importName,
        // which can reach removeUnderLightHightlight or highlightIUPACError and use this
        // highlighter.
        highlighter = nameTextBox.getHighlighter();

        setMinimumSize(new Dimension(800, 600));
        setResizable(true);

        pack();

        //setting the text triggers the import of the given name
        nameTextBox.setText(name.replace(" ", ""));

        //undo and redo managing
        undoManager = new UndoManager();
        // Runs after the initial text is set, so the undo listener never records that insertion
        // and Ctrl+Z cannot undo the dialog back to an empty field.
        initUndoRedoActions();
    }

    private void initUndoRedoActions() {

        Document doc = nameTextBox.getDocument();

        // Every document edit is recorded, and undoing or redoing one changes the text again,
        // which fires the document listener and re-imports the name.
        doc.addUndoableEditListener((UndoableEditEvent evt) -> {
            undoManager.addEdit(evt.getEdit());
        });

        //undo the last action
        nameTextBox.getActionMap().put("Undo",
                new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // canUndo is checked first; a CannotUndoException is ignored, so the key press
                // then does nothing.
                try {
                    if (undoManager.canUndo()) {
                        undoManager.undo();
                    }
                } catch (CannotUndoException e) {
                }
            }
        });

        //redo the last undone action
        nameTextBox.getActionMap().put("Redo", new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    if (undoManager.canRedo()) {
                        undoManager.redo();
                    }
                } catch (CannotRedoException e) {
                }
            }
        });

        // Binds Ctrl+Z and Ctrl+Y to the action names registered above, in the field's focused
        // input map.
        nameTextBox.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
        nameTextBox.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
    }

    Molecule getMolecule() {
        return molecule;
    }

    @Override
    protected void onOK() {
        dispose();
    }

    @Override
    protected void onCancel() {
        // Cleared so that a caller reading getMolecule after Cancel gets null even when the text
        // had imported.
        molecule = null;
        dispose();
    }

    /**
     * Uses a fresh NameImport on each call. Blank text clears the molecule, the message and the OK
     * state. A successful import shows the success label, enables OK and removes old red
     * underlines. A MolFormatException disables OK, underlines the checker's positions, and shows
     * either the exception message (when it has no cause) or the generic text. The display is then
     * refreshed with the resulting molecule, null included.
     */
    private void importName(final String name) {

        if (!StringUtil.isBlank(name)) {
            NameImport nameImport = new NameImport();
            nameImport.setOptions("+rgroups,+ocr");

            try {
                molecule = nameImport.importName(name);
                errorMsgLabel.setText(SUCCESS_MSG);
                buttonOK.setEnabled(true);
                removeUnderLightHightlight();
            } catch (MolFormatException e) {
                buttonOK.setEnabled(false);
                molecule = null;
                // checkName returns positions in its normalised string, which has one extra
                // leading character. highlightIUPACError subtracts one, so checker index 3
                // underlines the text's character at index 2.
                List<Integer> errors = nameChecker.checkName(name);
                highlightIUPACError(errors);
                Throwable cause = e.getCause();
                if (cause == null) {
                    errorMsgLabel.setText(String.format(ERROR_MSG_PATTERN, e.getMessage()));
                } else {
                    errorMsgLabel.setText(ERROR_MSG);
                }
            }
        } else {
            buttonOK.setEnabled(false);
            molecule = null;
            errorMsgLabel.setText(null);
        }
        molDisplayComponent.setMolecule(molecule);
        molDisplayComponent.updateUI();
    }

    /**
     * Removes only highlights painted by UnderlineHighlightPainter, leaving the bracket highlights
     * tracked in start and end in place.
     */
    private void removeUnderLightHightlight() {
        Highlighter.Highlight[] hilites = highlighter.getHighlights();
        for (int i = 0; i < hilites.length; i++) {
            if (hilites[i].getPainter() instanceof UnderlineHighlightPainter) {
                highlighter.removeHighlight(hilites[i]);
            }
        }
    }

    /**
     * Replaces any earlier underlines, and each position p underlines the range p-1 to p. A
     * position outside the current text makes addHighlight throw BadLocationException, and that
     * position is skipped.
     */
    public void highlightIUPACError(List<Integer> errors) {
        removeUnderLightHightlight();
        for (Integer i : errors) {
            int poz = i;
            try {
                highlighter.addHighlight(poz - 1, poz, IUPAC_ERROR_PAINTER);
            } catch (BadLocationException e) {
            }
        }
    }

    /**
     * findMatchingCloseBracket returns the document length when there is no partner, so any
     * smaller index is a match and the pair is painted cyan. Otherwise only the opening bracket is
     * painted magenta and stored in start.
     */
    private void highlightCloseBracket(Document doc, int openBracketIndex, char open, char close) throws BadLocationException {
        int closeBracketIndex = findMatchingCloseBracket(doc, openBracketIndex, open, close);

        if (closeBracketIndex < doc.getLength()) {
            char ch = getCharAt(doc, closeBracketIndex);
            if (ch == close) {
                start = addHighLight(openBracketIndex, BRACKET_PAIR_PAINTER);
                end = addHighLight(closeBracketIndex, BRACKET_PAIR_PAINTER);
            }
        } else {
            start = addHighLight(openBracketIndex, SINGLE_BRACKET_PAINTER);
        }
    }

    /**
     * findMatchingOpenBracket returns -1 when the backward scan reaches the start without a
     * partner. In that case only this closing bracket is painted magenta and stored in end.
     */
    private void highlightOpenBracket(Document doc, int closeBracketIndex, char open, char close) throws BadLocationException {
        int openBracketIndex = findMatchingOpenBracket(doc, closeBracketIndex, open, close);

        if (openBracketIndex >= 0) {
            char ch = getCharAt(doc, openBracketIndex);
            if (ch == open) {
                start = addHighLight(openBracketIndex, BRACKET_PAIR_PAINTER);
                end = addHighLight(closeBracketIndex, BRACKET_PAIR_PAINTER);
            }
        } else {
            end = addHighLight(closeBracketIndex, SINGLE_BRACKET_PAINTER);
        }
    }

    private Object addHighLight(int index, Highlighter.HighlightPainter painter) throws BadLocationException {
        return highlighter.addHighlight(index, index + 1, painter);
    }

    /**
     * Removes the bracket highlights from the previous caret position and resets both tags; red
     * underlines are untouched.
     */
    private void clearHighlights() {
        if (highlighter != null) {
            if (start != null) {
                highlighter.removeHighlight(start);
            }
            if (end != null) {
                highlighter.removeHighlight(end);
            }
            end = null;
            start = null;
        }
    }

    private char getCharAt(Document doc, int p) throws BadLocationException {
        return doc.getText(p, 1).charAt(0);
    }

    /**
     * Scans leftward with a nesting counter that starts at 1 for the bracket itself. For "(a(b))"
     * with the close at 5, index 4 raises the counter to 2, index 2 lowers it to 1 and index 0 to
     * 0, so 0 is returned. If the counter never reaches 0, i ends at -1.
     */
    private int findMatchingOpenBracket(Document doc, int closeBracketIndex, char openBracket, char closeBracket) throws BadLocationException {
        int counter = 1;
        int i;
        for (i = closeBracketIndex - 1; i >= 0; i--) {
            char c = getCharAt(doc, i);
            if (c == closeBracket) {
                counter++;
            } else if (c == openBracket) {
                counter--;
            }
            if (counter == 0) {
                break;
            }
        }
        return i;
    }

    /**
     * Scans rightward with a nesting counter starting at 1. In "a(b(c)d)" starting from index 1,
     * the counter rises to 2 at index 3, drops to 1 at index 5 and reaches 0 at index 7, which is
     * returned. Running off the end returns the document length instead.
     */
    private int findMatchingCloseBracket(Document doc, int openBracketIndex, char openBracket, char closeBracket) throws BadLocationException {
        int closePos = openBracketIndex;
        int counter = 1;
        while (counter > 0 && closePos < doc.getLength()) {
            ++closePos;
            // no matching bracket until the end of the text
            if (closePos >= doc.getLength()) {
                break;
            }
            char c = getCharAt(doc, closePos);
            if (c == openBracket) {
                counter++;
            } else if (c == closeBracket) {
                counter--;
            }
        }
        return closePos;
    }

    /**
     * Examines the character just before the caret, so a bracket is matched as soon as it is typed
     * or the caret moves past it. Square and curly brackets are matched only against their own
     * kind.
     */
    private class BracketMatcher implements CaretListener {

        @Override
        public void caretUpdate(CaretEvent e) {
            clearHighlights();
            final JTextComponent source = (JTextComponent) e.getSource();
            final Document doc = source.getDocument();

            // At position 0 there is no preceding character. The return comes after
            // clearHighlights, so old highlights still disappear.
            if (e.getDot() == 0) {
                return;
            }

            int currentBracket = e.getDot() - 1;

            try {
                char c = getCharAt(doc, currentBracket);
                switch (c) {
                    case '(':
                        highlightCloseBracket(doc, currentBracket, '(', ')');
                        break;
                    case ')':
                        highlightOpenBracket(doc, currentBracket, '(', ')');
                        break;
                    case '[':
                        highlightCloseBracket(doc, currentBracket, '[', ']');
                        break;
                    case ']':
                        highlightOpenBracket(doc, currentBracket, '[', ']');
                        break;
                    case '{':
                        highlightCloseBracket(doc, currentBracket, '{', '}');
                        break;
                    case '}':
                        highlightOpenBracket(doc, currentBracket, '{', '}');
                        break;
                }
            } catch (BadLocationException ex) {
            }
        }
    }

    /**
     * Insertions and removals both re-import the full current text. changedUpdate reports only
     * attribute changes, which do not alter a plain text field's contents.
     */
    private class DocumentListenerImpl implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            importName(nameTextBox.getText());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            importName(nameTextBox.getText());
        }
    }
}
