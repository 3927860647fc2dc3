/*
 * Makes a folder with one file at its top and two in a subfolder, then runs the builder on the
 * test thread. The URL strings of its fileset are compared, as a set, with the files' URLs. The
 * listener records the fileset size each time a finish is signalled, so the list [3] shows exactly
 * one finish, after all files were gathered.
 */
package imageviewer.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.progress.ProgressListener;
import elrono.util.DicomGroup;

/**
 * Loading local files starts with the fileset builder: a chosen folder gives every file in it and
 * in its subfolders, and the listener that hands the fileset on hears the finish once.
 */
public class LoadFilesetBuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderGivesAllItsFilesThenFinishes() throws Exception {
        File root = tmp.newFolder("study");
        File sub = new File(root, "SE1");
        sub.mkdir();
        File[] images = { new File(root, "IM1"), new File(sub, "IM2"), new File(sub, "IM3") };
        for (File f : images) {
            // The files hold 132 zero bytes each; their contents are never checked, only that they
            // are listed.
            Files.write(f.toPath(), new byte[132]);
        }

        // run is called directly rather than on a thread, so the builder has finished when it
        // returns.
        LoadFilesetBuilder builder = new LoadFilesetBuilder(null, new File[] { root });
        List<Integer> sizesAtFinish = new ArrayList<>();
        builder.addListener(new ProgressListener() {
            public void progressStarted(Object source, int maximum, String message) { }
            public void progressChanged(Object source, int value, String message) { }
            public void progressFinished(Object source, String message) {
                sizesAtFinish.add(builder.getFileset().size());
            }
        });
        builder.run();

        DicomGroup fileset = builder.getFileset();
        // Compared as sets, so the order in which the builder walks the folders does not matter.
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < fileset.size(); i++) {
            urls.add(fileset.getEntry(i));
        }
        Set<String> expected = new HashSet<>();
        for (File f : images) {
            // Entries are expected in the same form as File.toURI().toURL() gives.
            expected.add(f.toURI().toURL().toString());
        }
        assertEquals(expected, urls);
        assertEquals(List.of(3), sizesAtFinish);
        assertTrue(!builder.isCancelled());
    }
}
