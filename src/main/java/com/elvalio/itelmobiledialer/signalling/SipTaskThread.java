/*
 * Runs one of three background jobs, chosen by the constructor used. Mode 0 retries SIP
 * registration, mode 1 encodes and sends a packet, and mode 2 builds an SMS request and sends it
 * to the SMS server. Only the packet constructor calls start itself; the other two leave starting
 * to the caller. The SMS constructor raises the handler's pendingCount, and run resends up to
 * three times, waiting for that count to reach zero. If it never does, run reports the failure,
 * stores the message and lowers the count itself. The fields target, payload and data hold
 * different types in each mode.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.text.Html;

import com.q61491.rajtelecom.R;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.Serializable;

import codec.PacketCodec;
import database.SmsMessage;
import debug.DebugLog;
import support.ToastRunnable;

public final class SipTaskThread extends Thread {

    /**
     * 0 is registration, 1 is packet encoding and any other value is SMS; set once and used to
     * pick the branch in run.
     */
    public final int mode;

    /**
     * A SIPProvider in modes 0 and 1 and an SmsHandler in mode 2; run casts it to match the mode.
     */
    public final Object target;
    /**
     * Holds a 2000-byte ByteArray in mode 1, the password in mode 0 and the message text in mode
     * 2.
     */
    public final Serializable payload;

    /**
     * Holds the username or the recipient number, and in mode 1 is overwritten with the codec.
     */
    public Object data;

    public SipTaskThread(SIPProvider parent, ByteArray packet) {
        mode = 1;
        target = parent;
        payload = new ByteArray(2000);
        ((ByteArray) payload).copy(packet);
        // Starts the thread after every field is set, since run reads them at once.
        start();
    }

    public SipTaskThread(SIPProvider parent, String username, String password) {
        mode = 0;
        target = parent;
        data = username;
        payload = password;
    }

    public SipTaskThread(SmsHandler parent, String number, String msgText) {
        mode = 2;
        target = parent;
        // Increments under the target's lock; the failure path in run decrements under the same
        // lock.
        synchronized (target) {
            ((SmsHandler) target).pendingCount++;
        }
        data = number;
        payload = msgText;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                int i = 0;
                // Exits once registered is set, or after ten attempts with one plain login as the
                // fallback. Each attempt resets credentials, clears registrationDone and waits 3 s.
                while (true) {
                    boolean registered = ((SIPProvider) target).registered;
                    if (registered || i >= 10) {
                        if (!registered) {
                            ((SIPProvider) target).login(((SIPProvider) target).username.toString(), ((SIPProvider) target).password.toString(), false);
                        }
                        return;
                    }
                    i++;
                    try {
                        DebugLog.debug(new Object[0]);
                        SIPProvider.registrationDone = false;
                        ((SIPProvider) target).username = new ByteArray((String) data);
                        ((SIPProvider) target).password = new ByteArray((String) payload);
                        ((SIPProvider) target).register(0);
                        // The 3 s pause gives the provider time to set registered before the next
                        // check; each path out of case 0 returns, so control never falls into case
                        // 1.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            case 1:
                try {
                    // The codec is initialized with the shared static channel, and the same
                    // channel is passed to sendPacket.
                    data = new PacketCodec();
                    ((PacketCodec) data).init(SIPProvider.channel);
                    ((PacketCodec) data).update(((ByteArray) payload).arr, ((ByteArray) payload).offset, ((ByteArray) payload).length);
                    DebugLog.debug(new Object[]{((ByteArray) payload).length});
                    ByteArray output = new ByteArray(2000);
                    // finish writes the encoded bytes into output.arr and returns their count,
                    // which becomes the output length.
                    output.length = ((PacketCodec) data).finish(output.arr);
                    DebugLog.debug(new Object[]{output.length});
                    ((SIPProvider) target).sendPacket(output, SIPProvider.channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                ((SmsHandler) target).currentMessage = new SmsMessage();
                ((SmsHandler) target).currentMessage.status = 1;
                ((SmsHandler) target).currentMessage.number = (String) data;
                ((SmsHandler) target).currentMessage.timestamp = System.currentTimeMillis();
                ((SmsHandler) target).currentMessage.text = (String) payload;
                // Layout: a 4-byte header of 1,1 plus two length bytes filled in later, then
                // fields each made of a tag pair 1,x, a big-endian two-byte length and the bytes.
                // A 5-byte username gives 1,5,0,5 followed by those five bytes.
                ByteArray packet = new ByteArray(2000);
                packet.appendByte(1).appendByte(1);
                packet.appendByte(0).appendByte(0);
                packet.appendByte(1).appendByte(4);
                packet.appendByte(((SmsHandler) target).provider.operatorCode.length >> 8 & 0xFF);
                packet.appendByte(((SmsHandler) target).provider.operatorCode.length & 0xFF);
                packet.append(((SmsHandler) target).provider.operatorCode);
                packet.appendByte(1).appendByte(5);
                packet.appendByte(((SmsHandler) target).provider.username.length >> 8 & 0xFF);
                packet.appendByte(((SmsHandler) target).provider.username.length & 0xFF);
                packet.append(((SmsHandler) target).provider.username);
                // The password field, tag 1,7, is added only when the sms_auth resource equals
                // "true", ignoring case.
                if (((SmsHandler) target).provider.dialerService.getString(R.string.sms_auth).equalsIgnoreCase("true")) {
                    packet.appendByte(1).appendByte(7);
                    packet.appendByte(((SmsHandler) target).provider.password.length >> 8 & 0xFF);
                    packet.appendByte(((SmsHandler) target).provider.password.length & 0xFF);
                    packet.append(((SmsHandler) target).provider.password);
                }
                // The sender field, tag 1,6, uses the username when callerId is empty. Otherwise
                // it uses the callerId text, with every quote removed when the text starts with
                // one.
                if (((SmsHandler) target).provider.callerId.length == 0) {
                    packet.appendByte(1).appendByte(6);
                    packet.appendByte(((SmsHandler) target).provider.username.length >> 8 & 0xFF);
                    packet.appendByte(((SmsHandler) target).provider.username.length & 0xFF);
                    packet.append(((SmsHandler) target).provider.username);
                } else {
                    String str = ((SmsHandler) target).provider.callerId.toString();
                    if (str.startsWith("\"")) {
                        str = str.replaceAll("\"", "");
                    }
                    packet.appendByte(1).appendByte(6);
                    packet.appendByte(str.length() >> 8 & 0xFF);
                    packet.appendByte(str.length() & 0xFF);
                    packet.append(str);
                }
                packet.appendByte(1).appendByte(2);
                // Tag 1,2 carries the recipient number and tag 1,3 the message text.
                ByteArray numberBytes = new ByteArray((String) data);
                packet.appendByte(numberBytes.length >> 8 & 0xFF);
                packet.appendByte(numberBytes.length & 0xFF);
                packet.append(numberBytes);
                packet.appendByte(1).appendByte(3);
                ByteArray textBytes = new ByteArray((String) payload);
                packet.appendByte(textBytes.length >> 8 & 0xFF);
                packet.appendByte(textBytes.length & 0xFF);
                packet.append(textBytes);
                // Write the body length (everything after the 4-byte header) into bytes 2 and 3
                packet.arr[2] = (byte) (packet.length - 4 >> 8 & 0xFF);
                // Example: a 40-byte packet stores 36, as bytes 0x00 and 0x24.
                packet.arr[3] = (byte) (packet.length - 4 & 0xFF);
                // Sends at most three times, 3 s apart, each time from a fresh copy of the packet,
                // and stops early once pendingCount is zero. An interrupted sleep is printed and
                // the loop continues.
                for (int i = 0; i < 3; i++) {
                    ByteArray packetCopy = new ByteArray(2000);
                    packetCopy.copy(packet);
                    ((SmsHandler) target).provider.sendTo(((SmsHandler) target).provider.smsSocket, packetCopy, SIPProvider.smsServerAddress);
                    try {
                        Thread.sleep(3000);
                        if (((SmsHandler) target).pendingCount == 0) {
                            break;
                        }
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A nonzero count after the loop posts a toast through the service handler and
                // saves the message with status 1. It then undoes this task's own increment under
                // the lock, so the count does not stay raised for later tasks.
                if (((SmsHandler) target).pendingCount != 0) {
                    // Html.fromHtml turns the paragraph markup into plain text for the toast.
                    String message = Html.fromHtml("<p>SMS could not be sent to " + data + "</p>" + "<p>" + "No response from Server!!" + "</p>").toString();
                    DialerService service = ((SmsHandler) target).provider.dialerService;
                    service.handler.post(new ToastRunnable(service, message, 0));
                    ((SmsHandler) target).currentMessage.status = 1;
                    ((SmsHandler) target).currentMessage.number = (String) data;
                    ((SmsHandler) target).provider.smsStore.updateMessage(((SmsHandler) target).currentMessage);
                    synchronized (target) {
                        ((SmsHandler) target).pendingCount--;
                    }
                }
        }
    }
}
