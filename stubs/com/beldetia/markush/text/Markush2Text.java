/*
 * Stand-in for the Markush-to-text writer of the maker's Markush library (com.beldetia.markush.text),
 * which can't be had. It writes the structures as SMILES (CDK), R-atoms as [R<n>], and puts the text
 * of the local scripts that the caller adds to the head into the page.
 */
package com.beldetia.markush.text;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Writes a Markush structure as a document: the scaffold, then each R-group with its members.
 * English is the only language written, whatever the locale.
 */
public class Markush2Text {

    /** The document formats. */
    public enum DocumentFormat {
        HTML
    }

    private final Molecule markush;
    private Consumer<Element> headConfigurator = head -> { };

    /**
     * @param options not used by this stand-in
     * @param format the format; HTML is the only one
     * @param locale not used: the text is English
     */
    public Markush2Text(Molecule markush, List<?> options, DocumentFormat format, Locale locale) {
        this.markush = markush;
    }

    /** Lets the caller add to the head of the HTML document (scripts, styles). */
    public void configureHtmlHeader(Consumer<Element> head) {
        this.headConfigurator = head;
    }

    /** The document text. */
    public String getContent() throws IOException {
        Document doc = Document.createShell("");
        doc.title("Markush structure");
        doc.head().appendElement("meta").attr("charset", "UTF-8");
        headConfigurator.accept(doc.head());
        // The page is shown with WebEngine.loadContent, which may not load local script files:
        // their text is put into the page instead.
        for (Element script : doc.head().select("script[src]")) {
            try (InputStream in = new URL(script.attr("src")).openStream()) {
                script.removeAttr("src").appendChild(new DataNode(IOUtils.toString(in, StandardCharsets.UTF_8)));
            }
        }
        Element body = doc.body().appendElement("div").addClass("markush");
        body.appendElement("h2").text("Markush structure");
        Element scaffold = body.appendElement("p").addClass("scaffold");
        scaffold.appendText("Scaffold: ");
        scaffold.appendElement("span").addClass("smiles").text(smiles(markush));
        if (markush instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) markush;
            Element list = body.appendElement("dl").addClass("rgroups");
            for (int id : rg.getRgroupIds()) {
                list.appendElement("dt").text("R" + id);
                Element members = list.appendElement("dd");
                int count = rg.getRgroupMemberCount(id);
                members.appendText("wherein R" + id + " is " + (count > 1 ? "selected from " : ""));
                for (int i = 0; i < count; i++) {
                    members.appendElement("span").addClass("smiles").text(smiles(rg.getRgroupMember(id, i)));
                    members.appendText(i == count - 1 ? "." : i == count - 2 ? " and " : ", ");
                }
            }
        }
        return doc.outerHtml();
    }

    /** SMILES with each R-atom written as [R<n>]. */
    private static String smiles(Molecule mol) throws IOException {
        IAtomContainer container = mol.getContainer();
        int[] order = new int[container.getAtomCount()];
        String smiles;
        try {
            smiles = new SmilesGenerator(SmiFlavor.Isomeric).create(container, order);
        } catch (CDKException e) {
            throw new IOException(e.getMessage(), e);
        }
        String[] labelAt = new String[order.length];
        for (int i = 0; i < order.length; i++) {
            if (container.getAtom(i) instanceof IPseudoAtom) {
                int rgroup = new MolAtom(container.getAtom(i)).getRgroup();
                labelAt[order[i]] = rgroup > 0 ? "[R" + rgroup + "]" : "*";
            }
        }
        List<String> labels = new ArrayList<>();
        for (String label : labelAt) {
            if (label != null) {
                labels.add(label);
            }
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (char c : smiles.toCharArray()) {
            out.append(c == '*' && next < labels.size() ? labels.get(next++) : String.valueOf(c));
        }
        return out.toString();
    }
}
