/*
 * Runs two UDP listeners on the loopback address, each on its own daemon thread. One decodes RC4
 * packets and answers REGISTER with a digest challenge, then 200 OK or 403 Forbidden. The other
 * parses tagged SMS fields and replies only when the username matches and any password given
 * matches. Every step is logged to lines.
 */
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the operator's servers, which can't be had: a SIP registrar and an SMS gateway on
 * 127.0.0.1 for one account. SIP packets are RC4 coded with the SIP port as key. Run it as
 * {@code java stubs/OperatorServer.java SIP_PORT SMS_PORT USER PASSWORD}, or start it from a test
 * (port 0 picks a free one). It prints, and keeps in {@link #lines}, what it received and answered.
 */
public final class OperatorServer {

    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final DatagramSocket sip;
    public final DatagramSocket sms;
    private final String user;
    private final String password;
    private final Set<String> nonces = Collections.synchronizedSet(new HashSet<>());

    public OperatorServer(int sipPort, int smsPort, String user, String password) throws Exception {
        sip = new DatagramSocket(sipPort, InetAddress.getLoopbackAddress());
        sms = new DatagramSocket(smsPort, InetAddress.getLoopbackAddress());
        this.user = user;
        this.password = password;
        serve(sip, true);
        serve(sms, false);
    }

    public static void main(String[] args) throws Exception {
        new OperatorServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        Thread.sleep(Long.MAX_VALUE);
    }

    private void print(String line) {
        System.out.println("OperatorServer: " + line);
        lines.add(line);
    }

    private void serve(DatagramSocket socket, boolean isSip) {
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(new byte[4000], 4000);
                    socket.receive(in);
                    byte[] data = java.util.Arrays.copyOf(in.getData(), in.getLength());
                    byte[] answer = isSip ? sip(data) : sms(data);
                    if (answer != null) {
                        socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                    }
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        print("error " + e);
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** RC4 with the SIP port's four big-endian bytes as key; twice over is the same key schedule. */
    private byte[] rc4(byte[] data) throws Exception {
        int p = sip.getLocalPort();
        byte[] key = {(byte) (p >> 24), (byte) (p >> 16), (byte) (p >> 8), (byte) p};
        byte[] twice = {key[0], key[1], key[2], key[3], key[0], key[1], key[2], key[3]};
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(twice, "ARCFOUR"));
        return cipher.doFinal(data);
    }

    private static String md5(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String param(String text, String name) {
        Matcher m = Pattern.compile("[ ,]" + name + "=\"([^\"]*)\"").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private byte[] sip(byte[] data) throws Exception {
        String request = new String(rc4(data), StandardCharsets.UTF_8);
        if (!request.startsWith("REGISTER ")) {
            print("SIP ignored " + request.split("\r\n")[0]);
            return null;
        }
        boolean authorized = request.contains("\r\nAuthorization: Digest ");
        print("SIP received REGISTER" + (authorized ? " with Authorization" : ""));
        String status;
        String extra = "";
        if (!authorized) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            nonces.add(nonce);
            status = "401 Unauthorized";
            extra = "WWW-Authenticate: Digest realm=\"operator\", nonce=\"" + nonce + "\", algorithm=MD5\r\n";
        } else {
            String nonce = param(request, "nonce");
            String expected = md5(md5(user + ":operator:" + password) + ":" + nonce + ":"
                    + md5("REGISTER:" + param(request, "uri")));
            boolean ok = param(request, "username").equals(user) && nonces.remove(nonce)
                    && param(request, "response").equals(expected);
            status = ok ? "200 OK" : "403 Forbidden";
        }
        StringBuilder answer = new StringBuilder("SIP/2.0 ").append(status).append("\r\n");
        for (String line : request.split("\r\n")) {
            if (line.matches("(?i)(Via|From|To|Call-ID|CSeq): .*")) {
                answer.append(line).append("\r\n");
            }
        }
        answer.append(extra).append("Content-Length: 0\r\n\r\n");
        print("SIP answered " + status);
        return rc4(answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Header 1, 1, body length; then fields of tag 1, type, two length bytes, value. */
    private byte[] sms(byte[] data) {
        String[] names = {"", "", "number", "text", "operator", "username", "sender", "password"};
        String[] fields = new String[names.length];
        StringBuilder seen = new StringBuilder("SMS received");
        for (int i = 4; i + 4 <= data.length; ) {
            int type = data[i + 1];
            int length = (data[i + 2] & 0xFF) << 8 | data[i + 3] & 0xFF;
            String value = new String(data, i + 4, length, StandardCharsets.UTF_8);
            fields[type] = value;
            seen.append(' ').append(names[type]).append('=').append(value);
            i += 4 + length;
        }
        print(seen.toString());
        if (!user.equals(fields[5]) || fields[7] != null && !password.equals(fields[7])) {
            print("SMS not answered");
            return null;
        }
        print("SMS answered");
        return new byte[]{1, 1, 0, 0};
    }

    public void close() {
        sip.close();
        sms.close();
    }
}
