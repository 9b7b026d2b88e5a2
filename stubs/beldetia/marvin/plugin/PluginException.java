/*
 * Stand-in for the calculation plugin exception of the maker's toolkit (beldetia.marvin.plugin),
 * which can't be had.
 */
package beldetia.marvin.plugin;

/**
 * Thrown when a calculation plugin cannot run on its input.
 */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }
}
