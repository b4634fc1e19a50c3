/*
 * Robolectric tests of spending points to unlock an episode. Each test builds home with a chosen
 * balance on the local ApiServer and starts a point check, either by tapping a grid item or by
 * calling the application's checkPoint. It then presses the check's dialogs by tag and hands each
 * finished activity's result back to home. Because the started-activity queue is shared, each
 * started screen must be popped with next() in the order the app opens it.
 */
package net.talveren.estante.android.satellite;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;
import net.talveren.estante.android.satellite.epub_download.DownloadEpubActivity;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.viewer.EpisodeDirectionInfo;
import net.talveren.estante.android.satellite.viewer.PointCheckActivity;
import net.talveren.estante.android.satellite.viewer.ShowUnlockContentsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PointUnlockTest extends AppTestBase {

    /** The home grid's item of the episode with this title. */
    private static View item(Activity activity, String title) {
        // Collects every view under the window whose text matches the title; get(0) throws if no
        // view shows it.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        // The match is usually the item's inner text view, so climb the parents until one takes
        // clicks. This assumes some ancestor is clickable before the parent chain leaves the View
        // tree.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Home after the day's login bonus, with this balance on the stand-in. */
    private static MainActivity home(int points) throws Exception {
        // Waits for the fragment tagged "point" so the balance is set only after home has finished
        // its startup point handling.
        MainActivity home = startHome().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("point") != null);
        ApiServer.setAllPoints(points);
        // Pops the tutorial from the shadow's queue so the next next() call sees the activity the
        // test itself starts.
        shadowOf(home).getNextStartedActivity(); // the first-launch tutorial
        return home;
    }

    /**
     * Starts a check the way the app does, with the given content and episode and 0 as the last
     * argument, and returns the PointCheckActivity it opens.
     */
    private static PointCheckActivity check(MainActivity home, int contentId, int episodeId) {
        ((SatelliteInterface) home.getApplication()).checkPoint(home,
                new PointCheckActivity.CheckPointInfo(new EpisodeDirectionInfo(contentId, episodeId, 0)));
        return next(home, PointCheckActivity.class).get();
    }

    /** Locked episode on home -> yes -> 100 - 30 points, readable, unlock screen -> downloaded. */
    @Test
    public void unlockLockedEpisodeFromHome() throws Exception {
        MainActivity home = home(100);
        item(home, "Sky Harbor #3").performClick();
        PointCheckActivity check = next(home, PointCheckActivity.class).get();
        // Positive on confirmation dialog 5 spends the points. 100 - 30 = 70 is checked below.
        press(check, "SimpleYesNoDialog5", DialogInterface.BUTTON_POSITIVE);
        // Home only refreshes the toolbar and grid after it receives the check's result.
        result(check, home);
        assertEquals("70pt", ((TextView) home.findViewById(R.id.toolbar_point)).getText().toString());
        // INVISIBLE, not GONE, is what the grid sets once the episode is readable.
        assertEquals(View.INVISIBLE,
                item(home, "Sky Harbor #3").findViewById(R.id.episode_not_readable).getVisibility());
        ShowUnlockContentsActivity unlock = next(home, ShowUnlockContentsActivity.class).get();
        assertEquals("Sky Harbor #3 is now unlocked.",
                ((TextView) unlock.findViewById(R.id.message_text)).getText().toString());
        // The unlock screen's button leads on to a download of episode 103.
        unlock.findViewById(R.id.message_button).performClick();
        result(unlock, home);
        result(next(home, DownloadEpubActivity.class).get(), home);
        // Status 2 is the value that follows a finished download, as ReadEpisodeTest's
        // downloadOpensViewer also shows.
        assertEquals(2, ((SatelliteInterface) home.getApplication()).getEpubDownloadStatus(103));
    }

    /** 40003 -> OK 4, expired -> OK 3 (both close, nothing changes); error -> yes/no 6, retry. */
    @Test
    public void failuresShowTheirDialogs() throws Exception {
        // Ten points is below the 30 an unlock costs here, so the server answers with the failure
        // that OK dialog 4 reports.
        MainActivity home = home(10);
        SatelliteInterface app = (SatelliteInterface) home.getApplication();
        PointCheckActivity check = check(home, 1, 103);
        press(check, "SimpleYesNoDialog5", DialogInterface.BUTTON_POSITIVE);
        press(check, "SimpleOkDialog4", DialogInterface.BUTTON_POSITIVE);
        result(check, home);
        // After the failure the episode row stays not viewable, and the current point reads -1.
        assertFalse(new EpisodeTblOpenHelper(home).getEpisode(103).view_enabled);
        assertEquals(-1, app.getCurrentPoint());
        // The check ended, so the next one starts.
        check = check(home, 3, 304);
        // Content 3, episode 304, is answered as expired and ends on OK dialog 3.
        press(check, "SimpleYesNoDialog5", DialogInterface.BUTTON_POSITIVE);
        press(check, "SimpleOkDialog3", DialogInterface.BUTTON_POSITIVE);
        result(check, home);
        ApiServer.setAllPoints(100);
        check = check(home, 1, 103);
        // Stopping the server makes the request itself fail, which opens yes/no dialog 6 instead
        // of an OK dialog.
        ApiServer.stop();
        press(check, "SimpleYesNoDialog5", DialogInterface.BUTTON_POSITIVE);
        dialog(check, "SimpleYesNoDialog6");
        // The server must be running again before the retry, or dialog 6 would come back.
        ApiServer.start(ApiServer.DEFAULT_PORT);
        press(check, "SimpleYesNoDialog6", DialogInterface.BUTTON_POSITIVE);
        result(check, home);
        // The retry succeeds against the 100 set above: 100 - 30 = 70.
        assertEquals(70, app.getCurrentPoint());
        next(home, ShowUnlockContentsActivity.class);
    }

    /** A second check while one runs does nothing. */
    @Test
    public void oneCheckAtATime() throws Exception {
        MainActivity home = home(100);
        // The first check's activity is popped here, so any activity started by the second call
        // would be next in the queue.
        check(home, 1, 103);
        ((SatelliteInterface) home.getApplication()).checkPoint(home,
                new PointCheckActivity.CheckPointInfo(new EpisodeDirectionInfo(1, 104, 0)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
