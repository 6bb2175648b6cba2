/*
 * Runs full captures against ApiServer and checks the result, code and message extras the capture
 * returns. A registration followed by a verification of the same pet must succeed, and the
 * registration request must carry the text parts and twenty images. Failures the server reports
 * pass through as sent. A refused connection, a non-200 status or an unknown result all come back
 * as CONN_ERR. A final test deletes the saved detections after two captures and expects the
 * nose-detect-fail dialog.
 */
package org.torbevel.kypsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.torbevel.kypsdk.start.Host;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Before
    public void setUp() throws Exception {
        Host.setUpDevice();
        Host.grantPermissions(OpenCvActivityTest.PERMISSIONS);
        // Every capture in these tests sees the two-nostril frame.
        Frames.show(Frames.nose(0));
        ApiServer.use();
    }

    /**
     * Runs the capture with the method flag (true to verify, false to register) and returns its
     * result intent, waiting up to 60000 ms.
     */
    private static Intent capture(String petId, boolean verify) {
        return Host.runCapture(OpenCvActivityTest.captureIntent(ApiServer.KEY, petId, "user").putExtra("method", verify), 60000);
    }

    private static void assertResult(String result, String code, Intent data) {
        assertEquals(result, data.getStringExtra("result"));
        assertEquals(code, data.getStringExtra("code"));
    }

    @Test
    public void registerThenVerifyTheSamePet() throws Exception {
        // Clearing the log makes the poll below read this registration's request and nothing
        // earlier.
        ApiServer.LOG.clear();
        assertResult("SUCCESS", "REGISTERED", capture("dog-1", false));
        // The images go up as NROI_ parts, then N_ parts, after the three text parts.
        String request = ApiServer.LOG.poll(10, TimeUnit.SECONDS);
        // The single-digit indices and the counts of ten mean each image kind is numbered 0 to 9,
        // and the server answers SUCCESS REGISTERED.
        assertTrue(request, request.matches("register mode=DETECT parts=pet_id,user_id,mode(,images:NROI_DETECT_\\d\\.png){10}(,images:N_DETECT_\\d\\.png){10} -> SUCCESS REGISTERED"));
        // Verification only succeeds because the same pet ID was registered just before.
        Intent verified = capture("dog-1", true);
        assertResult("SUCCESS", "VERIFIED", verified);
        assertEquals("The nose print matches the registered pet.", verified.getStringExtra("message"));
    }

    @Test
    public void failuresComeBackAsTheServerSentThemOrAsConnectionErrors() throws Exception {
        // A server-reported failure keeps the server's code and message.
        Intent failed = capture("never-registered", true);
        assertResult("FAIL", "NOT_REGISTERED", failed);
        assertEquals("This user has registered no such pet.", failed.getStringExtra("message"));

        // An activity is built only to read the network-error string.
        String networkError = Robolectric.buildActivity(OpenCvActivity.class).get().getString(R.string.text_popup_msg_network_error);
        // Nothing listens on the free port, so the connection is refused and reported as CONN_ERR
        // with the network-error message.
        System.setProperty("kyp.api.url", "http://127.0.0.1:" + ApiServer.freePort() + "/");
        Intent down = capture("dog-2", true);
        assertResult("FAIL", "CONN_ERR", down);
        assertEquals(networkError, down.getStringExtra("message"));

        // A 500 status fails even with a SUCCESS body, and a 200 status with the unknown result
        // PENDING fails too; both become CONN_ERR.
        String[][] answers = {{"500", "{\"result\":\"SUCCESS\"}"}, {"200", "{\"result\":\"PENDING\"}"}};
        for (String[] answer : answers) {
            // Each answer gets its own server on a fresh port, stopped with no delay before the
            // next answer.
            HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            other.createContext("/", exchange -> {
                byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            other.start();
            System.setProperty("kyp.api.url", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
            assertResult("FAIL", "CONN_ERR", capture("dog-3", true));
            other.stop(0);
        }
    }

    @Test
    public void aMissingDetectionsFolderShowsTheDetectFailDialog() {
        ActivityController<OpenCvActivity> controller = Robolectric.buildActivity(OpenCvActivity.class,
                OpenCvActivityTest.captureIntent(ApiServer.KEY, "dog-4", "user").putExtra("method", true)).setup();
        OpenCvActivity activity = controller.get();
        // Waits for both captures, then removes the detections folder before the upload can read
        // it.
        assertTrue(Host.runUntil(() -> activity.numCapture == 2, 30000));
        File detections = OpenCvActivityTest.detections();
        // The images are deleted first because File.delete only removes an empty directory.
        for (File image : detections.listFiles()) image.delete();
        assertTrue(detections.delete());
        String detectFail = activity.getString(R.string.text_popup_nose_detect_fail);
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && detectFail.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the detect-fail dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(activity::isFinishing, 1000));
        controller.pause().stop().destroy();
    }
}
