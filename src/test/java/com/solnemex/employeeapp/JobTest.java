/*
 * Base for Robolectric tests that drive the app against a local HTTP StubServer. A static block
 * picks a free port once per JVM and publishes its URL as the employeeapp.server property. Each
 * test then starts the server on that port, unless stub.external is set, and stops it afterwards.
 * Helpers seed a logged-in session, pump the main looper until a condition or toast appears, swap
 * in a fixed-reply server, and open the screen a grid tile starts.
 */
package com.solnemex.employeeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.solnemex.employeeapp.utils.Config;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

/** Starts the server stand-in on 127.0.0.1 for each test; the app's Config points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static final String SERVER = "employeeapp.server";

    static {
        // Turns off HttpURLConnection connection reuse, so each request opens a new connection to
        // whichever server listens on the port at that moment.
        System.setProperty("http.keepAlive", "false");
        if (System.getProperty(SERVER) == null) {
            // Port 0 lets the OS choose a free port. The socket closes at once so the server can
            // bind that port later. A value already set from outside is kept.
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(SERVER, "http://127.0.0.1:" + s.getLocalPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected StubServer server;

    @Before public void startServer() {
        // With -Dstub.external=true no server starts here, and the tests talk to one already
        // running at the configured address.
        if (!Boolean.getBoolean("stub.external")) server = StubServer.start(URI.create(System.getProperty(SERVER)).getPort());
    }

    @After public void stopServer() {
        if (server != null) server.stop();
        // Also stops the fixed-reply server, if serverAnswers started one; stop(0) closes without
        // waiting for open exchanges.
        if (fixed != null) fixed.stop(0);
    }

    private HttpServer fixed;

    /** From now on every request gets this status and body in place of the stand-in's reply (a failing server). */
    protected void serverAnswers(int code, String body) {
        // Frees the port first, because the fixed server binds the same one; nulling server keeps
        // stopServer from stopping it again.
        stopServer();
        server = null;
        try {
            fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty(SERVER)).getPort()), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Every path under / gets the same code and body, sent with its exact byte length.
        fixed.createContext("/", ex -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        fixed.start();
    }

    /** The session that a log-in stores (the seeded accounts of stubs/server/seed.json). */
    protected static void session(String empId, String name, String email, String deptId, String loginType) {
        // commit() writes synchronously, so the session is stored before the activity under test
        // reads it.
        prefs().edit().putString(Config.EMP_ID, empId).putString(Config.EMP_NAME, name).putString(Config.EMP_EMAIL, email)
                .putString(Config.EMP_NUMBER, "9876543210").putString(Config.DEPT_ID, deptId).putString(Config.CLIENT_ID, "1")
                .putString(Config.login_type, loginType).putBoolean(Config.LOGGEDIN_SHARED_PREF, true).commit();
    }

    /**
     * The employee session stores login_type "0", and admin() stores "1".
     */
    protected static void employee() { session("E001", "Evan Employee", "employee@example.com", "2", "0"); }

    protected static void admin() { session("A001", "Asha Admin", "admin@example.com", "1", "1"); }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (replies arrive on it), for at most 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 1000 rounds, each an idle plus a 10 ms sleep, bound the wait at about 10 s. Replies come
        // from other threads, and the sleep gives them time to post to the main looper.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /** Taps a tile of a grid screen (home or the admin grid) and opens the screen it starts, which must be the one given. */
    protected static <T extends Activity> T openTile(Activity grid, int tile, Class<T> screen) {
        GridView tiles = grid.findViewById(R.id.gridViewData);
        // getView(tile, null, tiles) builds the tile view that the grid's click listener receives;
        // tile also serves as both position and id.
        tiles.performItemClick(tiles.getAdapter().getView(tile, null, tiles), tile, tile);
        Intent i = next(grid);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // Builds the started screen from the captured intent and takes it through create, start
        // and resume.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * A null view counts as not shown.
     */
    protected static boolean shown(View v) { return v != null && v.getVisibility() == View.VISIBLE; }
}
