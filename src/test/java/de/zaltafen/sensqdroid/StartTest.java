package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.LauncherActivity;
import de.zaltafen.sensqdroid.Views.MainActivity;
import studyserver.StudyServer;

/** J1 first start and device registration, J2 home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextActivity() {
        ShadowApplication shadow = shadowOf(app);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartRegistersDeviceThenHomeRegistersDefaultStudy() {
        TestSupport.startServer();
        Robolectric.buildActivity(LauncherActivity.class).create();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(SharedPref.readUserId(app).matches("[0-9a-f]{24}"));
        assertTrue(StudyServer.received("/api/user").get(0).contains("\"clientType\":\"android\""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !StudyPrefs.readStudyIds(app).isEmpty());
        assertEquals("5dd7e60445e2f73f1812ccaf", StudyPrefs.readStudyIds(app).get(0));
        TextView state = main.findViewById(R.id.text_studyState);
        waitUntil(() -> state.getText().toString().equals(app.getString(R.string.text_study_running)));

        // a later start restores the study and goes straight to the home screen (a pending survey
        // notification may open its survey too)
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Robolectric.buildActivity(LauncherActivity.class).create();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(MainActivity.class.getName()));
    }

    @Test
    public void refusedRegistrationStoresNothingAndOpensHome() {
        StudyServer.stop();
        Robolectric.buildActivity(LauncherActivity.class).create();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", SharedPref.readUserId(app));
    }

    @Test
    public void homeShowsNoStudyAndResetClearsSettings() {
        SharedPref.writeStartDate(app, "2020-01-01T10:00:00.000+0000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView state = main.findViewById(R.id.text_studyState);
        assertEquals(app.getString(R.string.text_no_study_running), state.getText().toString());
        View reset = main.findViewById(R.id.resetSharedPref);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        assertEquals(null, SharedPref.readStartDate(app));
    }
}
