/*
 * Writes supplied document content into a destination file, reporting failures as IOException.
 */
package com.beldetia.markushsuite.document.view;

import java.io.File;
import java.io.IOException;

public interface DocumentSaver {
    void saveDocument(File dstFile, String content) throws IOException;
}
