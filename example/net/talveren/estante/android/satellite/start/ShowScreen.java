/*
 * Runs MainActivity under Robolectric against an ApiServer on its default port and prints the text
 * of each visible, non-empty TextView on the screen it reaches. show starts the server, builds the
 * activity, then drives the main looper until MainFragment is attached or 20 seconds pass, idles
 * about one more second, and walks the window's view tree. main runs the test through JUnitCore,
 * stops the server and exits with 0 on success or 1 on failure.
 */
package net.talveren.estante.android.satellite.start;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.main.MainFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the API stand-in on loopback, then MainActivity under
 * Robolectric; waits for loading to end and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void show() throws InterruptedException {
        ApiServer.start(ApiServer.DEFAULT_PORT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The deadline caps the wait at 20 seconds, so a MainFragment that never appears still
        // ends the loop and the screen is printed as it stands.
        long end = System.currentTimeMillis() + 20000;
        while (activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG) == null
                && System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted tasks only when idled; the sleep gives network
            // threads time to deliver answers between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fifty more rounds of 20 ms, about one second, let the fragment's own loads post their
        // results after it is attached.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible skips its whole subtree, so texts inside hidden containers
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(ShowScreen.class).wasSuccessful();
        // The server is stopped after the run whatever its result.
        ApiServer.stop();
        System.exit(ok ? 0 : 1);
    }
}
