/*
 * Builds script and stylesheet tags for resource files and appends them to an HTML head element.
 * Two enums implement CompanionFile, and each constant supplies its file name, whether that name
 * takes the document's content type, and the tag template to use. connectFiles resolves each name
 * as a resource next to this class and adds a tag only when the resource exists.
 */
package com.beldetia.markushsuite.document.model;

import java.net.URL;

import org.jsoup.nodes.Element;

public class HtmlHeaderUtils {
    
    /**
     * The addedby marker lets removeOldCxnTags in CuratorDocumentOpener find and strip these tags
     * before new ones are added, so reopening a document does not stack duplicate tags. The %s
     * receives the resource URL.
     */
    private static final String SCRIPT_TAG = 
    		"<script src=\"%s\" addedby=\"BeldeTia\"></script>";
    private static final String STYLE_TAG = 
    		"<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" addedby=\"BeldeTia\">";

    public static enum Script implements CompanionFile {
        JQUERY("jquery-1.10.2.min.js"),
        JQUERY_UI("jquery-ui-1.10.4.min.js"),
        JQUERY_UI_EXTENSION_SCROLL("jquery-ui-extension-selectable_scroll.js"),
        MARKUSH_COMMON("markushcommon.js"),
        MARKUSH_EDITOR("markusheditor.js"),
        CHEMCURATOR("chemcurator.js"),
        /**
         * The %s takes the lower-cased original-format value, so a document of type "xml" asks for
         * chemcurator-xml.js.
         */
        CHEMCURATOR_SPECIFIC("chemcurator-%s.js", true);
        
        private final String fileName;
        private final boolean specific;
        
        Script(String fileName) {
        	this(fileName, false);
        }
        
        Script(String fileName, boolean specific) {
        	this.fileName = fileName;
        	this.specific = specific;
        }
        
        public String getFileName() {
        	return fileName;
        }

        public boolean isContentTypeSpecific() {
        	return specific;
        }
        
        public String getTagFormat() {
        	return SCRIPT_TAG;
        }
    }
    
    public static enum Css implements CompanionFile {
        JQUERY_UI("jquery-ui-1.10.4.css"),
        CHEMCURATOR("chemcurator.css"),
        CHEMCURATOR_SPECIFIC("chemcurator-%s.css", true);

        private final String fileName;
        private final boolean specific;
        
        Css(String fileName) {
        	this(fileName, false);
        }
        
        Css(String fileName, boolean specific) {
        	this.fileName = fileName;
        	this.specific = specific;
        }
        
        public String getFileName() {
        	return fileName;
        }
        
        public boolean isContentTypeSpecific() {
        	return specific;
        }
        
        public String getTagFormat() {
        	return STYLE_TAG;
        }
    }
    
    /**
     * Adds file references to an HTML head section
     * @param head the head section of HTML document
     * @param contentType the original format of the document, used in the names of the content type specific files
     * @param files the script and css files that should be added to the HTML document as external resources
     */
    public static final void connectFiles(Element head, String contentType, CompanionFile... files) {
        for (CompanionFile f: files) {
            // Only names flagged as specific go through String.format. Any other name is used as
            // it stands.
            String fileName = f.isContentTypeSpecific() ? String.format(f.getFileName(), contentType)
            		: f.getFileName();
            // A relative name resolves against this class's package. A resource that is not
            // present yields null and is skipped without error, so a content type with no specific
            // file simply adds no tag.
            URL url = HtmlHeaderUtils.class.getResource(fileName);
            if (url != null) {
                head.append(String.format(f.getTagFormat(), url));
            }
        }
    }
    
    public interface CompanionFile {
    	String getFileName();
    	boolean isContentTypeSpecific();
    	String getTagFormat();
    }
}
