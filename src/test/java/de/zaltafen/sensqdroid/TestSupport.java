package de.zaltafen.sensqdroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import studyserver.StudyServer;

/** What the tests share: the study server stand-in and waiting for the app's background tasks. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        try {
            StudyServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app reads the phone's clock. Tests whose rules depend on the hour run in a zone where it
     * is now about 14:00, so that they do not depend on when they run.
     */
    public static void useAfternoonTimeZone() {
        long utcMin = System.currentTimeMillis() / 60000 % 1440;
        long offset = ((840 - utcMin) % 1440 + 1440) % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "Test"));
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks work on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
