package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.q61491.rajtelecom.R;

import parser.PathParser;

import debug.DebugLog;

/**
 * Applies call-screen updates from broadcasts to the owning activity. Extras are checked in order:
 * duration, then status, then finish or stop.
 */
public final class CallBroadcastReceiver extends BroadcastReceiver {

    public final CallFrameGUIActivity activity;

    public CallBroadcastReceiver(CallFrameGUIActivity parent) {
        activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.info(new Object[0]);
        CallFrameGUIActivity callActivity = this.activity;
        if (intent == null) {
            return;
        }
        try {
            // A duration extra is handled alone; any status or finish extra in the same intent is
            // ignored.
            String str = intent.getStringExtra("display_duration");
            if (str != null) {
                // An unchanged duration returns before counting, so only visible changes advance
                // durationUpdates.
                if (str.equals(callActivity.durationView.getText().toString())) {
                    return;
                }
                callActivity.durationView.setText(str);
                // The reset to 0 is followed by the increment to 1, so with a limit of 5 the
                // callback then fires on every fifth change.
                if (callActivity.durationUpdates == callActivity.durationUpdateLimit) {
                    callActivity.onUpdateLimitReached();
                    callActivity.durationUpdates = 0;
                }
                callActivity.durationUpdates++;
                return;
            }
            String status = intent.getStringExtra("display_status");
            if (status != null) {
                callActivity.statusView.setText(status);
                // Status text must match the localized string resources, ignoring case.
                if (status.equalsIgnoreCase(callActivity.getString(R.string.connected))) {
                    callActivity.callConnected = true;
                    // Stream 0 is AudioManager.STREAM_VOICE_CALL, so the volume keys adjust call
                    // volume.
                    callActivity.setVolumeControlStream(0);
                    callActivity.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
                    callActivity.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
                    callActivity.onCallConnected();
                } else if (status.equalsIgnoreCase(callActivity.getString(R.string.call_end))) {
                    callActivity.closeCallScreen();
                }
                if (status.equalsIgnoreCase(callActivity.getString(R.string.connected))) {
                    // The counter is reset while holding PathParser's class lock.
                    synchronized (PathParser.class) {
                        PathParser.counter = 0;
                    }
                    callActivity.connectedView.setVisibility(View.VISIBLE);
                    callActivity.updateCallView(CallFrameGUIActivity.callViewState);
                }
                if (status.equalsIgnoreCase(callActivity.getString(R.string.call_progressing))) {
                    callActivity.updateCallView(CallFrameGUIActivity.callViewState);
                }
            } else {
                if (intent.getStringExtra("call_finish") != null) {
                    callActivity.closeCallScreen();
                }
                if (intent.getStringExtra("stop_dialogue") != null) {
                    callActivity.closeCallScreen();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a view missing from the layout, is only logged, so a bad
            // broadcast cannot crash the call screen.
            DebugLog.error(new Object[0]);
        }
    }
}
