package imageviewer.background2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.audio.AudioPlayer;
import imageviewer.audio.AudioRecorder;
import imageviewer.jobs.ScreenPanel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.StandInServer;
import imageviewer.utility.DialogWatcher;

import elrono.net.Strings;
import elrono.resources.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Dictation and transcription jobs: the report dialogs post the study status with the recorded
 * voice report or the transcribed text to updateStudyInfoURL and read them back from
 * retrieveStudyInfoURL, here on the integration stand-in; the voice is recorded from the stand-in
 * sound card (stubs/java/devices/sound).
 */
public class StudyStatusUpdaterTest {
    /**
     * Used as the key of every post and read, and as part of the recording's file name, so both
     * updaters and the download address the same study.
     */
    private static final String STUDY = "1.2.826.0.1.3680043.15.2";
    private StandInServer server;
    private DialogWatcher dialogs;
    private ImageViewer viewer;
    private ScreenPanel screen;
    private File folder;

    @Before
    public void startServer() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        folder = Files.createTempDirectory("report").toFile();
        server = new StandInServer("stubs/servers/integration/IntegrationServer.java", folder.getPath(), folder.getPath());
        dialogs = new DialogWatcher();
        // proxyUser carries the update URL and proxyPassword the retrieve URL; both live on the
        // singleton, so stopServer must blank them.
        ServerSettings.getInstance().proxyUser = server.url("/updateStudyInfo");
        ServerSettings.getInstance().proxyPassword = server.url("/retrieveStudyInfo");
        viewer = new ImageViewer(new LocalEye());
        // The token set here is the one the download request below sends as AuthenticationToken.
        new ViewerSession(viewer).getSessionInfo().setAuthToken("token");
        screen = new ScreenPanel(viewer, null, false, 0);
    }

    @After
    public void stopServer() {
        dialogs.close();
        server.close();
        // other tests load images without a status server or a sound card
        ServerSettings.getInstance().proxyUser = "";
        ServerSettings.getInstance().proxyPassword = "";
        System.clearProperty("standInSoundCard");
    }

    /**
     * Every updater gets the same patient and study, so a mode 1 read finds what a mode 0 post
     * stored.
     */
    private StudyStatusUpdater updater(int mode) {
        StudyStatusUpdater updater = new StudyStatusUpdater(viewer, screen);
        updater.setQueryMode(mode);
        updater.setPatientId("PID15");
        updater.setStudyInstanceUid(STUDY);
        return updater;
    }

    @Test
    public void dictationIsRecordedPostedAndFetchedBack() throws Exception {
        System.setProperty("standInSoundCard", "true");
        File recording = new File(folder, "Study_" + STUDY + ".wav");
        AudioRecorder recorder = new AudioRecorder(viewer, screen, recording, null);
        Thread recorderThread = new Thread(recorder);
        recorderThread.start();
        // The recorder runs on its own thread for about 1.5 s before stop(true) ends it, so a
        // length of about 1500 ms is expected; the 1000 to 3000 ms window leaves room for thread
        // start and stop delays.
        Thread.sleep(1500);
        recorder.stop(true);
        long millis = AudioPlayer.getLengthMillis(recording);
        assertTrue(String.valueOf(millis), millis > 1000 && millis < 3000);

        // as the dictation dialog saves it, with its compression box ticked
        StudyStatusUpdater saver = updater(0);
        // Only the second of the seven statuses leaves "asis", and the read below checks
        // isStatusDictated for it.
        saver.setStudyStatuses("asis", "true", "asis", "asis", "asis", "asis", "asis");
        saver.setCompressed(true);
        saver.setVocReportFile(recording.getPath());
        assertTrue(saver.performQuery());

        StudyStatusUpdater info = updater(1);
        assertTrue(info.performQuery());
        assertTrue(info.isStatusDictated());
        // the voice report request the report commands build for the dictation dialog
        File fetched = new File(folder, "fetched.wav");
        // The retrieve URL is built here by hand with token, study UID and RetrieveDictatedReport;
        // the byte-for-byte compare then shows the posted file came back unchanged even with
        // setCompressed(true).
        assertTrue(Strings.downloadReport(ServerSettings.getInstance().proxyPassword + "?AuthenticationToken=token&StudyInstanceUID=" + STUDY
                + "&RetrieveDictatedReport=true&post=true", fetched.getPath(), null, 0, 0, null, null, null));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(fetched.toPath()));
        assertEquals(Collections.emptyList(), dialogs.messages);
    }

    @Test
    public void transcriptionIsPostedAndReadBack() throws Exception {
        StudyStatusUpdater saver = updater(0);
        saver.setStudyStatuses("asis", "asis", "true", "asis", "asis", "asis", "asis");
        // The text holds an "&", so the read-back check also shows it survives being posted and
        // returned.
        saver.setTranscribedReport("No abnormality & no change.");
        assertTrue(saver.performQuery());

        StudyStatusUpdater info = updater(1);
        // The read asks for the transcribed text as well, which getTranscribedReportText returns
        // after performQuery.
        info.setRetrieveTranscribed(true);
        assertTrue(info.performQuery());
        assertTrue(info.isStatusTranscribed());
        assertEquals("No abnormality & no change.", info.getTranscribedReportText());
        assertEquals(Collections.emptyList(), dialogs.messages);
    }

    @Test
    public void updateAnsweredWithoutUpdateResponseFails() throws Exception {
        // the update URL answers with the study info reply, which confirms no update
        ServerSettings.getInstance().proxyUser = server.url("/retrieveStudyInfo");
        StudyStatusUpdater saver = updater(0);
        saver.setStudyStatuses("true", "asis", "asis", "asis", "asis", "asis", "asis");
        assertFalse(saver.performQuery());
    }
}
