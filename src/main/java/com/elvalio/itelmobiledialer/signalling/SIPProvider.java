/*
 * Registers an account with a SIP server over UDP and listens for SMS server replies on a second
 * socket. The constructor reads host, ports and account from preferences, opens both sockets and
 * starts one daemon receiver thread for each. register builds a REGISTER request. The SIP receiver
 * decodes each reply with a PacketCodec keyed by the SIP port. On a 401 it stores realm and nonce
 * and calls register(1), and any other final status sets registered and registrationDone. cseq,
 * realm and nonce are shared by callers and the receiver thread, and register is synchronized.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.c_2;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import codec.PacketCodec;
import database.MainDB;
import debug.DebugLog;

/**
 * Talks to the operator's servers over UDP: SIP registration on one socket, SMS on another. Host,
 * ports and account come from the settings preferences.
 */
public final class SIPProvider {

    /** The SIP server's UDP port; PacketCodec is keyed with it too. */
    public static int channel;
    /**
     * Static, so each new provider overwrites it; the port is 0 when no sms_port is saved.
     */
    public static InetSocketAddress smsServerAddress;
    /**
     * Set true by the receiver thread on any final status other than 401 and never reset here;
     * volatile so a polling thread sees the write.
     */
    public static volatile boolean registrationDone;

    /**
     * True only when the last final status was 200; a 403, for example, sets it false.
     */
    public volatile boolean registered;
    public ByteArray username;
    public ByteArray password;
    public ByteArray operatorCode;
    public ByteArray callerId;
    public final DialerService dialerService;
    public final DatagramSocket sipSocket;
    public final DatagramSocket smsSocket;
    public final MainDB smsStore;
    public final SmsHandler smsHandler;

    private final String server;
    /**
     * Fixed for the provider's lifetime, so every REGISTER carries the same Call-ID and From tag;
     * it also prefixes each Via branch.
     */
    private final String callId = Long.toHexString(System.nanoTime());
    /**
     * Raised once per register, and the same value goes into both the Via branch and the CSeq
     * header; the first request is 1 and its authorized retry is 2.
     */
    private int cseq;
    /**
     * Filled from the last 401 challenge and empty until one arrives.
     */
    private String realm = "";
    private String nonce = "";

    public SIPProvider(DialerService service) {
        dialerService = service;
        SharedPreferences settings = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
        server = settings.getString("server", "");
        channel = settings.getInt("sip_port", 5060);
        smsServerAddress = new InetSocketAddress(server, settings.getInt("sms_port", 0));
        username = new ByteArray(settings.getString("username", ""));
        password = new ByteArray(settings.getString("password", ""));
        operatorCode = new ByteArray(settings.getString("operator_code", ""));
        callerId = new ByteArray(settings.getString("caller_id", ""));
        smsStore = MainDB.getInstance(service);
        smsHandler = new SmsHandler(this);
        try {
            sipSocket = new DatagramSocket();
            smsSocket = new DatagramSocket();
            // Connected, so that its local address is the one the server sees.
            sipSocket.connect(new InetSocketAddress(server, channel));
        } catch (IOException e) {
            // If either socket can't be opened or connected, construction fails, so a provider
            // never exists without both sockets.
            throw new IllegalStateException(e);
        }
        // The listeners start last, after smsHandler and channel are set, because the threads read
        // both.
        receive(sipSocket, true);
        receive(smsSocket, false);
    }

    /**
     * Replaces the stored credentials first. With retry true, a new SipTaskThread is started with
     * them; with false, register(0) runs on the calling thread.
     */
    public void login(String user, String pass, boolean retry) {
        username = new ByteArray(user);
        password = new ByteArray(pass);
        if (retry) {
            new SipTaskThread(this, user, pass).start();
        } else {
            register(0);
        }
    }

    /**
     * Sends a REGISTER; with authorize 1 it answers the last challenge with a digest.
     */
    public synchronized void register(int authorize) {
        String uri = "sip:" + server;
        String user = username.toString();
        String local = sipSocket.getLocalAddress().getHostAddress() + ":" + sipSocket.getLocalPort();
        StringBuilder packet = new StringBuilder()
                .append("REGISTER ").append(uri).append(" SIP/2.0\r\n")
                .append("Via: SIP/2.0/UDP ").append(local).append(";branch=z9hG4bK").append(callId).append(++cseq).append("\r\n")
                .append("From: <sip:").append(user).append('@').append(server).append(">;tag=").append(callId).append("\r\n")
                .append("To: <sip:").append(user).append('@').append(server).append(">\r\n")
                .append("Call-ID: ").append(callId).append('@').append(server).append("\r\n")
                .append("CSeq: ").append(cseq).append(" REGISTER\r\n")
                .append("Contact: <sip:").append(user).append('@').append(local).append(">\r\n")
                .append("Expires: 3600\r\n");
        if (authorize == 1) {
            // The digest is MD5 of HA1:nonce:HA2, where HA1 hashes user:realm:password and HA2
            // hashes REGISTER:uri; the password's text comes from ByteArray.toString.
            String response = md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":" + md5("REGISTER:" + uri));
            packet.append("Authorization: Digest username=\"").append(user).append("\", realm=\"").append(realm)
                    .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri)
                    .append("\", response=\"").append(response).append("\", algorithm=MD5\r\n");
        }
        packet.append("Content-Length: 0\r\n\r\n");
        new SipTaskThread(this, new ByteArray(packet.toString()));
    }

    private static String md5(String text) {
        try {
            return c_2.b(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers of md5 handle nothing.
            throw new IllegalStateException(e);
        }
    }

    public void sendPacket(ByteArray packet, int channel) {
        // The target port is the channel argument, which may differ from the static SIP port.
        sendTo(sipSocket, packet, new InetSocketAddress(server, channel));
    }

    public void sendTo(DatagramSocket socket, ByteArray packet, InetSocketAddress address) {
        try {
            // Only the window from offset to offset plus length is sent; an IOException is logged
            // and not rethrown.
            socket.send(new DatagramPacket(packet.arr, packet.offset, packet.length, address));
        } catch (IOException e) {
            DebugLog.error(new Object[]{e});
        }
    }

    private void receive(DatagramSocket socket, boolean sip) {
        Thread thread = new Thread(() -> {
            // One buffer serves every datagram, since each is handled before the next receive; a
            // longer datagram is cut to 4000 bytes.
            byte[] buffer = new byte[4000];
            while (!socket.isClosed()) {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(datagram);
                } catch (IOException e) {
                    // Any receive failure, including the socket being closed, ends this thread for
                    // good.
                    return;
                }
                if (sip) {
                    onSipPacket(datagram);
                } else {
                    // The SMS datagram's bytes are not read; its arrival alone settles the pending
                    // message.
                    smsHandler.onReply();
                }
            }
        });
        // Daemon threads don't keep the VM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void onSipPacket(DatagramPacket datagram) {
        // A fresh codec for each datagram, so every packet is decoded from the start of the key
        // stream for the SIP port.
        PacketCodec codec = new PacketCodec();
        codec.init(channel);
        codec.update(datagram.getData(), 0, datagram.getLength());
        byte[] plain = new byte[datagram.getLength()];
        // finish returns the decoded byte count, which equals the datagram length, and exactly
        // that many bytes become text.
        String text = new String(plain, 0, codec.finish(plain), StandardCharsets.UTF_8);
        DebugLog.debugText(text);
        // Without MULTILINE, ^ matches only at the start of the text, so only a response status
        // line passes; anything else is dropped.
        Matcher status = Pattern.compile("^SIP/2\\.0 (\\d{3})").matcher(text);
        if (!status.find()) {
            return;
        }
        int code = Integer.parseInt(status.group(1));
        // Example: 401 stores realm and nonce and sends register(1); 100 is ignored; 200 sets
        // registered true; 403 sets it false. A second 401 is answered again with its new nonce.
        if (code == 401) {
            realm = header(text, "realm");
            nonce = header(text, "nonce");
            register(1);
        } else if (code >= 200) {
            registered = code == 200;
            registrationDone = true;
        }
    }

    private static String header(String text, String name) {
        // The first name="..." anywhere in the text wins; if there is no match, the result is an
        // empty string.
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(text);
        return m.find() ? m.group(1) : "";
    }
}
