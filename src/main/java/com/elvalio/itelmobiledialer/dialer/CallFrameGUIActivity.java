/*
 * Shows one call. onCreate binds the duration, status and connected views and registers a receiver
 * for ACTION_CALL_UPDATE broadcasts, and onDestroy unregisters it. The receiver is built with this
 * activity, and the public fields and methods are what it can reach: closing the screen, keeping
 * the display on, and switching between the ringing and in-call buttons. callViewState is static,
 * so every instance in the process shares one value.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.q61491.rajtelecom.R;

/**
 * The call screen. CallBroadcastReceiver applies the call's updates to it.
 */
public class CallFrameGUIActivity extends Activity {

    /**
     * Only broadcasts with this action reach the receiver registered in onCreate.
     */
    public static final String ACTION_CALL_UPDATE = "com.q61491.rajtelecom.CALL_UPDATE";

    /** 0 for an outgoing call, 1 for an incoming one. */
    public static int callViewState;

    public TextView durationView;
    public TextView statusView;
    public View connectedView;
    public int durationUpdates;
    public int durationUpdateLimit = 5;
    public boolean callConnected;

    private CallBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_frame);
        durationView = findViewById(R.id.call_duration);
        statusView = findViewById(R.id.call_status);
        connectedView = findViewById(R.id.connected_indicator);
        receiver = new CallBroadcastReceiver(this);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out; this registration pairs
        // with unregisterReceiver in onDestroy.
        registerReceiver(receiver, new IntentFilter(ACTION_CALL_UPDATE), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void closeCallScreen() {
        finish();
    }

    public void onCallConnected() {
        // The flag acts only while this window is visible, so closing the screen ends its effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * An incoming call not yet connected shows accept and decline; any other shows end call.
     */
    public void updateCallView(int state) {
        // Example: state 1 with callConnected false shows accept and decline; state 0, or
        // callConnected true, shows end call. INVISIBLE keeps each hidden space's place in the
        // layout.
        boolean ringing = state == 1 && !callConnected;
        findViewById(R.id.accept_decline_button_space).setVisibility(ringing ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.endcall_button_space).setVisibility(ringing ? View.INVISIBLE : View.VISIBLE);
    }

    public void onUpdateLimitReached() {
        // Re-applies the layout for the shared callViewState, picking up any change to
        // callConnected since the last call.
        updateCallView(callViewState);
    }
}
