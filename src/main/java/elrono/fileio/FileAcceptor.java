/*
 * Declares a one-method callback that answers yes or no for a file, also given the calling object.
 */
package elrono.fileio;

import java.io.File;

public interface FileAcceptor {
	public boolean accept(Object caller,File file);
}
