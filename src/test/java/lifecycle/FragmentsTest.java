/*
 * Robolectric tests for several small classes: a composite lifecycle observer, the no-op HTTP/2
 * stream handler and its reset exception, a Writer that sends lines to the Android log, and two
 * Parcelables read back through their creators.
 */
package lifecycle;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import app.lockdata.LabeledCountParcel;
import app.lockdata.StringPairParcel;
import app.log.LogWriter;
import buffer.BufferedSource;
import http2.ErrorCode;
import http2.StreamHandler;
import http2.StreamResetException;
import observer.LifecycleObserver;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    /**
     * Each recorder appends "<name> <event>" to a list shared by all recorders in a test, so the
     * order of calls across observers can be checked in one list.
     */
    static class Recorder implements LifecycleObserver<Object> {
        final List<String> events;
        final String name;
        Recorder(String name, List<String> events) { this.name = name; this.events = events; }
        public void start() { events.add(name + " start"); }
        public void stop() { events.add(name + " stop"); }
        public void onDestroy() { events.add(name + " destroy"); }
    }

    @Test
    public void compositeObserverReachesTheObserversAddedAndHoldsThemWeakly() throws Exception {
        List<String> events = new ArrayList<>();
        CompositeObserver composite = new CompositeObserver();
        Recorder kept = new Recorder("kept", events);
        Recorder removed = new Recorder("removed", events);
        composite.addObserver(kept);
        composite.addObserver(removed);
        composite.removeObserver(removed);
        composite.start();
        composite.stop();
        composite.onDestroy();
        // The removed observer gets none of the three calls, so only the kept recorder's lines
        // appear, in call order.
        assertEquals(List.of("kept start", "kept stop", "kept destroy"), events);

        // Nothing but the composite refers to the new recorder; System.gc is only a hint, so the
        // loop retries up to 20 times, 50 ms apart, and stops early once only one observer
        // remains.
        composite.addObserver(new Recorder("dropped", events));
        for (int i = 0; i < 20 && composite.getObservers().size() > 1; i++) {
            System.gc();
            Thread.sleep(50);
        }
        // Only the kept recorder is left, which shows the composite holds its observers weakly.
        assertEquals(List.of(kept), composite.getObservers());
    }

    @Test
    public void noOpHandlerSkipsTheDataAndResetCarriesItsCode() {
        // The stream holds 10 bytes; onData with length 4 returns true and consumes 4 of them,
        // leaving 6.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[10]);
        assertTrue(StreamHandler.NO_OP.onData(1, new BufferedSource(in), 4, false));
        assertEquals(6, in.available());
        assertTrue(StreamHandler.NO_OP.onHeaders(1, new ArrayList<>()));

        StreamResetException reset = new StreamResetException(ErrorCode.CANCEL);
        assertEquals(ErrorCode.CANCEL, reset.errorCode);
        // The message is "stream was reset: " followed by the error code's name.
        assertEquals("stream was reset: CANCEL", reset.getMessage());
    }

    @Test
    public void logWriterLogsEachLineOnceAndTheRestOnFlush() {
        LogWriter writer = new LogWriter("W");
        // Writing "one\ntwo" logs the complete line "one" at once and keeps "two" until flush, so
        // there is one entry before flush and two after; close adds none.
        writer.write("one\ntwo".toCharArray(), 0, 7);
        assertEquals(1, ShadowLog.getLogsForTag("W").size());
        assertEquals("one", ShadowLog.getLogsForTag("W").get(0).msg);
        writer.flush();
        writer.close();
        assertEquals(2, ShadowLog.getLogsForTag("W").size());
        assertEquals("two", ShadowLog.getLogsForTag("W").get(1).msg);
    }

    /**
     * The position is rewound to 0 after writing, so the creator reads from the start of the
     * parcel.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void lockParcelsReadBackThroughTheirCreators() {
        LabeledCountParcel count = LabeledCountParcel.CREATOR.createFromParcel(written(new LabeledCountParcel("apps", 12)));
        assertEquals("apps", count.getLabel());
        assertEquals(12, count.getCount());

        StringPairParcel pair = new StringPairParcel("first", "second");
        StringPairParcel copy = StringPairParcel.CREATOR.createFromParcel(written(pair));
        // The original and the copy are written again and their bytes compared; equal bytes show
        // that both fields survived the round trip.
        assertArrayEquals(written(pair).marshall(), written(copy).marshall());
    }
}
