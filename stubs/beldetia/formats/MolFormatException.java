/*
 * Stand-in for the structure format exception of the maker's chemistry toolkit (beldetia.formats),
 * which can't be had. An IOException, thrown when a text can't be read as a structure.
 */
package beldetia.formats;

import java.io.IOException;

public class MolFormatException extends IOException {

    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
