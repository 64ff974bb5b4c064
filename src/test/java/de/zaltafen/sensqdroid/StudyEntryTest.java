/*
 * Drives the study-entry screens under Robolectric against a local study server. It covers the
 * navigation's three fragments, the public list and its description screen, and joining by typed
 * link or scanned code. It also covers the registration task's prompt and failure dialogs, the
 * onboarding screen registration opens next, and leaving a study. Each test starts from the
 * launcher built in openApp, builds NavigationActivity or another screen, clicks, drains the main
 * looper with idle, and checks toasts, dialogs, started or stopped components and the ids
 * StudyPrefs stores. Background work is awaited with waitUntil on a condition the test can
 * observe.
 */
package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Logic.Controller;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.ForegroundService;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.DescriptionActivity;
import de.zaltafen.sensqdroid.Views.InformedConsentActivity;
import de.zaltafen.sensqdroid.Views.LauncherActivity;
import de.zaltafen.sensqdroid.Views.LocationSettingsGeofence;
import de.zaltafen.sensqdroid.Views.NavigationActivity;
import de.zaltafen.sensqdroid.Views.PrivateStudyFragment;
import de.zaltafen.sensqdroid.Views.PublicStudyFragment;
import de.zaltafen.sensqdroid.Views.RunningStudyFragment;
import de.zaltafen.sensqdroid.Views.ScannedQRcodeActivity;
import de.zaltafen.sensqdroid.Views.StudyDateSettingsActivity;
import de.zaltafen.sensqdroid.Views.StudyTimeSettingsActivity;
import studyserver.StudyServer;

/** J3 study browser, J4 public studies, J5 link, J6 QR code, J7 registration, J21 leaving. */
@RunWith(RobolectricTestRunner.class)
public class StudyEntryTest {

    /**
     * Id of the study shown as "Everyday Moments"; study() reads its stub file under
     * stubs/server/studies by this id.
     */
    private static final String EVERYDAY = "5dd7e60445e2f73f1812ccaf";
    /**
     * Id of the study named "Campus Life"; j7 serves several altered copies of its stub under
     * other ids.
     */
    private static final String CAMPUS = "5e2a9c1b7f3d4a0012ab34cd";
    /**
     * Prefix of a study link the app accepts; appending an id gives the address that
     * RegisterStudyTask is given with TYPE_URL.
     */
    private static final String LINK = "https://study-server.example:3001/api/study/";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The app starts at its launcher, which also sets the context the Model reads. */
    @Before
    public void openApp() {
        // Started before any screen is built so the public list and registrations can reach it;
        // tests that need it gone call StudyServer.stop afterwards.
        TestSupport.startServer();
        SharedPref.saveUserId("user", app);
        Robolectric.buildActivity(LauncherActivity.class).create();
        // The launcher's own onward start is discarded, so getNextStartedActivity only sees
        // screens the test itself triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * setup runs create, start, resume and visible, so the first fragment is attached and begins
     * loading the public list.
     */
    private FragmentActivity navigation() {
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper, which fragment transactions, dialog button
     * handlers and posted callbacks need before their effects can be checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a fragment swapped in by a click is committed before main_content is looked
     * up.
     */
    private Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Waits until the most recent dialog exists and is showing, since the registration task and
     * click handlers raise it from later work.
     */
    private AlertDialog dialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so the button's handler, and whatever it posts, has run before the
     * caller checks.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Runs the registration as its callers do and returns what it reported (null: it asked first). */
    private List<Boolean> register(Activity context, String type, String value) {
        // The list tells three outcomes apart: [true] registered, [false] declined or failed, and
        // empty while a dialog waits for an answer.
        List<Boolean> result = new ArrayList<>();
        // The callback is result::add, so each report the task makes lands in the list in order.
        new RegisterStudyTask(result::add, context).execute(type, value);
        // Returns as soon as a report arrives or any dialog exists; an earlier dialog also counts,
        // so callers registering again first clear it with ShadowAlertDialog.reset.
        waitUntil(() -> !result.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return result;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void j3_navigationSwitchesBetweenTheThreeScreens() {
        // The public list is shown first; each nav item swaps the fragment in main_content,
        // checked after shown idles the transaction.
        FragmentActivity nav = navigation();
        assertTrue(shown(nav) instanceof PublicStudyFragment);
        nav.findViewById(R.id.nav_private).performClick();
        assertTrue(shown(nav) instanceof PrivateStudyFragment);
        nav.findViewById(R.id.nav_running).performClick();
        assertTrue(shown(nav) instanceof RunningStudyFragment);
        // without a running study there is nothing to stop
        assertEquals(app.getString(R.string.text_no_study_running), text(nav, R.id.txtStatus));
        assertEquals(View.GONE, nav.findViewById(R.id.buttonStop).getVisibility());
        nav.findViewById(R.id.nav_public).performClick();
        assertTrue(shown(nav) instanceof PublicStudyFragment);
    }

    @Test
    public void j4_publicListOpensDescriptionWhichJoinsTheStudy() {
        FragmentActivity nav = navigation();
        ListView list = nav.findViewById(R.id.list_view);
        // Waits for the adapter's data and for laid-out rows, because the search below uses
        // getChildAt, which sees only row views the ListView has created.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 && list.getChildCount() >= 2);
        View row = null;
        // The row is found by its title, not its position, so the order the server lists studies
        // in does not matter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.list_item_text)).getText().toString().equals("Everyday Moments")) {
                row = child;
            }
        }
        assertTrue(((TextView) row.findViewById(R.id.list_item_description)).getText().toString().startsWith("How your surroundings"));
        assertEquals(View.GONE, nav.findViewById(R.id.emptyTextView).getVisibility());

        row.performClick();
        // The row click starts DescriptionActivity; that intent is used to build the screen so it
        // reads the same extras.
        Intent description = shadowOf(app).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), description.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(DescriptionActivity.class, description).setup().get();
        assertEquals("Everyday Moments", text(details, R.id.txtName));
        // The stored ids are checked only after the description finishes, which the test takes as
        // the end of joining.
        details.findViewById(R.id.btnJoin).performClick();
        waitUntil(details::isFinishing);
        assertEquals(Arrays.asList(EVERYDAY), StudyPrefs.readStudyIds(app));
    }

    @Test
    public void publicListWithoutServerSaysNoStudies() {
        // Stopped before the navigation is built, so the first load of the public list fails and
        // the empty-text view must appear with its message.
        StudyServer.stop();
        FragmentActivity nav = navigation();
        TextView empty = nav.findViewById(R.id.emptyTextView);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No public studies available.", empty.getText().toString());
    }

    @Test
    public void j5_privateLinkRegistersAndShowsRunningStudy() {
        FragmentActivity nav = navigation();
        nav.findViewById(R.id.nav_private).performClick();
        // Idles so the private fragment's views exist before txtLink is looked up.
        shown(nav);
        EditText link = nav.findViewById(R.id.txtLink);
        link.setText(LINK + EVERYDAY);
        nav.findViewById(R.id.btnRegister).performClick();
        // Registering by link switches the navigation to the running-study screen; the wait covers
        // the download and the registration task.
        waitUntil(() -> shown(nav) instanceof RunningStudyFragment);
        assertEquals(app.getString(R.string.toast_study_started), ShadowToast.getTextOfLatestToast());
        assertEquals("Everyday Moments", text(nav, R.id.txtStudyName));
        assertEquals(Arrays.asList(EVERYDAY), StudyPrefs.readStudyIds(app));
    }

    @Test
    public void privateLinkIgnoresEmptyTextAndRefusesForeignLinks() {
        FragmentActivity nav = navigation();
        nav.findViewById(R.id.nav_private).performClick();
        shown(nav);
        // With the field empty the button gives no toast at all.
        nav.findViewById(R.id.btnRegister).performClick();
        assertNull(ShadowToast.getLatestToast());
        ((EditText) nav.findViewById(R.id.txtLink)).setText("https://elsewhere.example/api/study/" + EVERYDAY);
        nav.findViewById(R.id.btnRegister).performClick();
        // A link on another host is refused with a toast, the private screen stays and no study is
        // stored.
        assertEquals("Link not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(nav) instanceof PrivateStudyFragment);
        assertTrue(StudyPrefs.readStudyIds(app).isEmpty());
    }

    @Test
    public void j6_scannerClosesWithoutCameraAndScansOnAfterAFailedCode() {
        // The camera permission is not granted yet, so building the scanner requests CAMERA;
        // answering DENIED toasts and finishes it.
        ScannedQRcodeActivity denied = Robolectric.buildActivity(ScannedQRcodeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Sorry!!!, you can't use this app without granting permission", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        // a request that was interrupted answers with no result at all
        ScannedQRcodeActivity interrupted = Robolectric.buildActivity(ScannedQRcodeActivity.class).setup().get();
        interrupted.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());

        // With the permission granted the scanner runs, and frames go straight to the last built
        // detector: null first, then an id the server does not know, which fails registration and
        // raises a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = Robolectric.buildActivity(ScannedQRcodeActivity.class).setup().get();
        BarcodeDetector.getLastBuilt().receiveFrame(null);
        BarcodeDetector.getLastBuilt().receiveFrame(LINK + "unknown");
        // Declining that dialog toasts and leaves the scanner open, so the later valid frame can
        // still register and finish it.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("QR-Code not valid", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        BarcodeDetector.getLastBuilt().receiveFrame(LINK + EVERYDAY);
        waitUntil(scanner::isFinishing);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(EVERYDAY), StudyPrefs.readStudyIds(app));
    }

    private JsonObject study(String id) throws Exception {
        // Reads the server's stub file for the id, so a test can alter the study and serve the
        // variant under a new id.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/studies", id + ".json")), "UTF-8")).getAsJsonObject();
    }

    /** Registers the study (served under the given id) and returns the screen the app opens next, or null. */
    private Intent nextScreen(Activity context, JsonObject study, String id) {
        // The id is overwritten so each variant is served and stored as its own study.
        study.addProperty("_id", id);
        StudyServer.putStudy(study.toString());
        // Prefs are reset so the task does not meet an already stored study and ask first, and the
        // stored ids hold only this one.
        StudyPrefs.reset(app);
        assertEquals(Arrays.asList(true), register(context, RegisterStudyTask.TYPE_URL, LINK + id));
        assertEquals(Arrays.asList(id), StudyPrefs.readStudyIds(app));
        // Null when registration opened no further screen, as for the everyday study.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void j7_registrationOpensTheNextOnboardingScreen() throws Exception {
        Activity context = navigation();
        JsonObject campus = study(CAMPUS);
        // With consent off and all triggers present, geofence settings come first; without the
        // first two triggers the time window comes next; with userSetsTimeRestriction false as
        // well, only the start date remains.
        campus.addProperty("enableInformedConsent", false);
        assertEquals(LocationSettingsGeofence.class.getName(), screen(nextScreen(context, campus, "campus-geofence")));
        JsonArray triggers = campus.getAsJsonArray("triggers");
        // Index 1 is removed before index 0, so the second removal still hits the first of the
        // original triggers.
        triggers.remove(1);
        triggers.remove(0);
        assertEquals(StudyTimeSettingsActivity.class.getName(), screen(nextScreen(context, campus, "campus-window")));
        campus.addProperty("userSetsTimeRestriction", false);
        assertEquals(StudyDateSettingsActivity.class.getName(), screen(nextScreen(context, campus, "campus-date")));

        // joined after other studies in this process, the study gets its own sensors: its fence is monitored
        GeofencingClient.getMonitored().clear();
        Intent consent = nextScreen(context, study(CAMPUS), CAMPUS);
        // Idled so the sensors set up after this registration have registered the Campus fence
        // before it is checked.
        idle();
        assertTrue(GeofencingClient.getMonitored().containsKey("Campus"));
        assertEquals(InformedConsentActivity.class.getName(), screen(consent));
        assertEquals(CAMPUS, consent.getStringExtra(RegisterStudyTask.TYPE_STUDY_ID));
        // Registration also sets the static study duration, 14 days for this study; j21 checks it
        // returns to 0 after leaving.
        assertEquals(14, Configuration.STUDY_DURATION_DAYS);
        assertEquals("Campus Life", StudyPrefs.readStudyById(app, CAMPUS).getName());

        // nothing for the participant to set: the study runs at once from today
        assertNull(nextScreen(context, study(EVERYDAY), EVERYDAY));
        List<String> controllers = new ArrayList<>();
        // Controllers are collected by identifier so the assertion message lists them all if
        // atStart is missing.
        for (Controller controller : Model.getInstance().getListOfControllers()) {
            controllers.add(controller.getIdentifier());
        }
        assertTrue(controllers.toString(), controllers.contains("atStart"));
        assertNotNull(SharedPref.readStartDate(app));
    }

    @Test
    public void storedStudyAsksFirstNoKeepsItYesReplacesIt() throws Exception {
        Activity context = navigation();
        // Stores EVERYDAY first; a copy under the id "other" with a new name is then served.
        assertEquals(Arrays.asList(true), register(context, RegisterStudyTask.TYPE_URL, LINK + EVERYDAY));
        JsonObject other = study(EVERYDAY);
        other.addProperty("_id", "other");
        other.addProperty("name", "Other Moments");
        StudyServer.putStudy(other.toString());

        // With a study stored the task asks first, so register returns with the list still empty
        // and the dialog up.
        List<Boolean> result = register(context, RegisterStudyTask.TYPE_URL, LINK + "other");
        AlertDialog asked = dialog();
        assertEquals(app.getString(R.string.text_study_running_detail), shadowOf(asked).getMessage().toString());
        // Declining reports false and keeps the stored study.
        click(asked, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(false), result);
        assertEquals(Arrays.asList(EVERYDAY), StudyPrefs.readStudyIds(app));

        // Cleared so register waits for the new dialog instead of returning at once on the
        // dismissed one.
        ShadowAlertDialog.reset();
        List<Boolean> replaced = register(context, RegisterStudyTask.TYPE_URL, LINK + "other");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The report arrives only after the click is handled, so it is awaited before checking
        // that "other" replaced EVERYDAY.
        waitUntil(() -> !replaced.isEmpty());
        assertEquals(Arrays.asList(true), replaced);
        assertEquals(Arrays.asList("other"), StudyPrefs.readStudyIds(app));
    }

    @Test
    public void failedDownloadOrInvalidStudyGivesMissingConnectionDialog() {
        Activity context = navigation();
        // Two failing inputs: an id the server does not know, and the bare prefix with no id; each
        // must end in the missing-connection dialog.
        for (String[] attempt : new String[][] {{RegisterStudyTask.TYPE_STUDY_ID, "unknown"}, {RegisterStudyTask.TYPE_URL, LINK}}) {
            // Reset per attempt so the second register call does not return on the first attempt's
            // dialog.
            ShadowAlertDialog.reset();
            List<Boolean> result = register(context, attempt[0], attempt[1]);
            AlertDialog failed = dialog();
            assertEquals(app.getString(R.string.missing_connection_title), shadowOf(failed).getTitle().toString());
            // Cancelling reports false and stores nothing.
            click(failed, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(Arrays.asList(false), result);
            assertTrue(StudyPrefs.readStudyIds(app).isEmpty());
        }
    }

    @Test
    public void j21_leavingRemovesTheStudyAndStopsTheService() {
        // Registered from a throwaway navigation; a fresh one is built afterwards so it opens on
        // the running-study screen.
        assertEquals(Arrays.asList(true), register(navigation(), RegisterStudyTask.TYPE_URL, LINK + EVERYDAY));
        FragmentActivity nav = navigation();
        assertTrue(shown(nav) instanceof RunningStudyFragment);
        assertEquals("Everyday Moments", text(nav, R.id.txtStudyName));

        nav.findViewById(R.id.buttonStop).performClick();
        // Declining the stop confirmation keeps the study.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(EVERYDAY), StudyPrefs.readStudyIds(app));

        ShadowAlertDialog.reset();
        nav.findViewById(R.id.buttonStop).performClick();
        // Confirming removes the study, stops ForegroundService, updates the running screen in
        // place and resets the static duration to 0.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(StudyPrefs.readStudyIds(app).isEmpty());
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.text_no_study_running), text(nav, R.id.txtStatus));
        assertEquals(View.GONE, nav.findViewById(R.id.buttonStop).getVisibility());
        assertEquals(0, Configuration.STUDY_DURATION_DAYS);
    }

    @Test
    public void aStudyStoredAgainIsListedOnceAndRemovedWhole() {
        assertEquals(Arrays.asList(true), register(navigation(), RegisterStudyTask.TYPE_URL, LINK + EVERYDAY));
        // Writing the same study again must not add a second id, and one removeStudy call must
        // leave no study running.
        StudyPrefs.writeStudyToSharedPrefs(app, StudyPrefs.readStudyById(app, EVERYDAY));
        assertEquals(Arrays.asList(EVERYDAY), StudyPrefs.readStudyIds(app));
        StudyPrefs.removeStudy(app, EVERYDAY);
        assertFalse(StudyPrefs.studyRunning(app));
    }

    @Test
    public void privateStudyOpenedWithArgumentsStillScans() {
        FragmentActivity nav = navigation();
        // Put in place by hand with an empty arguments Bundle; its scan button must still start
        // ScannedQRcodeActivity.
        PrivateStudyFragment fragment = new PrivateStudyFragment();
        fragment.setArguments(new Bundle());
        nav.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitNow();
        // Cleared so only the scan button's start is seen.
        shadowOf(app).clearNextStartedActivities();
        nav.findViewById(R.id.btnScanQRCode).performClick();
        assertEquals(ScannedQRcodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publicListKeepsItsRowsWhileAReloadReplacesThem() {
        // The controller is kept so the activity can be paused and resumed, which reloads the
        // list.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        Fragment fragment = shown(controller.get());
        // The adapter on screen is held, and row 1's title captured, before the reload.
        ListAdapter shownRows = list.getAdapter();
        String second = ((TextView) shownRows.getView(1, null, list).findViewById(R.id.list_item_text)).getText().toString();
        // a reload finds no server; the rows on screen still show their own studies
        StudyServer.stop();
        controller.pause().resume();
        // The fragment's studies list is read by reflection; once the failed reload has emptied
        // it, the held adapter must still render row 1 with the old title.
        waitUntil(() -> ((List<?>) ReflectionHelpers.getField(fragment, "studies")).isEmpty());
        View row = shownRows.getView(1, null, list);
        assertEquals(second, ((TextView) row.findViewById(R.id.list_item_text)).getText().toString());
    }
}
