/*
 * Asks for contact read and write access, then starts DialerService and closes itself, or just
 * closes when access is refused. onCreate builds the PermissionRequest and passes this activity as
 * both the activity and the callback. The system's answer arrives in onRequestPermissionsResult,
 * which hands the grant results to the request, and the request then calls onGranted or onDenied.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.q61491.rajtelecom.R;
import com.elvalio.itelmobiledialer.service.DialerService;

import permission.PermissionCallback;
import permission.PermissionRequest;

/**
 * The launcher: asks for the contacts permissions, then starts the dialer service.
 */
public class StartUpActivtiy extends Activity implements PermissionCallback {

    private PermissionRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = new PermissionRequest(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        request.q(this, this, getString(R.string.permission_message));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        request.onResult(grantResults);
    }

    @Override
    public void onGranted() {
        startService(new Intent(this, DialerService.class));
        finish();
    }

    @Override
    public void onDenied() {
        finish();
    }
}
