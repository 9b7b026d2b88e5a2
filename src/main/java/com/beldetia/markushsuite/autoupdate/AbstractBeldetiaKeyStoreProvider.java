/*
 * Supplies the NetBeans auto-update framework with a key store read from a file installed with the
 * module named by MODULE_CODE_NAME. Subclasses pass the file's relative path to the constructor
 * and supply the password. getKeyStore finds the file through InstalledFileLocator, opens it and
 * loads it into a key store of the platform's default type.
 */
package com.beldetia.markushsuite.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.spi.autoupdate.KeyStoreProvider;
import org.openide.modules.InstalledFileLocator;

public abstract class AbstractBeldetiaKeyStoreProvider implements KeyStoreProvider {

    private static final Logger logger = Logger.getLogger(AbstractBeldetiaKeyStoreProvider.class.getName());
    private static final String MODULE_CODE_NAME = "com.beldetia.markush.suite.common";
    private final String keyStoreFilePath;

    protected AbstractBeldetiaKeyStoreProvider(final String keyStoreFilePath) {
        this.keyStoreFilePath = keyStoreFilePath;
    }

    @Override
    public final KeyStore getKeyStore() {
        // The file is resolved and the password requested on every call, so each call reads the
        // file again and returns a new instance.
        return getKeyStore(getKeyStoreFile(keyStoreFilePath), getPassword());
    }

    private static File getKeyStoreFile(final String keyStoreFilePath) {
        // The path is relative to the installation directories, and false means localized variants
        // of the file are not looked up.
        final File ksFileLocated = InstalledFileLocator.getDefault().locate(keyStoreFilePath, MODULE_CODE_NAME, false);
        assert ksFileLocated != null : "File not found at " + keyStoreFilePath;
        return ksFileLocated;
    }

    private static KeyStore getKeyStore(final File file, final String password) {
        KeyStore keyStore = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null password loads the store without checking its integrity.
            keyStore.load(is, password == null ? null : password.toCharArray());
            return keyStore;
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
            // Failures are only logged, and the result is null when the file cannot be opened or
            // the default key store type is unavailable.
            logger.log(Level.INFO, ex.getMessage(), ex);
            // the key store instance (if already created) is returned even when loading failed
            return keyStore;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                // A failed close only trips an assertion, so with assertions disabled it goes
                // unnoticed.
                assert false : ex;
            }
        }
    }

    protected abstract String getPassword();

}
