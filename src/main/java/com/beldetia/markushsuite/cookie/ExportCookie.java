/*
 * Node capability whose holder performs an export when export is called.
 */
package com.beldetia.markushsuite.cookie;

import org.openide.nodes.Node;

public interface ExportCookie extends Node.Cookie {

    public void export();

}
