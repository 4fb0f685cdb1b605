/*
 * Drives CallFrameGUIActivity only through ACTION_CALL_UPDATE broadcasts, each carrying a single
 * string extra, and idles the main looper after every send. The idle is what lets the receiver run
 * before the assertions read views and fields. One test follows an incoming call from progressing
 * through connected to finished; the other counts repeated and changing duration updates.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.q61491.rajtelecom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {

    private static void send(CallFrameGUIActivity activity, String extra, String value) {
        activity.sendBroadcast(new Intent(CallFrameGUIActivity.ACTION_CALL_UPDATE)
                .setPackage(activity.getPackageName()).putExtra(extra, value));
        // Robolectric delivers the broadcast on the main looper; without idle() the assertions
        // would still see the state from before the send.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(CallFrameGUIActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void incomingCallFollowsBroadcastsUntilFinished() {
        // Static state set before the activity is built, so its creation already sees the value
        // this test uses for an incoming call.
        CallFrameGUIActivity.callViewState = 1;
        CallFrameGUIActivity activity = Robolectric.buildActivity(CallFrameGUIActivity.class).setup().get();

        // While the call is progressing, accept and decline are shown and end call is INVISIBLE,
        // so it keeps its layout space.
        send(activity, "display_status", activity.getString(R.string.call_progressing));
        assertEquals(View.VISIBLE, visibility(activity, R.id.accept_decline_button_space));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.endcall_button_space));

        // "CONNECTED" flips the buttons the other way, sets callConnected, and shows the status
        // text and the connected view.
        send(activity, "display_status", "CONNECTED");
        assertTrue(activity.callConnected);
        assertEquals("CONNECTED", activity.statusView.getText().toString());
        assertEquals(View.VISIBLE, activity.connectedView.getVisibility());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.accept_decline_button_space));
        assertEquals(View.VISIBLE, visibility(activity, R.id.endcall_button_space));

        send(activity, "display_duration", "00:01");
        assertEquals("00:01", activity.durationView.getText().toString());
        assertFalse(activity.isFinishing());
        // isFinishing is checked both before and after, so the finish is tied to this call_finish
        // broadcast.
        send(activity, "call_finish", "1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyChangedDurationsCountTowardsTheLimit() {
        CallFrameGUIActivity activity = Robolectric.buildActivity(CallFrameGUIActivity.class).setup().get();
        // Two identical sends leave durationUpdates at 1, and it is still expected to be 1 after
        // five further values from 00:02 to 00:06.
        send(activity, "display_duration", "00:01");
        send(activity, "display_duration", "00:01");
        assertEquals(1, activity.durationUpdates);
        for (int second = 2; second <= 6; second++) {
            send(activity, "display_duration", "00:0" + second);
        }
        assertEquals(1, activity.durationUpdates);
    }
}
