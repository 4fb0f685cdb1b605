/*
 * Checks the start-up flow for the read and write contacts permissions. When they are missing, a
 * dialog with the permission message appears, and allow requests both. A fully granted result
 * starts DialerService and finishes the activity, while cancel or any denied permission finishes
 * without starting it. When both are already granted, no dialog is shown and the activity finishes
 * at once. Each test builds its own activity with setup(), which runs it to resumed, so the dialog
 * exists by the time it is looked up.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.q61491.rajtelecom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivtiyTest {

    /**
     * The order matters because the request is compared with assertArrayEquals, so read must come
     * before write.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    @Test
    public void allowAsksForContactsThenStartsTheDialerService() {
        StartUpActivtiy activity = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_message),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.findViewById(R.id.allowPermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(CONTACTS, request.requestedPermissions);

        // The shadow grant makes later permission checks agree with the two zeros,
        // PERMISSION_GRANTED, passed as results.
        shadowOf(activity.getApplication()).grantPermissions(CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, CONTACTS, new int[]{0, 0});
        // The started intent is expected to name DialerService as its component class.
        assertEquals(DialerService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOrADeniedPermissionFinishesWithoutTheService() {
        StartUpActivtiy activity = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());

        StartUpActivtiy denied = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.allowPermission).performClick();
        // -1 is PERMISSION_DENIED; one denial among the two is expected to finish without the
        // service, and the request code 1 is passed directly instead of being read from the
        // request.
        denied.onRequestPermissionsResult(1, CONTACTS, new int[]{0, -1});
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedService());
    }

    @Test
    public void grantedPermissionsSkipTheDialog() {
        // Granting before setup() means the permissions already hold when the activity starts, so
        // getLatestDialog stays null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        StartUpActivtiy activity = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
