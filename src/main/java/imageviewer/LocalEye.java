package imageviewer;

import imageviewer.render.StreamFileLoader;
import imageviewer.utility.GUIUtil;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Hashtable;

/**
 * Application entry point: parses the arguments, loads the string table and
 * schedules the creation of the viewer.
 */

public class LocalEye {
    private static int instanceCount = 0;

    boolean loaded = false;

    private boolean active = true;

    private URL homeUrl = null;
    private URL aboutUrl = null;

    // Current image viewer
    ImageViewer viewer = null;

    // String table
    StreamFileLoader stringTable = null;

    // Parameters
    private Hashtable settings = null;

    // Static LocalEye reference
    private static LocalEye instance = null;

    /**
     * Constructor for the program.
     */
    public LocalEye() {
        // Each construction replaces the static reference returned by getInstance().
        instance = this;
    }

    // Return the application instance
    public static LocalEye getInstance() {
        return instance;
    }

    /**
     * Parses the input arguments of the form key=value
     */
    public void parseArgs(String[] args) {
        // Replaces earlier settings. Arguments without '=' or starting with it are skipped, keys
        // and values are trimmed, and a repeated key keeps its last value, e.g. "mode = fast"
        // stores "mode" as "fast".
        settings = new Hashtable();

        for (int i = 0; i < args.length; i++) {
            int index = args[i].indexOf('=');

            if (index > 0) {
                String key = args[i].substring(0, index).trim();
                String value = "";

                // A trailing '=' leaves the value as "".
                if (index < (args[i].length() - 1)) {
                    value = args[i].substring(index + 1).trim();
                }

                settings.put(key, value);
            }
        }
    }

    // Load the string table
    public void loadStringTable() {
        String errorPath = "";

        try {
            // Load the labels from a properties file object
            errorPath = getJarDirectory() + "StringTable.properties";
            // On failure only the error task is queued, so the viewer is never created.
            stringTable = new StreamFileLoader(errorPath);
        } catch (Exception e) {
            // If the initialization fails, there is no way to really start
            e.printStackTrace();

            // Display the error
            GUIUtil.runOnEventThread(new StringTableErrorTask(this, errorPath), true);
            return;
        }

        GUIUtil.runOnEventThread(new ViewerCreationTask(this), true);
    }

    // Return the named setting
    public String getProperty(String key) {
        // Throws if called before parseArgs(); returns null for an unknown key.
        return (String) settings.get(key);
    }

    // Return the filename of this class according to the class name
    // (for example "LocalEye.class")
    private String getClassFileName() {
        String name = getClass().getName();
        // For example "imageviewer.LocalEye" gives "LocalEye.class".
        String className = name.substring(name.lastIndexOf(".") + 1, name.length());
        return className + ".class";
    }

    // Return the directory of the jar file, with the platform-specific separator
    public String getJarDirectory() {
        String path = "";

        try {
            // Inside the jar this is like
            // "file:/opt/app/LocalEyeViewer.jar!/imageviewer/LocalEye.class", which becomes
            // "/opt/app/". Outside that jar, or on any failure, "" is returned.
            String tmp = getClass().getResource(getClassFileName()).getPath();

            if (tmp.lastIndexOf("LocalEyeViewer.jar") == -1) {
                path = "";
            } else {
                // The resource URL uses / as a separator and needs to be converted
                // to the appropriate format for the current platform
                tmp = tmp.substring(0, tmp.lastIndexOf("LocalEyeViewer.jar"));

                path = Paths.get(new URI(tmp)).toString();

                // The path needs to end with a separator
                if (!path.endsWith(File.separator)) {
                    path += File.separator;
                }
            }
        } catch (Throwable t) {
            path = "";
        }

        return path;
    }

    /**
     * Startup failures are only printed.
     */
    public static void main(String[] args) {
        try {
            // Create an instance of the actual viewer
            LocalEye localEye = new LocalEye();

            // Parse the arguments
            localEye.parseArgs(args);

            // Load the string table
            localEye.loadStringTable();
        } catch (Exception e) {
            // Dump stack trace
            e.printStackTrace();
        }
    }
}
