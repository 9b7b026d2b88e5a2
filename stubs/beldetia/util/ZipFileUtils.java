/*
 * Stand-in for ZipFileUtils of the maker's utility library, which can't be had; only the
 * unpacking that the patent download uses.
 */
package beldetia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archive helpers.
 */
public class ZipFileUtils {

    private ZipFileUtils() {
    }

    /**
     * Unpacks a zip stream into the target folder (created when missing), keeping the entries'
     * folders. Entries that would land outside the folder are refused.
     */
    public static void unzip(InputStream in, File targetDir) throws IOException {
        Path root = targetDir.toPath().toAbsolutePath().normalize();
        Files.createDirectories(root);
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
            Path target = root.resolve(entry.getName()).normalize();
            if (!target.startsWith(root)) {
                throw new IOException("Zip entry outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                Files.createDirectories(target);
            } else {
                Files.createDirectories(target.getParent());
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
