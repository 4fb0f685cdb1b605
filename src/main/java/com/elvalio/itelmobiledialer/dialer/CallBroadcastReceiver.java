/*
 * Applies call-display broadcasts to the call screen activity passed to the constructor. A
 * duration extra is checked first, then a status extra, and only when neither is present the
 * finish and stop extras. A duration update ends handling at once. A status update drives the
 * switch to the connected layout or closes the screen. Any exception raised while handling is
 * logged and dropped, so a bad intent never propagates out of onReceive.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.q61491.rajtelecom.R;

import parser.PathParser;

import debug.DebugLog;

public final class CallBroadcastReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and counters every broadcast reads and writes; it is fixed when the
     * receiver is built.
     */
    public final CallFrameGUIActivity activity;

    public CallBroadcastReceiver(CallFrameGUIActivity parent) {
        activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.info(new Object[0]);
        if (intent == null) {
            return;
        }
        try {
            String str = intent.getStringExtra("display_duration");
            if (str != null) {
                // An identical duration returns early, so the update counter only advances when
                // the shown text actually changes.
                if (str.equals(activity.durationView.getText().toString())) {
                    return;
                }
                activity.durationView.setText(str);
                // The check runs before the increment. With a limit of 5 and a start of 0, the
                // sixth change fires the callback and resets the counter, which then becomes 1, so
                // further callbacks come every fifth change.
                if (activity.durationUpdates == activity.durationUpdateLimit) {
                    activity.onUpdateLimitReached();
                    activity.durationUpdates = 0;
                }
                activity.durationUpdates++;
                return;
            }
            String status = intent.getStringExtra("display_status");
            if (status != null) {
                activity.statusView.setText(status);
                // Status strings are compared case-insensitively against localized resources, so
                // the match follows the device language.
                if (status.equalsIgnoreCase(activity.getString(R.string.connected))) {
                    activity.callConnected = true;
                    // The volume keys adjust call volume.
                    activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    activity.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
                    activity.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
                    activity.onCallConnected();
                } else if (status.equalsIgnoreCase(activity.getString(R.string.call_end))) {
                    activity.closeCallScreen();
                }
                // Connected is tested a second time so the counter reset and view refresh run
                // after the button swap and onCallConnected.
                if (status.equalsIgnoreCase(activity.getString(R.string.connected))) {
                    // The static counter is reset while holding the PathParser class lock.
                    synchronized (PathParser.class) {
                        PathParser.counter = 0;
                    }
                    activity.connectedView.setVisibility(View.VISIBLE);
                    activity.updateCallView(CallFrameGUIActivity.callViewState);
                }
                if (status.equalsIgnoreCase(activity.getString(R.string.call_progressing))) {
                    activity.updateCallView(CallFrameGUIActivity.callViewState);
                }
            } else {
                // The finish and stop extras are checked independently, so an intent carrying both
                // calls closeCallScreen twice.
                if (intent.getStringExtra("call_finish") != null) {
                    activity.closeCallScreen();
                }
                if (intent.getStringExtra("stop_dialogue") != null) {
                    activity.closeCallScreen();
                }
            }
        } catch (Exception e) {
            DebugLog.error(new Object[0]);
        }
    }
}
