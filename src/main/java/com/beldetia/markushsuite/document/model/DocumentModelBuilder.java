package com.beldetia.markushsuite.document.model;

import flexjson.JSONDeserializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class collects molecules and their properties from a document using JavaFX and JavaScript
 */
public class DocumentModelBuilder {
	
	private static final Logger logger = Logger.getLogger(DocumentModelBuilder.class.getName());
    
    /**
     * Loaded once per class; a missing resource makes class initialisation fail.
     */
    private final static String script;
    private final static String jquery;

    static {
        try (InputStream scriptStream = DocumentModelBuilder.class.getResourceAsStream("documentModel.js");
                InputStream jqueryStream = DocumentModelBuilder.class.getResourceAsStream("jquery-1.10.2.min.js")) {
            script = IOUtils.toString(scriptStream);
            jquery = IOUtils.toString(jqueryStream);
        } catch (Exception e) {
            logger.severe("Resource loading error.");
            throw new RuntimeException(e);
        }
    }

    private final File documentFile;
    private final CountDownLatch latch = new CountDownLatch(1);
    private List<AnnotatedStructure> structures;
    private WebEngine engine;

    DocumentModelBuilder(final File file) throws IOException {
        this.documentFile = file;
    }

    /**
     * Method for returning the built document model
     * @return the annotated structures of the document, or an empty list if waiting was interrupted
     * @throws IOException if the document fails to load or its model cannot be read
     */
    List<AnnotatedStructure> getAnnotatedStructures() throws IOException {
        try {
            // loadHtml must run on the JavaFX thread while this thread blocks on the latch;
            // calling this from the JavaFX thread would block forever.
            Platform.runLater(this::loadHtml);
            // The latch is released in onStateChange, when loading ends in any way.
            latch.await();
            if (structures == null) {
                throw new IOException("The document model cannot be built: " + documentFile);
            }
            return structures;
        } catch (InterruptedException e) {
            return Collections.emptyList();
        }
    }
    
    /**
     * Loading the HTML document in JavaFX's WebEngine from JavaScript's view .
     * This is done in JavaFX thread  
     */
    private void loadHtml() {
        engine = new WebEngine();
        // The document's own JavaScript is not run; the model scripts are executed after loading.
        engine.setJavaScriptEnabled(false);
        engine.getLoadWorker().stateProperty().addListener(this::onStateChange);
        engine.load(documentFile.toURI().toString());
    }

    /**
     * Runs the JavaScript functions to generate document model if the document has been loaded to the 
     * WebEngine.
     * The code runs in JavaFX thread again.
     */
    private void onStateChange(ObservableValue<? extends Worker.State> observable, Worker.State oldSt, Worker.State newSt) {
        if (newSt == Worker.State.SUCCEEDED) {
            try {
                // jQuery is run before the model script, and the model is read only after both
                // have been executed.
                engine.executeScript(jquery);
                engine.executeScript(script);
                // The model function is expected to return a JSON string.
                String json = (String)engine.executeScript("documentModelBuilder.getDocumentModel()");
                structures = deserializeJSON(json);
            } finally {
                latch.countDown();
            }
        } else if (newSt == Worker.State.FAILED || newSt == Worker.State.CANCELLED) {
            latch.countDown();
        }
    }

    private static List<AnnotatedStructure> deserializeJSON(final String json) {
        // "values" binds each list element to AnnotatedStructure through its setters.
        return new JSONDeserializer<List<AnnotatedStructure>>().use("values", AnnotatedStructure.class).deserialize(json);
    }
    
    /**
     * A structure annotation collected from the document.
     */
    static class AnnotatedStructure {
    	private String uid;  // unique ID in the document
        private String smiles;
        private String name;
        private String source;

        public String getSmiles() {
            return smiles;
        }

        public void setSmiles(String smiles) {
            this.smiles = smiles;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String id) {
            this.uid = id;
        }
        
        public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		/**
		 * Blank values count as absent, the same as null.
		 */
		public boolean hasSmiles() {
        	return StringUtils.isNotBlank(smiles);
        }

        public boolean hasName() {
        	return StringUtils.isNotBlank(this.name);
        }
        
        public boolean hasSource() {
        	return StringUtils.isNotBlank(this.source);
        }
    }
        
}
