/*
 * Writes a DicomImage's raw bytes to a temporary .mpg file in the configured temp directory, named
 * after its SOP instance UID, and records the absolute path for getMoviePath.
 */
package elrono.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import elrono.AppSettings;
import elrono.dataset.DataSet;

public class MovieExporter implements ImageExporter
{
	public MovieExporter()
	{
		
	}
	
	public void export(DicomImage p_image) throws IOException
	{
		DataSet dataset = p_image.getDataSet();
		String moviePath = AppSettings.getInstance().getTempDirectory() + "/Movie_" + dataset.getSopInstanceUid() + ".tmp.mpg";
		File movieFile = new File(moviePath);
		// Throws IOException before anything is written unless the file's canonical parent is
		// exactly the temp directory; a UID containing ../ would resolve elsewhere and be
		// rejected.
		checkInDirectory(movieFile, AppSettings.getInstance().getTempDirectory());
		File movieDir = movieFile.getParentFile();
		if (!movieDir.exists())
			movieDir.mkdirs();
		FileOutputStream fout = new FileOutputStream(movieFile);
		p_image.writeRawBytes(fout);
		fout.close();

		// Set only after a complete write, so a failed export leaves the earlier path in place.
		m_movie_path = movieFile.getAbsolutePath();
	}
	
	private static void checkInDirectory(File p_file, String p_dir) throws IOException
	{
		File dir = new File(p_dir + "/").getCanonicalFile();
		File parent = p_file.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(dir))
			throw new IOException("Invalid file name: " + p_file.getName());
	}

	public String getMoviePath() { return m_movie_path; }
	protected String m_movie_path;
}
