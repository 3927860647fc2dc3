/*
 * Starts ImageViewer the way main does, but with the jar folder pointed at target/. The string
 * table is read from there, and start is run on the event thread through GUIUtil.
 */
package imageviewer;

import java.io.File;

import imageviewer.render.StreamFileLoader;
import imageviewer.utility.GUIUtil;

/**
 * Starts the whole program as LocalEye's main does, from the program's folder as the build lays it
 * out: the string table and settings beside the jar, in target/.
 */
public final class ProgramStart {

    private ProgramStart() {
    }

    public static ImageViewer start(String... args) throws Exception {
        LocalEye eye = new LocalEye() {
            @Override
            public String getJarDirectory() {
                // The trailing separator lets callers join file names straight onto the folder, as
                // the StringTable path below does.
                return new File("target").getAbsolutePath() + File.separator;
            }
        };
        eye.parseArgs(args);
        ImageViewer viewer = new ImageViewer(eye);
        StreamFileLoader table = new StreamFileLoader(eye.getJarDirectory() + "StringTable.properties");
        GUIUtil.runOnEventThread(() -> viewer.start(table), true);
        return viewer;
    }
}
