/*
 * Copies the bytes of the data set's 0042,0011 element into a temporary .pdf file in the
 * configured temp directory, named from the SOP instance UID, and records the file's absolute
 * path. When the element is absent or empty, nothing is written and the path is left unchanged.
 */
package elrono.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.OtherByteValue;

public class PdfExporter implements ImageExporter
{
	
	public PdfExporter()
	{
		
	}
	
	public void export(DicomImage p_image) throws IOException
	{
		DataSet dataset = p_image.getDataSet();
		// Encapsulated Document
		OtherByteValue attr = (OtherByteValue)dataset.getElement("0042,0011");
		if (attr != null) {
			byte[] pdf_bytes = attr.getBytes(false);
			if (pdf_bytes != null && pdf_bytes.length > 0) {
				String pdfPath = AppSettings.getInstance().getTempDirectory() + "/PdfFile_" + dataset.getSopInstanceUid() + ".tmp.pdf";
				File pdfFile = new File(pdfPath);
				// The file must land directly in the temp directory after canonical resolution;
				// otherwise IOException is thrown before any write.
				checkInDirectory(pdfFile, AppSettings.getInstance().getTempDirectory());
				File pdfDir = pdfFile.getParentFile();
				if (!pdfDir.exists())
					pdfDir.mkdirs();
				FileOutputStream fout = new FileOutputStream(pdfFile);
				fout.write(pdf_bytes);
				fout.close();

				// Assigned only after the bytes are written and the stream is closed.
				m_pdf_path = pdfFile.getAbsolutePath();
			}
		}
	}
	
	private static void checkInDirectory(File p_file, String p_dir) throws IOException
	{
		File dir = new File(p_dir + "/").getCanonicalFile();
		File parent = p_file.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(dir))
			throw new IOException("Invalid file name: " + p_file.getName());
	}

	public String getPdfPath() { return m_pdf_path; }
	protected String m_pdf_path;
}
