/*
 * Runs SharingClient against the sharing server from the stubs folder, started by StandInServer on
 * a free port. One test creates an account, logs in, creates a share operation and asks for
 * credit. The other tries a wrong password and then a reply of the wrong shape. The client's
 * endpoint URLs are static, so each test points them at its own server first.
 */
package imageviewer.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imageviewer.dropbox.ShareSettings;
import imageviewer.hanging.CryptoKeys;
import imageviewer.render.StreamFileLoader;

import elrono.resources.ServiceLocator;

import org.junit.Test;

/**
 * Share job: account creation, login, share operation and credit against the sharing service's
 * stand-in (stubs/servers/sharing), which answers every credit request unpaid.
 */
public class SharingClientTest {

    /**
     * Sets the static endpoints and the string table; because both are shared state, later tests
     * see whatever the last call set.
     */
    private static void pointAt(StandInServer server) throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        SharingClient.setCreateAccountUrl(server.url("/REV/createUserAccount"));
        SharingClient.setAccountUrl(server.url("/REV/getUserAccount"));
        SharingClient.setCreateShareOpUrl(server.url("/REV/createShareOp"));
        SharingClient.setAssociateCreditUrl(server.url("/REV/associateCredit"));
    }

    @Test
    public void sharesStudyThroughService() throws Exception {
        try (StandInServer server = new StandInServer("stubs/servers/sharing/SharingServer.java")) {
            pointAt(server);
            // The token and session strings are passed to the client unchecked by the tests.
            SharingClient client = new SharingClient("token", "session");

            CloudAccountInfo sender = new CloudAccountInfo("doctor@example.org", "secret123");
            sender.setStorageAccessToken("dropbox-token");
            // Account creation must succeed before the login below can find the account.
            assertEquals("success", client.createSharingAccount(sender).getStatus());

            CloudAccountInfo logged = client.getSharingAccount("doctor@example.org", "secret123");
            assertEquals("success", logged.getStatus());
            // The storage token stored at creation comes back on login, so it travels through the
            // server.
            assertEquals("dropbox-token", logged.getStorageAccessToken());

            ShareOp op = new ShareOp();
            op.setShareOpId("00000-1");
            op.setSenderAccount(sender);
            op.setRecipientAccount(new CloudAccountInfo("colleague@example.org", ""));
            op.setPatientName("Doe^Jane");
            ShareSettings target = new ShareSettings();
            // The share target carries crypto keys with a password, salt and IV; the test does not
            // check that they reach the server.
            CryptoKeys keys = new CryptoKeys();
            keys.setPassword("sharepass");
            keys.setSalt(new byte[] { 1, 2, 3 });
            keys.setIv(new byte[] { 4, 5, 6 });
            target.setCryptoInfo(keys);
            op.setExportTarget(target);
            ShareOp created = client.createShareOp(op);
            assertEquals("success", created.getStatus());
            // The created operation keeps the id and patient name that were sent.
            assertEquals("00000-1", created.getShareOpId());
            assertEquals("Doe^Jane", created.getPatientName());

            // billing is not rebuilt: no credit is ever associated
            CreditResult credit = client.associateCredit(op);
            // The server always answers credit requests unpaid, so the status is error and no
            // credits remain.
            assertEquals("error", credit.getStatus());
            assertEquals(0, credit.getCreditsRemaining());
        }
    }

    @Test
    public void wrongPasswordAndBadReply() throws Exception {
        try (StandInServer server = new StandInServer("stubs/servers/sharing/SharingServer.java")) {
            pointAt(server);
            SharingClient client = new SharingClient("token", "session");
            // The account must exist so that the next call fails on the password rather than on an
            // unknown user.
            client.createSharingAccount(new CloudAccountInfo("a@example.org", "right-one"));
            CloudAccountInfo result = client.getSharingAccount("a@example.org", "wrong-one");
            assertEquals("error", result.getStatus());
            assertEquals("WrongPassword", result.getStatusDetails());

            // a reply without exactly one UserAccount element is rejected
            SharingClient.setAccountUrl(server.url("/REV/associateCredit"));
            boolean thrown = false;
            try {
                client.getSharingAccount("a@example.org", "right-one");
            } catch (Exception ex) {
                thrown = true;
            }
            assertTrue(thrown);
        }
    }
}
