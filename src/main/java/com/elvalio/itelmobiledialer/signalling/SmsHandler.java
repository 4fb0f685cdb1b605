package com.elvalio.itelmobiledialer.signalling;

import database.SmsMessage;

/**
 * Tracks the SMS being sent: SipTaskThread raises pendingCount and sets currentMessage, and a
 * reply from the SMS server settles it.
 */
public final class SmsHandler {

    public final SIPProvider provider;
    public volatile int pendingCount;
    public volatile SmsMessage currentMessage;

    public SmsHandler(SIPProvider provider) {
        this.provider = provider;
    }

    /**
     * A reply from the SMS server while a message is pending: it is stored as delivered.
     */
    public synchronized void onReply() {
        if (pendingCount > 0 && currentMessage != null) {
            currentMessage.status = 2;
            provider.smsStore.updateMessage(currentMessage);
            pendingCount = 0;
        }
    }
}
