/*
 * Tests FeedbackActivity against an AppServer started for each test, whose base URL reaches the
 * app through the HttpFetcher.SERVER_PROPERTY system property. send types the text, presses send
 * and waits for the result dialog, then returns its title. A working server must receive a
 * FEEDBACK action with the text trimmed. A server answering 500 must bring the failure title and
 * leave the send button enabled with its normal label.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.handwriting.ServiceProvider;
import app.util.HttpFetcher;
import stubs.engine.StandInDataFile;
import stubs.server.AppServer;

import com.melnofen.akebifree.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        server = new AppServer().start();
        // Set before any activity is built, so the feedback request goes to this server.
        System.setProperty(HttpFetcher.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so later tests don't send to a server that has stopped.
        System.clearProperty(HttpFetcher.SERVER_PROPERTY);
        ServiceProvider.provider.reset();
    }

    /** Sends the text from the screen and returns the title of the result dialog. */
    private String send(FeedbackActivity activity, String text) throws Exception {
        ((TextView) activity.findViewById(R.id.txt_feedback)).setText(text);
        Button send = activity.findViewById(R.id.btn_sendFeedback);
        send.performClick();
        // A wall-clock limit of 10 s; each 20 ms the main looper runs, so the dialog posted when
        // the request ends can appear.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null dialog means the 10 s passed without a result.
        assertNotNull("no result dialog", dialog);
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void feedbackReachesServerAndShowsSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The text is sent with spaces around it and with & and =; the server must get "a & b = c"
        // as a single parameter value, trimmed.
        assertEquals(activity.getString(R.string.feedback_success_title), send(activity, " a & b = c "));
        AppServer.Request request = server.requests(AppServer.FILES_PATH).get(0);
        assertEquals("FEEDBACK", request.param("action"));
        assertEquals("a & b = c", request.param("textdata"));
    }

    @Test
    public void serverDownShowsNotReachableAndSendAgain() throws Exception {
        server.setFailure(AppServer.Failure.ERROR_500);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(activity.getString(R.string.feedback_failed_title), send(activity, "hello"));
        Button send = activity.findViewById(R.id.btn_sendFeedback);
        // After a failure the button is usable again and shows its send label, so the user can
        // retry.
        assertTrue(send.isEnabled());
        assertEquals(activity.getString(R.string.feedback_send), send.getText().toString());
    }
}
