/*
 * Tests DialerService's signalling against a single OperatorServer shared by the class, started on
 * free loopback ports before all tests and closed after them. Each test clears the server's lines
 * log, writes settings that point at the server's actual ports, and builds a fresh service.
 * Replies arrive on other threads, so the tests wait by polling with await before asserting. The
 * checks look at both sides: the provider's registered flag or SmsHandler's pendingCount, the
 * lines the server recorded, and the status stored for a number in MainDB's sms table.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;


import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import database.MainDB;
import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class SignallingTest {

    private static OperatorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose free ports; createService reads them back through
        // getLocalPort.
        server = new OperatorServer(0, 0, "alice", "secret");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Writes the settings that the app reads; nothing in the app collects them. */
    public static void writeSettings(Context context, int sipPort, int smsPort, String user, String password, String operatorCode) {
        // commit has written the values by the time it returns, unlike apply, so a service created
        // right afterwards reads them.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server", "127.0.0.1").putInt("sip_port", sipPort).putInt("sms_port", smsPort)
                .putString("username", user).putString("password", password)
                .putString("operator_code", operatorCode).commit();
    }

    /**
     * Only the password varies between tests; operator code 880 reappears as operator=880 in the
     * SMS line expected below.
     */
    private static DialerService createService(String password) {
        writeSettings(RuntimeEnvironment.getApplication(), server.sip.getLocalPort(),
                server.sms.getLocalPort(), "alice", password, "880");
        return Robolectric.buildService(DialerService.class).create().get();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, and returns silently on timeout; the
     * assertion that follows each call reports the failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Gives -1 when no sms row has the number, so a missing row can be told apart from any stored
     * status.
     */
    private static int storedStatus(String number) {
        try (Cursor cursor = MainDB.getInstance(RuntimeEnvironment.getApplication()).helper
                .getReadableDatabase().rawQuery("SELECT status FROM sms WHERE number = ?", new String[]{number})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void startingTheServiceRegistersThroughTheChallenge() throws Exception {
        server.lines.clear();
        DialerService service = createService("secret");
        // Called by hand with a null intent, flags 0 and start id 1, because create() alone does
        // not deliver a start command.
        service.onStartCommand(null, 0, 1);
        await(() -> service.provider.registered);
        assertTrue(service.provider.registered);
        // containsAll ignores order and extra lines; the four lines record a full digest exchange:
        // a plain REGISTER, its 401 challenge, a REGISTER with Authorization, and 200 OK.
        assertTrue(server.lines.containsAll(List.of("SIP received REGISTER", "SIP answered 401 Unauthorized",
                "SIP received REGISTER with Authorization", "SIP answered 200 OK")));
    }

    @Test
    public void registrationRetriesEndOnceRegistered() throws Exception {
        SipTaskThread task = new SipTaskThread(createService("secret").provider, "alice", "secret");
        task.start();
        // Waits at most 10 seconds; a thread still alive after that means the task kept going
        // after registration.
        task.join(10000);
        assertFalse(task.isAlive());
    }

    @Test
    public void aWrongPasswordIsForbidden() throws Exception {
        server.lines.clear();
        DialerService service = createService("wrong");
        // The server computes the expected digest from the password secret, so a response made
        // with wrong must be answered 403.
        service.provider.login("alice", "wrong", false);
        await(() -> server.lines.contains("SIP answered 403 Forbidden"));
        assertTrue(server.lines.contains("SIP answered 403 Forbidden"));
        // Gives the service time to handle the 403 before checking that registered stayed false.
        Thread.sleep(100);
        assertFalse(service.provider.registered);
    }

    @Test
    public void aPacketIsSentRc4Encoded() throws Exception {
        server.lines.clear();
        // start() is never called on this thread, yet the server is expected to log the OPTIONS
        // line, which it can read only after RC4 decoding with the SIP port key.
        new SipTaskThread(createService("secret").provider, new ByteArray("OPTIONS sip:127.0.0.1 SIP/2.0\r\n\r\n"));
        await(() -> server.lines.contains("SIP ignored OPTIONS sip:127.0.0.1 SIP/2.0"));
        assertTrue(server.lines.contains("SIP ignored OPTIONS sip:127.0.0.1 SIP/2.0"));
    }

    @Test
    public void anAnsweredSmsIsStoredAsSent() throws Exception {
        server.lines.clear();
        SmsHandler handler = createService("secret").provider.smsHandler;
        new SipTaskThread(handler, "5551234", "hello").start();
        // A pendingCount of 0 marks the send as settled, whether it was answered or not.
        await(() -> handler.pendingCount == 0);
        assertEquals(0, handler.pendingCount);
        assertTrue(server.lines.contains(
                "SMS received operator=880 username=alice password=secret sender=alice number=5551234 text=hello"));
        // Status 2 is the value expected for an answered message; the unanswered case below
        // expects 1.
        assertEquals(2, storedStatus("5551234"));
    }

    @Test
    public void anUnansweredSmsIsToldAndStoredAfterThreeTries() throws Exception {
        server.lines.clear();
        // With a password that does not match, the server sends no reply at all, so each try goes
        // unanswered.
        SmsHandler handler = createService("wrong").provider.smsHandler;
        SipTaskThread task = new SipTaskThread(handler, "5550000", "hi");
        task.start();
        // join without a timeout waits until every try is done; idling the main looper then runs
        // any toast posted to it.
        task.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly three "SMS not answered" lines mean exactly three attempts.
        assertEquals(3, server.lines.stream().filter("SMS not answered"::equals).count());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SMS could not be sent to 5550000"));
        assertEquals(1, storedStatus("5550000"));
        assertEquals(0, handler.pendingCount);
    }
}
