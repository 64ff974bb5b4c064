/*
 * Robolectric tests drive the launcher and home screens against the stub study server that
 * TestSupport starts, then check what the app stores and which screens it opens. Every check of
 * started screens reads the queue of started intents held by the shared application shadow.
 * nextActivity waits for the first intent aimed at an app component, and started() drains the
 * whole queue, so a test empties the queue before any step whose launches it wants to inspect. The
 * tests cover a first start followed by the home screen registering a study, a stopped server, a
 * reset of stored settings, and the permission flow.
 */
package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.LauncherActivity;
import de.zaltafen.sensqdroid.Views.MainActivity;
import studyserver.StudyServer;

/** J1 first start and device registration, J2 home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application of the current test; its shadow holds the queue of started
     * intents that both helpers pop from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each poll pops one intent, so intents without a component are consumed and dropped until one
     * naming an app class turns up; that one is returned and later intents stay queued.
     */
    private Intent nextActivity() {
        ShadowApplication shadow = shadowOf(app);
        // One-element array because the lambda can only capture effectively final locals, yet it
        // has to hand the found intent back out.
        Intent[] next = new Intent[1];
        // the system's permission screen (no component here) may come first
        waitUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** The screens started so far, latest first: the app's by class, others by action. */
    private List<String> started() {
        List<String> started = new ArrayList<>();
        // Each call pops one intent, so the loop ends with the queue empty and a second call right
        // after would return an empty list.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as a system settings screen, are recorded by their
            // action, e.g. the notification listener settings action in the permission test.
            started.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void firstStartRegistersDeviceThenHomeRegistersDefaultStudy() {
        // The server is started before the launcher runs because the registration body it receives
        // is read back three lines below.
        TestSupport.startServer();
        Robolectric.buildActivity(LauncherActivity.class).create();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The stored user id must be exactly 24 lowercase hex digits.
        assertTrue(SharedPref.readUserId(app).matches("[0-9a-f]{24}"));
        // The first body the server received on /api/user must mark the client as android.
        assertTrue(StudyServer.received("/api/user").get(0).contains("\"clientType\":\"android\""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen registers the study in the background, so the test polls until the id
        // list is filled before reading its first entry.
        waitUntil(() -> !StudyPrefs.readStudyIds(app).isEmpty());
        assertEquals("5dd7e60445e2f73f1812ccaf", StudyPrefs.readStudyIds(app).get(0));
        TextView state = main.findViewById(R.id.text_studyState);
        // The state text also changes asynchronously and is polled until it reads as running.
        waitUntil(() -> state.getText().toString().equals(app.getString(R.string.text_study_running)));

        // a later start restores the study and goes straight to the home screen (a pending survey
        // notification may open its survey too)
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The queue was drained just before this, so started() sees only what this second launch
        // opens; contains rather than equals allows a pending survey screen to appear as well.
        Robolectric.buildActivity(LauncherActivity.class).create();
        assertTrue(started().contains(MainActivity.class.getName()));
    }

    @Test
    public void refusedRegistrationStoresNothingAndOpensHome() {
        // With the server stopped the registration cannot succeed, yet the launcher must still
        // reach the home screen and leave the stored user id empty.
        StudyServer.stop();
        Robolectric.buildActivity(LauncherActivity.class).create();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", SharedPref.readUserId(app));
    }

    @Test
    public void homeShowsNoStudyAndResetClearsSettings() {
        // A stored start date gives the reset something to clear; after the click it must read
        // back as null.
        SharedPref.writeStartDate(app, "2020-01-01T10:00:00.000+0000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView state = main.findViewById(R.id.text_studyState);
        // No study was stored in this test, so the home screen must show the not-running text.
        assertEquals(app.getString(R.string.text_no_study_running), state.getText().toString());
        View reset = main.findViewById(R.id.resetSharedPref);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        assertEquals(null, SharedPref.readStartDate(app));
    }

    @Test
    public void missingPermissionsAreAskedForThenNotificationAccess() {
        // With a user id already stored, the launcher is expected to request permissions,
        // READ_CALENDAR among them.
        SharedPref.saveUserId("user", app);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_CALENDAR));
        // Clears launches made so far so that started() below sees only what follows the
        // permission answer.
        shadowOf(app).clearNextStartedActivities();
        // A fresh int array is all zeros, and PERMISSION_GRANTED is 0, so every requested
        // permission is answered as granted.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog posts work to the main looper; idling it runs that work, after
        // which the notification listener settings and then the home screen must have been
        // started.
        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", MainActivity.class.getName()), started());
    }
}
