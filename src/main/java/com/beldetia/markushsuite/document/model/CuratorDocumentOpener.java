package com.beldetia.markushsuite.document.model;

import com.beldetia.markush.monitoring.ProgressMonitor;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Operations for handling specific documents for ChemCurator.
 * Does some changes in the original document for specific needs and extends the document with ChemCurator files.
 */
public final class CuratorDocumentOpener {
	
	private CuratorDocumentOpener() {}

    /**
     * Extends the document with ChemCurator files.
     * Does some changes in the original document for specific needs.
     * @param file the input document file. The document will be altered.
     * @return the document model that can be loaded into the ChemCurator GUI
     * @throws IOException if the document cannot be read or written
     */
    public static DocumentModel openDocument(File file) throws IOException {
    	return openDocument(file, null);
    }
	
	/**
     * Extends the document with ChemCurator files.
     * Does some changes in the original document for specific needs.
     * @param file the input document file. The document will be altered.
     * @param progressMonitor the ProgressMonitor instance for the document handling task.
     * @return the document model that can be loaded into the ChemCurator GUI
     * @throws IOException if the document cannot be read or written
     */
    public static DocumentModel openDocument(File file, ProgressMonitor progressMonitor) throws IOException {
    	Document doc = Jsoup.parse(file, "UTF-8");
    	// The value is lower-cased so it matches the "xml" check and names the content type
    	// specific companion files.
    	String contentType = doc.select("meta[name=original-format]").attr("content").toLowerCase();
        
        // Old tags are removed before new ones are added, so reopening an already processed
        // document does not pile up duplicate script and link tags.
        removeOldCxnTags(doc);
        addFileTags(doc.head(), contentType);
        fixForXmlDocuments(doc, contentType);
        fixForGooglePatentDocuments(doc);
        
        // The file is overwritten before the model is built, because DocumentModel loads the
        // document from this same file.
        writeDocToFile(doc, file);
        return new DocumentModel(file, progressMonitor);
    }

    /**
     * Removes the tags carrying the addedby marker that HtmlHeaderUtils writes; both spellings of
     * the attribute name are selected.
     */
    private static void removeOldCxnTags(Document doc) {
        doc.select("link[addedby=BeldeTia]").remove();
        doc.select("script[addedby=BeldeTia]").remove();
        doc.select("link[addedBy=BeldeTia]").remove();
        doc.select("script[addedBy=BeldeTia]").remove();
    }

    private static void addFileTags(final Element head, final String contentType) {
        HtmlHeaderUtils.connectFiles(
                head,
                contentType,
                HtmlHeaderUtils.Script.JQUERY,
                HtmlHeaderUtils.Script.JQUERY_UI,
                HtmlHeaderUtils.Script.JQUERY_UI_EXTENSION_SCROLL,
                HtmlHeaderUtils.Script.MARKUSH_COMMON,
                HtmlHeaderUtils.Script.CHEMCURATOR,
                HtmlHeaderUtils.Script.CHEMCURATOR_SPECIFIC,
                HtmlHeaderUtils.Css.JQUERY_UI,
                HtmlHeaderUtils.Css.CHEMCURATOR,
                HtmlHeaderUtils.Css.CHEMCURATOR_SPECIFIC);
    }

    private static void fixForXmlDocuments(final Document doc, final String contentType) {
    	// Removes the inline style of the images in documents converted from XML
        if ("xml".equals(contentType)) {
            Elements images = doc.select("img[style]");
            images.removeAttr("style");
        }
    }
    
    private static void fixForGooglePatentDocuments(final Document doc) {
        // Removes the notification about the new Google Patents from the document
    	Elements googleNotification = doc.select("#intl_patents_v > div:first-child");
        // first() is only reached when the selection is not empty. The notification is removed
        // only when its text matches.
        if (!googleNotification.isEmpty() && 
        		googleNotification.first().text().startsWith("Try the new Google Patents")) {
            googleNotification.remove();
        }
    }
    
    /*
     * "pretty print" is turned off so that no newlines are added to the original document.
     */
    private static void writeDocToFile(Document doc, File file) throws IOException {
    	Document.OutputSettings outputSettings = doc.outputSettings();
        // Turning pretty printing off keeps the written file's whitespace as close to the input as
        // jsoup allows.
        outputSettings.prettyPrint(false);
        doc.outputSettings(outputSettings);
        FileUtils.writeStringToFile(file, doc.html(), "UTF-8");
    }
}
