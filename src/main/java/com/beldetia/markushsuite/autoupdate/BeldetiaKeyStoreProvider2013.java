package com.beldetia.markushsuite.autoupdate;

/**
 * Keystore including the public key for Markush Suite. The keystore is
 * {@code  <MDS installation directory>/UpdateCenter/keystore-2013.2015-public.binary}
 */
public final class BeldetiaKeyStoreProvider2013 extends AbstractBeldetiaKeyStoreProvider {

    public BeldetiaKeyStoreProvider2013() {
        super("UpdateCenter/keystore-2013.2015-public.binary");
    }

    @Override
    protected String getPassword() {
        // A null password makes the base class load the store without an integrity check.
        return null;
    }

}
