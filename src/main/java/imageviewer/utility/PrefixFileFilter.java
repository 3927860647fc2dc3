package imageviewer.utility;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * An object of this class performs file filtering based on filename prefixes. Multiple prefixes
 * can be specified; a name matching any of them is accepted.
 */
public class PrefixFileFilter
	extends FileFilter
	implements java.io.FileFilter
{
	private ArrayList prefixes = new ArrayList();

	private boolean showDirectories = false;

	private boolean showFiles = false;

	/**
	 * Adds a filter, specified by a filename prefix. The prefix must match the start of the file
	 * name exactly.
	 */
	public void addPrefix(String prefix)
	{
		prefixes.add(prefix);
	}

	/**
	 * Sets whether directories will be shown (in addition to files).
	 */
	public void setShowDirectories(boolean showDirectories)
	{
		this.showDirectories = showDirectories;
	}

	/**
	 * Sets whether filtered files will be shown (or hidden).
	 */
	public void setShowFiles(boolean showFiles)
	{
		this.showFiles = showFiles;
	}

	/**
	 * Both flags default to false, so nothing is accepted until one is set. Matching is
	 * case-sensitive. An accepted directory must also match a prefix, and an empty prefix list
	 * rejects everything.
	 */
	public boolean accept(File f)
	{
		String fileName = f.getName();
		// A path that is neither file nor directory skips both checks and is judged by prefix
		// alone.
		if(!showDirectories && f.isDirectory())
			return false;
		if(!showFiles && f.isFile())
			return false;
		for(int i = 0; i < prefixes.size(); i++)
			if(fileName.startsWith((String)prefixes.get(i)))
				return true;
		return false;
	}

	public String getDescription()
	{
		return "Names starting with given prefixes";
	}
}
