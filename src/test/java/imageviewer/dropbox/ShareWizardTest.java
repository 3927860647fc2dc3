/*
 * Runs the whole share flow. It builds a one-image study folder with a DICOMDIR made by dcmmkdir,
 * starts local Dropbox and sharing servers, and starts the viewer with start arguments naming
 * those servers and the DICOMDIR. It registers a sharing account that holds a storage token, fires
 * the share action, and steps the ShareDialog with press, waiting before each press for the page's
 * own state. At the end it reads the uploaded key file, derives the key from the password, salt
 * and iteration count in that file, and decrypts the uploaded image and tree.
 */
package imageviewer.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static imageviewer.ShownWindows.await;
import static imageviewer.ShownWindows.find;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ClientSettings;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.SharingClient;
import imageviewer.storage.StandInServer;

import elrono.io.Crypto;
import elrono.util.Base64Codec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Share job: the viewer, started with its start arguments pointing at the Dropbox and sharing
 * stand-ins, opens a study from a DICOMDIR, and its "Share study through dropbox" action runs the
 * wizard to its end through the wizard's own buttons: sign-in of a returning user whose sharing
 * account holds a Dropbox token, encrypted upload, publish, unpaid unlock page, Finish.
 */
public class ShareWizardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sharesStudyThroughWizard() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Skipped unless dcmmkdir can be run from /usr/bin, since the DICOMDIR is made by running
        // it.
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        File studyDir = tmp.newFolder("study");
        File image = new File(studyDir, "DICOM/IMG1");
        image.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/elrono/report/ct-2x2.dcm").toPath(), image.toPath());
        // Runs with the study folder as working directory and a relative path, so the DICOMDIR
        // lands beside the DICOM folder and names the image relative to it; any exit code other
        // than 0 fails the test.
        assertEquals(0, new ProcessBuilder("dcmmkdir", "+I", "DICOM/IMG1").directory(studyDir).inheritIO().start().waitFor());
        File store = tmp.newFolder("dropbox");
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // Try-with-resources closes both servers when the block ends, the sharing server first,
        // then the Dropbox one.
        try (StandInServer dropbox = new StandInServer("stubs/servers/dropbox/DropboxServer.java", store.getPath());
             StandInServer sharing = new StandInServer("stubs/servers/sharing/SharingServer.java")) {
            LocalEye localEye = new LocalEye();
            localEye.parseArgs(new String[] { "authenticationToken=token", "autoLoadOnStartup=firstStudy",
                "dicomDirURL_0=" + new File(studyDir, "DICOMDIR").toURI(), "dropboxURL=" + dropbox.url(""),
                "espGetUserAccountURL=" + sharing.url("/REV/getUserAccount"), "espCreateShareOpURL=" + sharing.url("/REV/createShareOp"),
                "espUpdateUserAccountURL=" + sharing.url("/REV/updateUserAccount"), "espAssociateCreditURL=" + sharing.url("/REV/associateCredit"),
                "espCreateUserAccountURL=" + sharing.url("/REV/createUserAccount") });
            StreamFileLoader stringTable = new StreamFileLoader("src/main/resources/StringTable.properties");
            // invokeLater lets the test thread carry on at once, so every window after this is
            // found by polling with await rather than by return value.
            SwingUtilities.invokeLater(() -> new ImageViewer(localEye).start(stringTable));
            // no Settings.xml in the working folder: the viewer says so and starts with its defaults
            answer();
            StudyDisplayPanel display = await(() -> find(StudyDisplayPanel.class, p -> p.getHangingProtocol() != null));

            // a returning user: the sharing account, linked to Dropbox before, is remembered
            CloudAccountInfo account = new CloudAccountInfo("doctor@example.org", "secret123");
            account.setStorageAccessToken("linked-token");
            // The account is first created on the sharing server, then copied into the client
            // settings' sender account, so both hold it before the wizard opens.
            new SharingClient("token", "session").createSharingAccount(account);
            ClientSettings.getInstance().getSenderUserAccount().copyFrom(account);

            SwingUtilities.invokeLater(() -> display.getActionsManager().getAction("shareStudyThroughDropbox").actionPerformed(new ActionEvent(display, 0, "")));
            ShareDialog dialog = await(() -> find(ShareDialog.class, Component::isShowing));
            // each step opens the next page once its own work is done
            await(() -> dialog.dbAccountPage.isPageEnabled());
            press(dialog, b -> b.getAction() == dialog.getNextAction());
            // press already waits for Next to be enabled; these awaits also make sure which page
            // Next is pressed on.
            await(() -> dialog.getCurrentPage() == dialog.dbAccountPage && dialog.uploadPage.isPageEnabled());
            press(dialog, b -> b.getAction() == dialog.getNextAction());
            await(() -> dialog.getCurrentPage() == dialog.uploadPage);
            DropboxUploadPanel upload = (DropboxUploadPanel) dialog.uploadPage.pageListener;
            // The same text goes in both fields; the key file read at the end must hold this
            // password.
            SwingUtilities.invokeAndWait(() -> {
                upload.passwordField.setText("sharepass1");
                upload.confirmPasswordField.setText("sharepass1");
            });
            press(dialog, b -> b.getAction() == dialog.getNextAction());
            await(() -> dialog.getCurrentPage() == dialog.publishPage);
            ShareRecipientPanel publish = (ShareRecipientPanel) dialog.publishPage.pageListener;
            SwingUtilities.invokeAndWait(() -> publish.recipientField.setText("colleague@example.org"));
            press(dialog, b -> b.getAction() == dialog.getNextAction());
            // Publishing opens an option dialog, which is answered with its first button before
            // the unlock page appears.
            answer();
            await(() -> dialog.getCurrentPage() == dialog.unlockPage);
            UnlockCreditsPanel unlock = (UnlockCreditsPanel) dialog.unlockPage.pageListener;
            press(unlock, b -> b == unlock.recipientRadio);
            assertEquals("0", unlock.creditCountLabel.getText());
            press(dialog, b -> b.getAction() == dialog.getNextAction());
            await(() -> dialog.getCurrentPage() == dialog.finishPage);
            press(dialog, b -> b.getAction() == dialog.getFinishAction());
            // After Finish the dialog stops being displayable, which marks the end of the wizard.
            await(() -> !dialog.isDisplayable());

            // the study's file went up encrypted with the keys uploaded beside it
            File[] shares = new File(store, "SharedStudies").listFiles();
            // One share folder is expected under SharedStudies, holding the key file, the image as
            // 00000000.dcm and initialTree.xml.
            assertEquals(1, shares.length);
            JsonObject keys = JsonParser.parseString(Files.readString(new File(shares[0], "CriptoKeys_DoNotShare.txt").toPath())).getAsJsonObject();
            assertEquals("sharepass1", keys.get("password").getAsString());
            // The key is rebuilt from the password, the Base64-decoded salt and the iteration
            // count as written in the key file. The IV is decoded from Base64 the same way.
            byte[] key = Crypto.deriveKey("sharepass1", Base64Codec.decode(keys.get("salt").getAsString()), keys.get("iterations").getAsInt());
            byte[] iv = Base64Codec.decode(keys.get("iv").getAsString());
            assertArrayEquals(Files.readAllBytes(image.toPath()), decrypt(new File(shares[0], "00000000.dcm"), key, iv));
            assertTrue(new String(decrypt(new File(shares[0], "initialTree.xml"), key, iv), "UTF-8").startsWith("<?xml"));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    private static byte[] decrypt(File file, byte[] key, byte[] iv) throws Exception {
        try (InputStream in = Crypto.wrapInputStream(new FileInputStream(file), Cipher.DECRYPT_MODE, key, iv)) {
            return in.readAllBytes();
        }
    }

    /** Presses the first button of the open option dialog (OK, Yes). */
    private static void answer() throws Exception {
        // Setting the pane's value on the event thread closes a dialog made by JOptionPane just as
        // a click on OK or Yes would.
        JOptionPane pane = await(() -> find(JOptionPane.class, Component::isShowing));
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
    }

    /** Clicks the button once it shows and is enabled, as a user can. */
    private static void press(Container root, Predicate<AbstractButton> which) throws Exception {
        // The click is queued with invokeLater and not waited for, so callers await the effect of
        // each press themselves.
        AbstractButton button = await(() -> find(root, AbstractButton.class,
            b -> b.isShowing() && b.isEnabled() && which.test(b)));
        SwingUtilities.invokeLater(button::doClick);
    }
}
