/*
 * Runs the app's start-up against an operator server on 127.0.0.1. It writes connection settings
 * taken from -Ddialer.* system properties and launches StartUpActivtiy. It then clicks allow in
 * its dialog, grants whatever permissions were requested, and builds DialerService from the intent
 * the activity started. Finally it polls until the provider reports registration or about 30
 * seconds pass.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elvalio.itelmobiledialer.dialer.StartUpActivtiy;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SignallingTest;
import com.q61491.rajtelecom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the device would, against stubs/OperatorServer.java on 127.0.0.1. Not part of
 * the plain test run; the README gives the command and its -Ddialer.* settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Integer.getInteger gives null for an unset property, and unboxing that into
        // writeSettings' int parameters throws NullPointerException, so dialer.sipPort and
        // dialer.smsPort must both be given.
        SignallingTest.writeSettings(app, Integer.getInteger("dialer.sipPort"), Integer.getInteger("dialer.smsPort"),
                System.getProperty("dialer.user"), System.getProperty("dialer.password"), System.getProperty("dialer.operator"));

        StartUpActivtiy activity = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.allowPermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A fresh int array holds zeros, which is PERMISSION_GRANTED, one for each requested
        // permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);

        // startCommand(0, 1) delivers flags 0 and start id 1 to onStartCommand after create().
        DialerService service = Robolectric.buildService(DialerService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1).get();
        // 300 waits of 100 ms cap the wait at about 30 seconds before the assertion below.
        for (int i = 0; i < 300 && !service.provider.registered; i++) {
            Thread.sleep(100);
        }
        System.out.println("registered: " + service.provider.registered);
        assertTrue(service.provider.registered);
    }
}
