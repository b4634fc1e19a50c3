/*
 * Robolectric tests of MainActivity's frame around its fragments: footer tabs across rotation,
 * recreation and pause, the toolbar's point text, Back handling, the menu, push notifications, the
 * appDataDeleted intent, tutorial and review prompts per launch, and dialog button labels. Most
 * tests start from the ActivityController that startHome returns and set server answers through
 * ApiServer. They check fragments by tag, toasts, started intents and whether the activity is
 * finishing. The shown, click and text helpers are package-level statics, and PointTabTest also
 * uses click.
 */
package net.talveren.estante.android.satellite;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pushwoosh.GCMRegistrationService;
import com.pushwoosh.PushHandlerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.main.*;
import net.talveren.estante.android.satellite.menu.MenuActivity;
import net.talveren.estante.android.satellite.point.PointFragment;
import net.talveren.estante.android.satellite.point_history.PointHistoryActivity;
import net.talveren.estante.android.satellite.tutorial.TutorialActivity;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's frame: footer, toolbar point, Back, menu, dialogs, push, data deletion. */
public class MainFrameTest extends AppTestBase {

    /**
     * True only for a fragment with this tag that is resumed. A tag with no fragment, or a
     * fragment that is added but paused, counts as not shown.
     */
    static boolean shown(MainActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed();
    }

    /**
     * Waits after the click until the tagged fragment is resumed, so the next step sees the new
     * tab and not the old one.
     */
    static void click(MainActivity a, int id, String tag) throws Exception {
        a.findViewById(id).performClick();
        waitFor(() -> shown(a, tag));
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void footerTabSurvivesRecreateAndWaitsForResume() throws Exception {
        ActivityController<MainActivity> c = startHome();
        MainActivity a = c.get();
        click(a, R.id.footer_comic_list, ComicListFragment.TAG);
        // Copying the current configuration and changing only its orientation makes the change a
        // pure rotation.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land); // turning the phone keeps the activity and its point listener
        assertSame(a, c.get());
        click(a, R.id.footer_point_get, PointFragment.TAG);
        TextView balance = a.findViewById(R.id.point_value);
        // First waits for a numeric balance such as "110pt" on the tab, then for the toolbar to
        // show the same text, which shows the point listener still works after the rotation.
        waitFor(() -> text(balance).matches("\\d+pt") && text(balance)
                .equals(text(a.findViewById(R.id.toolbar_point))));
        click(a, R.id.footer_comic_list, ComicListFragment.TAG);
        // recreate builds a new activity instance, so from here on the test reads c.get() and not
        // a.
        c.recreate();
        waitFor(() -> shown(c.get(), ComicListFragment.TAG));
        assertTrue(c.get().findViewById(R.id.footer_comic_list).isSelected());
        assertFalse(c.get().findViewById(R.id.footer_home).isSelected());
        // While the activity is paused, the footer click adds no fragment. The looper is idled so
        // that any posted change would have run before the null check.
        c.pause();
        c.get().findViewById(R.id.footer_point_get).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag(PointFragment.TAG));
        // The new balance is set before resume, so the point tab, which is added only after
        // resume, shows 120.
        ApiServer.setAllPoints(120);
        c.resume();
        waitFor(() -> shown(c.get(), PointFragment.TAG));
        // The recreated activity hears the point changes.
        waitFor(() -> "120pt".equals(text(c.get().findViewById(R.id.toolbar_point))));
    }

    /**
     * Toolbar point: the error text until known, then a known balance stays after a failure.
     * Back: a fragment's own Back first; then the exit toast; a second press while it shows closes.
     */
    @Test
    public void toolbarPointAndBack() throws Exception {
        MainActivity a = startHome().get();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("point") != null); // the login bonus
        TextView point = a.findViewById(R.id.toolbar_point);
        // Until a balance arrives, the toolbar shows the error string followed by "pt".
        assertEquals(a.getString(R.string.point_getting_error) + "pt", text(point));
        click(a, R.id.footer_point_get, PointFragment.TAG);
        waitFor(() -> "110pt".equals(text(point))); // 100 + the login bonus
        // -1 does not replace a balance already shown.
        a.onPointChanged(-1);
        assertEquals("110pt", text(point));
        click(a, R.id.point_hisotory, PointHistoryForTopFragment.TAG);
        // The first Back goes to the history fragment, which returns to the point tab, so no exit
        // toast appears yet.
        a.onBackPressed();
        waitFor(() -> shown(a, PointFragment.TAG));
        assertNull(ShadowToast.getLatestToast());
        // The second Back only shows the exit toast; the third, while it shows, finishes the
        // activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.toast_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuOpensHistory() throws Exception {
        MainActivity a = startHome().get();
        // Taking the tutorial's start out of the queue lets the peek below see the menu's start.
        shadowOf(a).getNextStartedActivity(); // the tutorial
        Toolbar t = a.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child, so every ImageButton child is
        // clicked.
        for (int i = 0; i < t.getChildCount(); i++) {
            if (t.getChildAt(i) instanceof ImageButton) t.getChildAt(i).performClick(); // menu icon
        }
        // The menu is started for a result with request code 136 and the menu_in enter animation.
        assertEquals(136, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        assertEquals(R.anim.menu_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        MenuActivity m = next(a, MenuActivity.class).get();
        m.findViewById(R.id.menu_point_history).performClick();
        assertEquals(a.getString(R.string.nav_point_history), text(next(m, PointHistoryActivity.class)
                .get().findViewById(R.id.sub_header_title)));
    }

    @Test
    public void pushNotificationOpensApp() throws Exception {
        MainActivity a = startHome().get();
        // A registration ID is set before the notification so the push flow has a registered
        // device.
        a.doOnRegistered("reg");
        Robolectric.buildService(GCMRegistrationService.class).create().get()
                .generateLocalNotification(new Intent().putExtra("title", "Hi").putExtra("pw_msg", "1"));
        // The notification's content PendingIntent holds the intent a tap would send, and it is
        // read back from the shadow.
        Intent tap = shadowOf(shadowOf(a.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        Intent open = shadowOf(Robolectric.buildActivity(PushHandlerActivity.class, tap).setup()
                .get()).getNextStartedActivity(); // Pushwoosh's handler opens the app
        // The intent the push handler starts must resolve, through the package manager, to
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                a.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void appDataDeletedWipesAndFinishes() throws Exception {
        ActivityController<MainActivity> c = startHome();
        // An EPUB-named file in the files directory has to be gone after the delete intent.
        File f = new File(c.get().getFilesDir(), "1.epub");
        assertTrue(f.createNewFile());
        c.newIntent(new Intent().putExtra("appDataDeleted", true));
        assertFalse(f.exists());
        assertEquals(0, c.get().databaseList().length);
        // shared_prefs sits beside the files directory under the app's data directory. list()
        // returns null if that directory is missing, which would throw here.
        assertEquals(0, new File(f.getParentFile().getParent(), "shared_prefs").list().length);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void tutorialAndReviewOnce() throws Exception {
        // Each pass is a new launch with preferences kept, so the launch count grows: the tutorial
        // shows only on launch 1 and the review dialog only on launch 5.
        for (int i = 1; i <= 6; i++) {
            MainActivity a = startHome().get();
            if (i == 2) { // returns to home within a launch count as none
                click(a, R.id.footer_comic_list, ComicListFragment.TAG);
                click(a, R.id.footer_home, MainFragment.TAG);
            }
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(i == 1, next != null && next.getComponent().getClassName()
                    .equals(TutorialActivity.class.getName()));
            assertEquals(i == 5, shown(a, LeadAppReviewDialog.TAG));
        }
    }

    @Test
    public void dialogLabelsById() throws Exception {
        MainActivity a = startHome().get();
        // Each row holds a dialog ID, its expected positive label and its expected negative label.
        for (int[] d : new int[][] {{2, R.string.button_retry, R.string.button_cancel},
                {12, R.string.button_update, R.string.button_finish},
                {13, R.string.button_update, R.string.button_cancel}}) {
            // The dialog is looked up by the tag "SimpleYesNoDialog" plus its ID.
            a.showYesNoDialog(d[0], null);
            AlertDialog dlg = dialog(a, "SimpleYesNoDialog" + d[0]);
            assertEquals(a.getString(d[1]), text(dlg.getButton(BUTTON_POSITIVE)));
            assertEquals(a.getString(d[2]), text(dlg.getButton(BUTTON_NEGATIVE)));
        }
        // ID 99 has no labels, so both the OK and the yes/no variants throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> a.showOkDialog(99, null));
        assertThrows(IllegalArgumentException.class, () -> a.showYesNoDialog(99, null));
    }
}
