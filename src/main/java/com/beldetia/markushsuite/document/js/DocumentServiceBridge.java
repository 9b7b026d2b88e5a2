package com.beldetia.markushsuite.document.js;

/**
 * A java service object which will be available from the javascript code on a
 * widget.
 *
 */
public interface DocumentServiceBridge {

    /**
     * Returns the service name with which we binding this service to the object
     * window.
     *
     * @return the service name
     */
    String getServiceName();
}
