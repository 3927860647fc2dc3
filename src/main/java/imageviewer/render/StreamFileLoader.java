/*
 * Label resources whose labels are read from a properties file, or from the first entry of a zip
 * file when the path ends in ".zip" (any case).
 */
package imageviewer.render;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import elrono.resources.LabelResources;

public class StreamFileLoader extends LabelResources {

	public StreamFileLoader(String propertiesPath) throws IOException {

		if (propertiesPath.toLowerCase().endsWith(".zip")) {
			InputStream is = new FileInputStream(propertiesPath);
			ZipInputStream zis = new ZipInputStream(is);

			// Only the first zip entry is read; if that entry is a directory, no labels are
			// loaded.
			ZipEntry ze = zis.getNextEntry();
			if (ze != null) {
				if (!ze.isDirectory()) {

					// Use stream to store properties
					labels.load(zis);
				}
				zis.closeEntry();
				zis.close();
				is.close();
			}
		} else {
			InputStream is = new FileInputStream(propertiesPath);

			//Use stream to store properties
			labels.load(is);
			is.close();
		}

	}

}
