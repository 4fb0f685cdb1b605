package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The dialer's background service: owns the SIP provider and logs in with the saved account.
 */
public class DialerService extends Service {

    public Handler handler;
    public SIPProvider provider;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        provider = new SIPProvider(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The provider has read the account from the settings already.
        provider.login(provider.username.toString(), provider.password.toString(), true);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
