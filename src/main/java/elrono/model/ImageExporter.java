/*
 * Contract for writing out one DicomImage, which may fail with IOException.
 */
package elrono.model;

import java.io.IOException;

public interface ImageExporter
{
	public void export(DicomImage p_image) throws IOException;
}
