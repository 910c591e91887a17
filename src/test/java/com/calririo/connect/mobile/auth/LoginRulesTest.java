/*
 * Pins the app's authentication and bootstrap rules using answers from a JDK HttpServer on the
 * loopback interface, rebuilt for each answer. authenticate wires both callbacks into one string,
 * so a single comparison covers success, status and realms. The receiver test feeds status codes
 * straight to onReceive.
 */
package com.calririo.connect.mobile.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.calririo.connect.mobile.Device;
import com.calririo.connect.mobile.uep.AbstractBootstrapReceiver;
import com.calririo.connect.mobile.uep.BootstrapService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;

/**
 * The rules the log-in rests on, against a server that gives one fixed answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts a server that answers every request with that code and, if given, that header. */
    private String answering(int code, String header, String value) throws Exception {
        // Each answering call replaces the previous server, and the field keeps only the latest
        // one for the teardown.
        stopServer();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (header != null) {
                exchange.getResponseHeaders().set(header, value);
            }
            // A length of -1 sends no body, so each answer is just the code plus the optional
            // header.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Returns what the authentication reported for that answer, in the order it was reported.
     */
    private String authenticate(int code, String header, String value) throws Exception {
        StringBuilder events = new StringBuilder();
        BasicAuthentication authentication = new BasicAuthentication(
                new URL(answering(code, header, value)), null, "alice", "secret");
        authentication.on((BasicAuthentication.AuthenticationSuccess) (token, userId) -> events.append("success"));
        authentication.on((BasicAuthentication.AuthenticationFailure) (status, realms) ->
                events.append(status).append(realms == null ? "" : " " + String.join(";", realms)));
        authentication.authenticate();
        return events.toString();
    }

    @Test
    public void basicAuthenticationReportsEachAnswer() throws Exception {
        // A 200 with no cookie and no body is reported as 500. So is a 403 without a "realms"
        // list, whether the header is missing or names a single realm. A 503 passes through as
        // itself.
        assertEquals("500", authenticate(200, null, null));
        assertEquals("403 a;b", authenticate(403, "WWW-Authenticate", "Basic realms=\"a;b\""));
        assertEquals("500", authenticate(403, null, null));
        assertEquals("500", authenticate(403, "WWW-Authenticate", "Basic realm=\"uep\""));
        assertEquals("503", authenticate(503, null, null));
    }

    @Test
    public void theAuthenticationReceiverDispatchesOnStatus() {
        StringBuilder calls = new StringBuilder();
        AbstractAuthenticationReceiver receiver = new AbstractAuthenticationReceiver() {
            public void onAuthenticationProcessing(Context context, Intent intent) { calls.append("processing "); }
            public void onAuthenticationError(Context context, Intent intent) { calls.append("error "); }
            public void onAuthenticationFailure(Context context, Intent intent) { calls.append("failure "); }
            public void onAuthenticationPending(Context context, Intent intent, String[] realms) { calls.append("pending ").append(realms[0]).append(' '); }
            public void onAuthenticationSuccess(Context context, Intent intent, String userId) { calls.append("success ").append(userId).append(' '); }
        };
        // Traced in order: 102 gives processing, 200 success with 101, 401 failure, 403 pending
        // with "sales" and 400 error; the intent with no status then gives error too.
        for (int status : new int[] {102, 200, 401, 403, 400}) {
            receiver.onReceive(context, new Intent().putExtra("status", status)
                    .putExtra("user_id", "101").putExtra("realms", new String[] {"sales"}));
        }
        receiver.onReceive(context, new Intent());

        assertEquals("processing success 101 failure pending sales error error ", calls.toString());
    }

    @Test
    public void aBootstrapTheUepRefusesFails() throws Exception {
        // The stale token and the server's 401 must end in a failed bootstrap with no gateway in
        // the broadcast.
        Intent intent = new Intent().putExtra("uep", answering(401, null, null))
                .putExtra("user_id", "101").putExtra("authtoken", "stale");
        Robolectric.buildIntentService(BootstrapService.class, intent).create().handleIntent();

        Intent result = Device.broadcast(AbstractBootstrapReceiver.RECEIVER_ACTION);
        assertFalse(result.getBooleanExtra("status", true));
        assertNull(result.getStringExtra("gateway"));
    }
}
