/*
 * Runs the logout path and the invalid-user, message and update dialogs of SongActions against a
 * live MainActivity under Robolectric. The helpers seed a logged-in session, fetch the latest
 * shown dialog and press its buttons. Each assertion then reads the effect: the started service or
 * activity, the stored preference keys, and whether the activity is finishing. Every helper drains
 * the main looper before anything is read, so work that the code under test posts has already run.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.phatgiao.kinhdiamaukhuyenngtuniem.MainActivity;
import com.phatgiao.kinhdiamaukhuyenngtuniem.PlayerService;
import com.phatgiao.kinhdiamaukhuyenngtuniem.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutAndDialogsTest {

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * activity, set up through resume.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @After
    public void tearDown() {
        // Constants fields are static and outlive a single test, so the values that
        // updateDialogOpensTheUpdateOrCancelsOrExits sets would otherwise carry into the next
        // test.
        Constants.appUpdateUrl = "";
        Constants.isAppUpdateCancel = false;
    }

    /**
     * Writes a full login plus the logged and auto-login flags, then returns the store named
     * setting so the tests can read the raw keys after the code under test rewrites them.
     */
    private SharedPreferences logIn() {
        SharedPref session = new SharedPref(activity);
        session.setLoginDetails("1", "Ann", "555", "ann@example.com", "img", "auth", true, "pw", "Google");
        session.setIsLogged(true);
        session.setIsAutoLogin(true);
        return activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private AlertDialog latestDialog() {
        // Runs pending main-thread tasks first, so a dialog whose show was posted is already the
        // latest one; the cast throws if the latest dialog is not an appcompat AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the work that the click handler posts, such as starting an activity or finishing,
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutStopsThePlayerClearsTheLoginAndFinishes() {
        SharedPreferences preferences = logIn();
        // Gives the stop path a player to release; the assertion after the service runs expects
        // this static field to be null again.
        PlayerService.exoPlayer = new SimpleExoPlayer.Builder(activity).build();
        new SongActions(activity).logout(activity, new SharedPref(activity));

        // Robolectric only records the service intent, so the test builds the service from that
        // same intent and runs startCommand itself to carry out the stop.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("action.ACTION_STOP", stop.getAction());
        PlayerService service = Robolectric.buildService(PlayerService.class, stop).create().startCommand(0, 1).get();
        assertNull(PlayerService.exoPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Each default is the opposite of the expected value: true for the flags, null for the
        // strings. A key that was never rewritten therefore fails the assertion instead of
        // passing.
        assertFalse(preferences.getBoolean("isLogged", true));
        assertFalse(preferences.getBoolean("isAutoLogin", true));
        assertEquals("", preferences.getString("email", null));
        assertEquals("Normal", preferences.getString("loginType", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidUserDialogCannotBeCancelledAndLogsOut() {
        SharedPreferences preferences = logIn();
        new SongActions(activity).showInvalidUserDialog("Blocked");
        AlertDialog dialog = latestDialog();
        assertEquals("Blocked", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog must not close on back or on an outside touch; the positive button is the
        // only way out.
        assertFalse(shadowOf(dialog).isCancelable());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Unlike logout, this path is expected to start no service, yet it still clears the login
        // and finishes.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(preferences.getBoolean("isLogged", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageDialogShowsTitleMessageAndOk() {
        new SongActions(activity).showMessageDialog("Note", "Hello");
        AlertDialog dialog = latestDialog();
        // alertTitle is the appcompat title view, reached through the app's R because library ids
        // merge into it.
        assertEquals("Note", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Hello", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    private AlertDialog showUpdate(boolean returnToMain) {
        // Builds a new activity each time because the previous case may have finished the old one
        // and left started intents queued; the field is reassigned, so the checks that follow read
        // the new activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new SongActions(activity).showUpdateDialog("New version", returnToMain);
        return latestDialog();
    }

    @Test
    public void updateDialogOpensTheUpdateOrCancelsOrExits() {
        // With a URL set, the positive button opens that URL with ACTION_VIEW and finishes the
        // activity.
        Constants.appUpdateUrl = "https://example.com/app.apk";
        click(showUpdate(false), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constants.appUpdateUrl, view.getDataString());
        assertTrue(activity.isFinishing());

        // An empty URL falls back to the Play Store page built from the package name.
        Constants.appUpdateUrl = "";
        click(showUpdate(false), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With cancel allowed and returnToMain true, the negative button reads cancel, stores
        // isFirst as false, restarts MainActivity and finishes.
        Constants.isAppUpdateCancel = true;
        AlertDialog dialog = showUpdate(true);
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // isAppUpdateCancel is still true here, but with returnToMain false the negative button
        // starts nothing and leaves the activity running.
        click(showUpdate(false), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        Constants.isAppUpdateCancel = false;
        // With cancel not allowed, the negative button reads exit and finishes the activity.
        dialog = showUpdate(true);
        assertEquals(activity.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
