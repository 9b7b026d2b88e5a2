/*
 * Keeps preference values in memory only. The AbstractPreferences base does the locking, key
 * checks and node tree, and calls these SPI methods, which only read and write two
 * insertion-ordered maps, one for this node's own keys and one for its child nodes.
 */
package com.beldetia.markushsuite.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;

/**
 * Preferences kept in memory only, e.g. a snapshot of the initial values of a panel's controls.
 */
public class DefaultPreferences extends AbstractPreferences {

    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, DefaultPreferences> children = new LinkedHashMap<>();

    public DefaultPreferences() {
        this(null, "");
    }

    private DefaultPreferences(DefaultPreferences parent, String name) {
        super(parent, name);
    }

    @Override
    protected void putSpi(String key, String value) {
        values.put(key, value);
    }

    @Override
    protected String getSpi(String key) {
        return values.get(key);
    }

    @Override
    protected void removeSpi(String key) {
        values.remove(key);
    }

    @Override
    protected void removeNodeSpi() {
        values.clear();
    }

    @Override
    protected String[] keysSpi() {
        return values.keySet().toArray(new String[0]);
    }

    @Override
    protected String[] childrenNamesSpi() {
        return children.keySet().toArray(new String[0]);
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        // Returns the existing child of that name when there is one, so each name maps to one
        // node; a new child gets this node as its parent.
        return children.computeIfAbsent(name, n -> new DefaultPreferences(this, n));
    }

    /**
     * Nothing to sync or flush: no store lies behind the maps.
     */
    @Override
    protected void syncSpi() {
    }

    @Override
    protected void flushSpi() {
    }
}
