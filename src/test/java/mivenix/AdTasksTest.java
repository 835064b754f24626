/*
 * Robolectric tests for the ad helpers: mapping errors into a parcelable form, running a task on a
 * worker thread, loading a URL with a given user agent, tracking whether the user is present, and
 * reporting an interstitial load failure.
 */
package mivenix;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import admob.AdRequest;
import app.ads.InterstitialLoadTask;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adErrorMapsThrowablesAndSurvivesAParcel() {
        // An IllegalArgumentException maps to code 1 and keeps its message; a plain
        // RuntimeException without a message maps to code 0 with "Internal error.".
        AdErrorParcel invalid = AdErrorParcel.fromThrowable(new IllegalArgumentException("bad unit"));
        assertEquals(1, invalid.code);
        assertEquals("bad unit", invalid.message);
        AdErrorParcel internal = AdErrorParcel.fromThrowable(new RuntimeException());
        assertEquals(0, internal.code);
        assertEquals("Internal error.", internal.message);
        assertEquals("bad unit", invalid.toAdError().message);

        Parcel parcel = Parcel.obtain();
        invalid.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdErrorParcel copy = AdErrorParcel.CREATOR.createFromParcel(parcel);
        assertEquals(1, copy.code);
        assertEquals("bad unit", copy.message);
    }

    @Test
    public void submitRunsOnAWorkerThreadThatTheTaskRecords() throws Exception {
        // A one-element array lets the anonymous task record the thread it ran on.
        Thread[] ran = new Thread[1];
        BaseTask task = new BaseTask() {
            @Override
            public void execute() {
                ran[0] = Thread.currentThread();
            }
        };
        // Waits at most 5 s; Future.get rethrows, wrapped, anything that execute throws.
        task.submit().get(5, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), ran[0]);
        // The private field is read by reflection; it must hold the very thread that ran execute.
        Field thread = BaseTask.class.getDeclaredField("thread");
        thread.setAccessible(true);
        assertSame(ran[0], thread.get(task));
    }

    @Test
    public void webViewLoadTaskLoadsItsUrlWithTheGivenUserAgent() throws Exception {
        String[] agent = new String[1];
        // Port 0 lets the system pick a free port; the handler records the User-Agent header and
        // replies 204 with no body, the -1 length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
            // Waits up to 10 s for the load; the finally block stops the server even when the wait
            // fails.
            new WebViewLoadTask(context, "CleanerTest/1.0", url).submit().get(10, TimeUnit.SECONDS);
        } finally {
            server.stop(0);
        }
        assertEquals("CleanerTest/1.0", agent[0]);
    }

    @Test
    public void screenStateFollowsUnlockAndScreenOff() {
        // The monitor is built before the broadcasts are sent, and each send is followed by idling
        // the main looper so delivery runs before the check.
        ScreenStateMonitor monitor = new ScreenStateMonitor(context);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitor.isUserPresent());
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.isUserPresent());
    }

    @Test
    public void interstitialLoadAsksTheAdServiceAndReportsItsFailure() throws Exception {
        int[] failedWith = {-1};
        InterstitialLoadTask task = new InterstitialLoadTask(context, "unit-1", new AdRequest(),
                (code, message) -> failedWith[0] = code);
        task.run();
        assertEquals(3, failedWith[0]);

        // Run on a separate thread, the same task logs under the "Ads" tag an
        // IllegalStateException whose message names the interstitial load call.
        Thread worker = new Thread(task);
        worker.start();
        worker.join();
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log ->
                log.msg.contains("InterstitialAd.load") && log.throwable instanceof IllegalStateException));
    }
}
