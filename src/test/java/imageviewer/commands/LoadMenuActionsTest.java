package imageviewer.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.background2.StudyStatusUpdater;
import imageviewer.jobs.ScreenPanel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.StandInServer;
import imageviewer.utility.DialogWatcher;

import elrono.model.Study;
import elrono.resources.ServiceLocator;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/**
 * Study status job: lock on load, mark read and mark verified post UpdateStudyStatus forms to
 * updateStudyInfoURL, and retrieveStudyInfoURL answers the study's status, here from the
 * integration stand-in.
 */
public class LoadMenuActionsTest {

    @Test
    public void lockReadAndVerifySucceedAndTheStatusIsRetrieved() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        String served = Files.createTempDirectory("served").toString();
        String stored = Files.createTempDirectory("stored").toString();
        try (StandInServer server = new StandInServer("stubs/servers/integration/IntegrationServer.java", served, stored);
                DialogWatcher dialogs = new DialogWatcher()) {
            // as the startup arguments updateStudyInfoURL and retrieveStudyInfoURL set them
            ServerSettings.getInstance().proxyUser = server.url("/updateStudyInfo");
            ServerSettings.getInstance().proxyPassword = server.url("/retrieveStudyInfo");
            ImageViewer viewer = new ImageViewer(new LocalEye());
            new ViewerSession(viewer).getSessionInfo().setAuthToken("token");
            ScreenPanel screen = new ScreenPanel(viewer, null, false, 0);
            Study study = new Study(null, "study");
            study.setStudyId("PID15");
            study.setStudyUid("1.2.826.0.1.3680043.15.2");

            LoadMenuActions actions = new LoadMenuActions(viewer);
            assertTrue(actions.lockStudy(screen, study, false, true));
            // A successful lock also marks the study reviewed locally.
            assertTrue(study.isReviewed());
            assertTrue(actions.markRead(screen, study, false, true));
            // A successful mark read also stars the study locally.
            assertTrue(study.isStarred());
            assertTrue(actions.markVerified(screen, study, false, true));

            StudyStatusUpdater info = new StudyStatusUpdater(viewer, screen);
            info.setQueryMode(1);
            // The read sets only the study UID, with no patient id, and still must succeed.
            info.setStudyInstanceUid(study.getStudyUid());
            assertTrue(info.performQuery());
            assertEquals(Collections.emptyList(), dialogs.messages);
        } finally {
            // other tests load images without a status server
            ServerSettings.getInstance().proxyUser = "";
            ServerSettings.getInstance().proxyPassword = "";
        }
    }
}
