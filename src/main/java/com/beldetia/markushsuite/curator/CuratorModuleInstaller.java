package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.AbstractModuleInstaller;

import org.openide.modules.OnStart;
import org.openide.modules.OnStop;

/**
 * Start of the curator product: run by the NetBeans Platform once the module is loaded. It checks
 * the curator licence and registers the product's update centre; an unlicensed start ends there.
 */
@OnStart
public final class CuratorModuleInstaller extends AbstractModuleInstaller {

    /** Update centre catalogue of the product. */
    static final String UPDATE_URL = "https://updates.vendor.example/curator/updates.xml.gz";

    @Override
    public void run() {
        init(new CuratorLicenseService(), UPDATE_URL);
    }

    /**
     * Shut-down hook: hands over to {@link AbstractModuleInstaller.Down}, which is final and so
     * registered through this delegate.
     */
    @OnStop
    public static final class Stop implements Runnable {

        @Override
        public void run() {
            new AbstractModuleInstaller.Down().run();
        }
    }
}
