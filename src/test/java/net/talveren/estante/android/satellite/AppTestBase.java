package net.talveren.estante.android.satellite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.main.MainFragment;
import net.talveren.estante.android.satellite.viewer.PointCheckActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the API stand-in on loopback; helpers wait for what the app does
 * asynchronously (Volley answers on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        ApiServer.start(ApiServer.DEFAULT_PORT);
        ApiServer.reset();
    }

    /** Also ends a point check left running: its flag is static and would block the next test. */
    @After
    public void stopServer() {
        ApiServer.stop();
        PointCheckActivity.setProcessing(false);
    }

    /** Idles the main looper until the condition holds (at most 30 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app and waits until loading gives way to the home screen. */
    public static ActivityController<MainActivity> startHome() throws Exception {
        final ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> home(controller.get()) != null && home(controller.get()).isResumed());
        return controller;
    }

    public static MainFragment home(FragmentActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
    }

    /** The dialog fragment shown for an application dialog id, waited for. */
    public static AlertDialog dialog(final FragmentActivity activity, final String tag)
            throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((android.support.v4.app.DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Presses a button of the dialog shown for id on the activity. */
    public static void press(FragmentActivity activity, String tag, int button) throws Exception {
        dialog(activity, tag).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until done finishes, then hands its result to caller, as Android would. */
    public static void result(Activity done, Activity caller) throws Exception {
        waitFor(done::isFinishing);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
    }

    /** Starts the activity the caller started last, as Android would, and returns it. */
    public static <T extends Activity> ActivityController<T> next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertTrue("started " + intent, intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }
}
