package imageviewer.utility;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that can filter by extension.
 * Example - filter = new ExtensionFileFilter(); filter.addExtension("jpg");
 * filter.addExtension("gif");
 * Extensions are case insensitive.
 */
public class ExtensionFileFilter
	extends FileFilter
	implements java.io.FileFilter
{
	private static String typeUnknownDescription = "Type Unknown";

	private static String hiddenFileDescription = "Hidden File";

	// The extensions that this filter accepts
	private Hashtable extensions = null;

	private Hashtable filenames = null;

	// The description of this filter
	private String description = null;

	private String cachedDescription = null;

	private boolean includeExtensions = true;

	// True if we should accept directories - false otherwise
	private boolean showDirectories = true;

	public ExtensionFileFilter()
	{
		// Created here so getDescription can always enumerate extensions.
		extensions = new Hashtable();
	}

	/**
	 * Return true if this file should be shown in the directory pane,
	 * false if it shouldn't.
	 */
	public boolean accept(File file)
	{
		// Null yields false. When showDirectories is on (the default), directories pass regardless
		// of name.
		if(file != null)
		{
			if(file.isDirectory() && showDirectories)
				return true;

			if(filenames != null)
			{
				String filename = file.getName();
				// The name is trimmed and lowercased here, while stored names are only lowercased.
				if(filenames.get(filename.trim().toLowerCase()) != null)
					return true;
			}

			if(extensions != null)
			{
				if((getExtension(file) != null && extensions.get(getExtension(file)) != null))
					return true;
			}
		}
		return false;
	}

	/**
	 * Gets the extension of a file.
	 */
	public String getExtension(File file)
	{
		if(file != null)
		{
			String filename = file.getName();
			// The dot may be neither first nor last: "photo.JPG" gives "jpg", while ".hidden" and
			// "name." give null. "a.tar.gz" gives "gz".
			int i = filename.lastIndexOf('.');
			if(i > 0 && i < filename.length() - 1)
				return filename.substring(i + 1).toLowerCase();
		}
		return null;
	}

	/**
	 * Adds a filetype "dot" extension to filter against.
	 * For example: the following code will create a filter that filters
	 * out all files except those that end in ".jpg" and ".tif":
	 *   ExtensionFileFilter filter = new ExtensionFileFilter();
	 *   filter.addExtension("jpg");
	 *   filter.addExtension("tif");
	 */
	public void addExtension(String extension)
	{
		if(extensions == null)
			extensions = new Hashtable(5);

		// Keys are lowercased to match getExtension. The value only marks presence. The cached
		// description is reset.
		extensions.put(extension.toLowerCase(), this);
		cachedDescription = null;
	}

	/**
	 * Adds a filetype using a literal filename.
	 */
	public void addFilename(String filename)
	{
		if(filenames == null)
			filenames = new Hashtable(5);

		filenames.put(filename.toLowerCase(), this);
		cachedDescription = null;
	}

	/**
	 * Return the description of this filter. For example: "JPEG and TIFF Images"
	 */
	public String getDescription()
	{
		// Cached until an add or setDescription call. The result looks like "Images (.jpg, .gif)".
		// Order follows Hashtable enumeration, not insertion.
		if(cachedDescription == null)
			if(description == null || getIncludeExtensions())
			{
				cachedDescription = description == null ? "(" : description + " (";

				Enumeration extensionKeys = extensions.keys();
				if(filenames != null)
				{
					Enumeration filenameKeys = filenames.keys();
					if(filenameKeys != null)
					{
						cachedDescription += ((String)(filenameKeys.nextElement()));
						while(filenameKeys.hasMoreElements())
							cachedDescription += ", " + ((String)(filenameKeys.nextElement()));

						if(extensionKeys != null && extensionKeys.hasMoreElements())
							cachedDescription += ", ";
					}
				}

				if(extensionKeys != null && extensionKeys.hasMoreElements())
				{
					cachedDescription += "." + (String)(extensionKeys.nextElement());

					while(extensionKeys.hasMoreElements())
						cachedDescription += ", ." + (String)(extensionKeys.nextElement());
				}

				cachedDescription += ")";
			}
			else
				cachedDescription = description;

		return cachedDescription;
	}

	/**
	 * Set the description reported by the filter.
	 */
	public void setDescription(String description)
	{
		this.description = description;
		cachedDescription = null;
	}

	public boolean getIncludeExtensions()
	{
		return includeExtensions;
	}
}
