/*
 * Writes and reads the state of a component's @Persisted fields to java.util.prefs Preferences,
 * keyed by field name. Both public paths first gather those fields by reflection, then dispatch on
 * each field's type: toggle buttons store a boolean, text fields their text and spinners their
 * value as a string. The one-argument overloads use the NetBeans module preferences of the
 * component's class, so persist and restore must be called with the same class for their values to
 * meet.
 */
package com.beldetia.markushsuite.service;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.openide.util.NbPreferences;

/**
 * Saves/restores the fields marked @Persisted of a Swing component.
 */
public class PreferencesService {

    private static final Logger logger = Logger.getLogger(PreferencesService.class.getName());

    public static void persist(JComponent comp) {
        final Preferences preferences = NbPreferences.forModule(comp.getClass());
        persist(comp, preferences);
    }

    public static void persist(JComponent comp, Preferences preferences) {
        final Map<String, Object> components = collectAnnotatedComponents(comp);
        // A null or unsupported field value throws out of forEach, so the fields after it in the
        // map are not written.
        components.forEach((name, component) -> persist(name, component, preferences));
    }

    private static void persist(String name, Object component, Preferences pref) {
        // @formatter:off
        Objects.requireNonNull(component);
        if (component instanceof JToggleButton) {
            pref.putBoolean(name, ((JToggleButton) component).isSelected());
        } else if (component instanceof JTextField) {
            pref.put(name, ((JTextField) component).getText());    
        } else if (component instanceof JSpinner) {
            pref.put(name, ((JSpinner) component).getValue().toString());
        } else {
            // Only these three types are handled; any other @Persisted field type fails here.
            throw new IllegalArgumentException("Unsupported class: " + component.getClass());
        }
        // @formatter:on
    }

    public static void restore(JComponent comp) {
        final Preferences preferences = NbPreferences.forModule(comp.getClass());
        restore(comp, preferences);
    }

    public static void restore(JComponent comp, Preferences preferences) {
        final Map<String, Object> components = collectAnnotatedComponents(comp);
        components.forEach((name, component) -> {
            final String pref = preferences.get(name, null);
            // Fields with no stored key are left untouched, so on a first run the component keeps
            // its defaults.
            if (pref != null) {
                restore(component, pref);
            }
        });
    }

    private static void restore(Object component, String storedPref) {
        // @formatter:off
        Objects.requireNonNull(component);
        // Stored strings are converted back per type, Boolean.valueOf for toggles and
        // Integer.valueOf for spinners, so a stored spinner value that is not an integer string
        // throws NumberFormatException.
        if (component instanceof JToggleButton) {
            ((JToggleButton) component).setSelected(Boolean.valueOf(storedPref));
        } else if (component instanceof JTextField) {
            ((JTextField) component).setText(storedPref);
        } else if (component instanceof JSpinner) {
            ((JSpinner) component).setValue(Integer.valueOf(storedPref));
        } else {
            throw new IllegalArgumentException("Unsupported class: " + component.getClass());
        }
        // @formatter:on
    }

    private static Map<String, Object> collectAnnotatedComponents(JComponent comp) {
        // Keys are bare field names, so two fields of the same name in the class hierarchy share
        // one entry.
        Map<String, Object> result = new HashMap<>();
        // Fields of the class and of its superclasses are scanned, so a concrete subclass keeps
        // the @Persisted fields of its abstract panel.
        Field[] fields = FieldUtils.getAllFields(comp.getClass());
        for (Field field : fields) {
            for (Annotation annotation : field.getDeclaredAnnotations()) {
                if (annotation instanceof Persisted) {
                    try {
                        // setAccessible lets private fields be read; if reflection fails, the
                        // field is logged at INFO and skipped.
                        field.setAccessible(true);
                        result.put(field.getName(), field.get(comp));
                    } catch (Exception e) {
                        logger.log(Level.INFO, e.getMessage(), e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runtime retention is needed so getDeclaredAnnotations can see the marker.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Persisted {
    }
}
