/*
 * Robolectric tests that run MoreApps' Volley requests against a local server process, which this
 * JVM reaches as its HTTP proxy. Each test picks or writes a tab-separated catalog and starts the
 * server with it. It then launches the screen and idles the main looper until the expected list
 * state appears. Finally it checks the rows, the static progress dialog and, at the end, the
 * Volley threads. MoreApps' arraylist and mProgressDialog are static, so the tests read them
 * straight from the class.
 */
package com.sydetor.navratri.dandiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.sydetor.navratri.dandiya.AlbumListActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs MoreApps against the More Apps stand-in (stubs/moreapps), reached as the http proxy. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;

    private void serve(String catalog) throws Exception {
        int port;
        // Binding port 0 asks the OS for a free port; the socket is closed at once so the server
        // can take that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The JDK's java launcher runs the server's single source file directly, with the port and
        // catalog path as arguments. inheritIO sends its output to the test's console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/moreapps/MoreAppsServer.java", String.valueOf(port), catalog).inheritIO().start();
        // Tries to connect up to 150 times, 200 ms apart (about 30 s), and stops at the first
        // connection, which means the server is listening.
        for (int i = 0; i < 150; i++) {
            try (Socket listening = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        // These properties route this JVM's HTTP connections through the server, whatever host
        // they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopServer() {
        // The proxy settings are cleared so that later tests in the same JVM connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.destroy();
    }

    static ActivityController<MoreApps> launchUntil(BooleanSupplier done) throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MoreApps> moreApps = Robolectric.buildActivity(MoreApps.class, launcher).setup().visible();
        // Polls up to 100 times, 100 ms apart (about 10 s). Idling the main looper runs the
        // responses Volley posts there. The controller is returned even if done never became true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return moreApps;
    }

    static long volleyThreads() {
        // Counts the live threads that are Volley NetworkDispatchers, which shows whether a
        // request queue is still running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void listsTheOtherAppsAndATapOpensTheLink() throws Exception {
        serve("stubs/moreapps/catalog.tsv");
        // The bundled catalog has two entries for the list to show.
        MoreApps moreApps = launchUntil(() -> MoreApps.arraylist.size() == 2).get();
        ListView list = (ListView) moreApps.findViewById(R.id.listview);
        assertEquals(2, list.getChildCount());
        assertEquals("Garba Beats", text(list.getChildAt(0), R.id.app_name));
        assertEquals("Non-stop garba songs", text(list.getChildAt(0), R.id.app_subtitle));
        assertEquals("Diwali Lights", text(list.getChildAt(1), R.id.app_name));
        assertEquals("Rangoli and diya wallpapers", text(list.getChildAt(1), R.id.app_subtitle));
        // The adapter received a non-empty list, so the dialog must be closed.
        assertFalse(MoreApps.mProgressDialog.isShowing());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(moreApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Tapping the first row must start ACTION_VIEW with that entry's link.
        assertEquals(Uri.parse("http://apps.example/garba-beats"), open.getData());
    }

    @Test
    public void anEntryLackingAKeyStopsTheParse() throws Exception {
        File catalog = folder.newFile("catalog.tsv");
        // The middle entry has an empty subtitle column.
        Files.write(catalog.toPath(), ("package\tname\tlink\ticon\tsubtitle\n"
                + "com.example.garba.beats\tGarba Beats\thttp://apps.example/garba-beats\thttp://icons.example/a.png\tSongs\n"
                + "com.example.no.subtitle\tNo Subtitle\thttp://apps.example/none\thttp://icons.example/b.png\t\n"
                + "com.example.diwali.lights\tDiwali Lights\thttp://apps.example/diwali\thttp://icons.example/c.png\tLights\n")
                .getBytes("UTF-8"));
        serve(catalog.getPath());
        launchUntil(() -> !MoreApps.arraylist.isEmpty());
        // Only the entry before the incomplete one is kept; the one after it is never read.
        assertEquals(1, MoreApps.arraylist.size());
        assertEquals("Garba Beats", MoreApps.arraylist.get(0).get(MoreApps.Name));
        // Even though parsing stopped early, the one kept entry closes the dialog.
        assertFalse(MoreApps.mProgressDialog.isShowing());
    }

    @Test
    public void anUnreachableServerEndsTheLoading() throws Exception {
        serve("stubs/moreapps/catalog.tsv");
        // The server is stopped and awaited before launch, so connections to the proxy port fail.
        server.destroy();
        server.waitFor();
        // The failed request must still close the dialog.
        launchUntil(() -> !MoreApps.mProgressDialog.isShowing());
        assertFalse(MoreApps.mProgressDialog.isShowing());
    }

    @Test
    public void aListOfOnlyThisAppEndsTheLoadingAndClosingEndsTheQueue() throws Exception {
        File catalog = folder.newFile("catalog.tsv");
        // The only entry carries this app's own package name.
        Files.write(catalog.toPath(), ("package\tname\tlink\ticon\tsubtitle\n"
                + "com.sydetor.navratri.dandiya\tNavratri Dandiya\thttp://apps.example/d\thttp://icons.example/d.png\tSongs\n")
                .getBytes("UTF-8"));
        serve(catalog.getPath());
        // Threads are counted before launch so that dispatchers from earlier tests do not affect
        // the final check.
        long before = volleyThreads();
        ActivityController<MoreApps> moreApps = launchUntil(() -> !MoreApps.mProgressDialog.isShowing());
        assertFalse(MoreApps.mProgressDialog.isShowing());
        // This app's own entry is not listed, so the list is empty, yet the dialog must still
        // close.
        assertEquals(0, ((ListView) moreApps.get().findViewById(R.id.listview)).getCount());

        moreApps.pause().stop().destroy();
        for (int i = 0; i < 50 && volleyThreads() > before; i++) {
            Thread.sleep(100);
        }
        // Destroying the screen must stop its queue's dispatcher threads, bringing the count back
        // to its starting value within about 5 s.
        assertEquals(before, volleyThreads());
    }
}
