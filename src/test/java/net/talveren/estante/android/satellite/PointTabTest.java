/*
 * Robolectric tests of the point tab: the balance and its error text, the weekly login stamps, the
 * point message, the history list, the video reward and offer wall flows through the announcement
 * activities, retries of a failed video load, and the dialog when an announcement call fails. Each
 * test first calls start, which sets the shared field main that every helper reads. It reaches the
 * tab's fragment through point(). go waits until an activity of a given class has been started,
 * and then next builds it. announce walks the progress and announcement screens that follow the
 * reward or video button.
 */
package net.talveren.estante.android.satellite;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ad_stir.videoreward.AdstirVideoReward;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.ads_announcement.AdsAnnouncementActivity;
import net.talveren.estante.android.satellite.ads_announcement.AdsAnnouncementProgressActivity;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.main.MainFragment;
import net.talveren.estante.android.satellite.point.PointFragment;
import net.talveren.estante.android.satellite.util.IdentifierUtil;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PointTabTest extends AppTestBase {

    /**
     * Set by start for the current test. text, shown, go and announce all read it, so start has to
     * run before them.
     */
    MainActivity main;

    /**
     * Resets AdstirVideoReward's forced load failures to 0, so a test that sets them leaves none
     * for the next test.
     */
    @After
    public void loadsSucceed() {
        AdstirVideoReward.setLoadFails(0);
    }

    /** Home once the day's login bonus dialog shows, then (tab) the point tab. */
    void start(boolean tab) throws Exception {
        main = startHome().get();
        // The login bonus dialog, tagged "point", shows that the start job's calls have finished.
        // The tab is opened only after it appears.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("point") != null);
        if (tab) {
            main.findViewById(R.id.footer_point_get).performClick();
            // Waits for both the fragment and its view, because text and shown look up the tab's
            // views in main.
            waitFor(() -> point() != null && point().getView() != null);
        }
    }

    /**
     * Null until the point tab has been opened, and again after another tab replaces it.
     */
    PointFragment point() {
        return (PointFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PointFragment.TAG);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view's visibility constant: 0 for VISIBLE and GONE for a hidden slot.
     */
    int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    <T extends Activity> ActivityController<T> go(Class<T> type) throws Exception {
        // peek leaves the intent in the queue so next can take it. The start can follow an
        // asynchronous answer, so the test polls.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null && type.getName()
                .equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        return next(main, type);
    }

    /** Presses the reward or video button and taps the announcement (130, then 131). */
    void announce(int button) throws Exception {
        main.findViewById(button).performClick();
        // The progress activity's result goes back to main first, then the announcement's image
        // tap and its result.
        result(next(main, AdsAnnouncementProgressActivity.class).get(), main);
        ActivityController<?> ads = next(main, AdsAnnouncementActivity.class);
        ads.get().findViewById(R.id.ads_announcement_image).performClick();
        result(ads.get(), main);
    }

    @Test
    public void pointTabShowsBalanceStampsAndMessage() throws Exception {
        ApiServer.setAllPoints(120);
        start(true);
        // 120 on the server plus the 10-point login bonus gives 130. With a single stamp, slot 2
        // is GONE.
        waitFor(() -> text(R.id.point_value).equals("130pt")
                && shown(R.id.point_bonus_day_2) == GONE);
        assertEquals("130pt", text(R.id.toolbar_point));
        // 0 is VISIBLE: the first day's stamp is shown.
        assertEquals(0, shown(R.id.point_bonus_day_1));
        // the saved point message's span colour as a font colour
        assertEquals(1, ((Spanned) ((TextView) main.findViewById(R.id.point_message)).getText())
                .getSpans(0, 99, ForegroundColorSpan.class).length);
        ApiServer.setAllPoints(150);
        // onRefresh asks for the balance again without leaving the tab.
        point().onRefresh();
        waitFor(() -> text(R.id.point_value).equals("150pt"));
    }

    @Test
    public void historyListsEntries() throws Exception {
        start(true);
        main.findViewById(R.id.point_hisotory).performClick();
        waitFor(() -> main.findViewById(R.id.point_history_list) != null
                && ((ListView) main.findViewById(R.id.point_history_list)).getCount() == 1);
        // The history screen hides the action bar. Back returns to the point tab, which is resumed
        // again.
        assertFalse(main.getSupportActionBar().isShowing());
        main.onBackPressed();
        waitFor(() -> point() != null && point().isResumed());
    }

    @Test
    public void videoRewardGrowsBalance() throws Exception {
        ApiServer.setAllPoints(120);
        start(true);
        waitFor(() -> text(R.id.point_value).equals("130pt")); // the tab's own balance answer first
        announce(R.id.point_video);
        // the video played and closed: the announcement after it grants the points
        ActivityController<?> after = go(AdsAnnouncementProgressActivity.class);
        // Screen type 2 is the announcement shown after a video.
        assertEquals(2, after.getIntent().getIntExtra("adsScreenType", 0));
        result(after.get(), main);
        // 130 before the video plus 20 for watching it gives 150 on the toolbar.
        waitFor(() -> text(R.id.toolbar_point).equals("150pt"));
        // a tap on it only closes (another video has to wait)
        Activity ads = next(main, AdsAnnouncementActivity.class).get();
        ads.findViewById(R.id.ads_announcement_image).performClick();
        // adsNextAction 0 in the result means the tap starts nothing further.
        assertEquals(0, shadowOf(ads).getResultIntent().getIntExtra("adsNextAction", -1));
    }

    @Test
    public void rewardOpensOfferWallForUser() throws Exception {
        start(true);
        announce(R.id.point_reward);
        // The offer wall URL carries this install's UUID from IdentifierUtil as its uuid query
        // parameter.
        assertEquals(new IdentifierUtil(main).getUUID(),
                shadowOf(main).getNextStartedActivity().getData().getQueryParameter("uuid"));
    }

    /** The error text only replaces an empty balance; OK dialog 2 each time. */
    @Test
    public void balanceErrorOnlyWhileEmpty() throws Exception {
        // start(false) leaves the tab unopened, so the tab's first balance call happens while the
        // server is down.
        start(false);
        ApiServer.stop();
        main.findViewById(R.id.footer_point_get).performClick();
        press(main, "SimpleOkDialog2", BUTTON_POSITIVE);
        // With no balance known yet, the failure shows "--".
        assertEquals("--", text(R.id.point_value));
        ApiServer.start(ApiServer.DEFAULT_PORT);
        point().onRefresh();
        // The 100-point start balance plus the 10-point login bonus gives 110.
        waitFor(() -> text(R.id.point_value).equals("110pt"));
        ApiServer.stop();
        point().onRefresh();
        press(main, "SimpleOkDialog2", BUTTON_POSITIVE);
        // A known balance stays after a later failure; only the dialog appears.
        assertEquals("110pt", text(R.id.point_value));
    }

    /** A balance call that fails once the tab is left changes nothing; back on the tab it fails there. */
    @Test
    public void balanceFailsAfterTabIsLeft() throws Exception {
        start(false);
        synchronized (ApiServer.class) { // the stand-in answers once the tab is gone, and knows no user then
            main.findViewById(R.id.footer_point_get).performClick();
            waitFor(() -> point() != null && ((SwipeRefreshLayout) main.findViewById(
                    R.id.point_swipe_refresh_layout)).isRefreshing());
            MainFrameTest.click(main, R.id.footer_home, MainFragment.TAG);
            ApiServer.reset();
        }
        main.findViewById(R.id.footer_point_get).performClick();
        // Back on the tab, the call fails in view and the balance shows "--".
        waitFor(() -> point() != null && point().getView() != null && text(R.id.point_value).equals("--"));
    }

    /** One stamp a day given this week, the other slots hidden; a new week starts again. */
    @Test
    public void stampsCountThisWeek() throws Exception {
        ApiServer.setToday("2024-04-01");
        start(true);
        // One day into the week, only the first stamp shows.
        waitFor(() -> shown(R.id.point_bonus_day_2) == GONE); // the tab's own answer: one stamp
        ApiServer.setToday("2024-04-03");
        // callLoginPointAPI asks for the stamps again for the new server date. Two days later in
        // the same week, slots 1 and 2 show and slot 3 stays hidden.
        point().callLoginPointAPI();
        waitFor(() -> shown(R.id.point_bonus_day_2) == 0 && shown(R.id.point_bonus_day_3) == GONE);
        // A date in the next week starts the count again, so slot 2 is hidden.
        ApiServer.setToday("2024-04-08");
        point().callLoginPointAPI();
        waitFor(() -> shown(R.id.point_bonus_day_2) == GONE);
    }

    /**
     * Reads the message of the most recent AlertDialog; this throws if no alert has been shown.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Three retries of a failed load; a fourth failure alerts and the button asks to wait. */
    @Test
    public void videoRetriesThreeTimesThenWaits() throws Exception {
        start(true);
        SatelliteInterface app = (SatelliteInterface) main.getApplication();
        // Four failures cover the first load and its three retries, so the alert appears.
        AdstirVideoReward.setLoadFails(4);
        announce(R.id.point_video);
        waitFor(() -> alert().equals(main.getString(R.string.videoAdNotAvailableNow)));
        // After the alert, the application refuses new loads, and the button asks the user to
        // wait.
        assertFalse(app.isOkToLoadVideo());
        main.findViewById(R.id.point_video).performClick();
        assertEquals(main.getString(R.string.videoAdPleaseWait), alert());
        AdstirVideoReward.setLoadFails(3);
        // the announcement's tap once more: the fourth load plays
        app.onActivityResult(main, 131, -1, new Intent().putExtra("adsNextAction", 3));
        go(AdsAnnouncementProgressActivity.class);
    }

    /** 130 fails: yes/no 33, whose No cancels. */
    @Test
    public void announcementFailureCancels() throws Exception {
        start(true);
        // With the server down, the call that the progress activity makes for 130 fails.
        ApiServer.stop();
        AdsAnnouncementProgressActivity.show(main, 1, 1, false);
        SatelliteBaseActivity failed = next(main, AdsAnnouncementProgressActivity.class).get();
        press(failed, "SimpleYesNoDialog33", BUTTON_NEGATIVE);
        // No on dialog 33 ends the progress activity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }
}
