/*
 * Replaces the platform's URL displayer so that both showURL and showURLExternal delegate to one
 * NbURLDisplayer's external method.
 */
package com.beldetia.markushsuite.service;

import java.net.URL;

import org.netbeans.core.NbURLDisplayer;
import org.openide.awt.HtmlBrowser;

/**
 * Opens every URL in the external browser.
 */
public class UrlDisplayerService extends HtmlBrowser.URLDisplayer {
    NbURLDisplayer urlDisplayer = new NbURLDisplayer();

    /**
     * Requests for the internal view take the external route too.
     */
    @Override
    public void showURL(URL u) {
        urlDisplayer.showURLExternal(u);
    }

    @Override
    public void showURLExternal(URL u) {
        urlDisplayer.showURLExternal(u);
    }

}
