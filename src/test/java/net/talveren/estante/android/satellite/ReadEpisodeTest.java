/*
 * Robolectric tests of reading: downloading episodes, viewing pages, moving between episodes,
 * favorites, and the screens at the end of a content. Each test starts from home with the general
 * tutorial already popped. Helpers tap grid items and run the download, tutorial and viewer chain,
 * handing each result back to home. Download status reads 0 before a download, 2 after one, and 1
 * once the server reports a newer EPUB. Page views reach the ApiServer as analysis rows with
 * action id 3; rows that cannot be sent stay in AnalysisTbl.
 */
package net.talveren.estante.android.satellite;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.*;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.stream.Collectors;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.database.*;
import net.talveren.estante.android.satellite.epub_download.DownloadEpubActivity;
import net.talveren.estante.android.satellite.favorite.FavoriteAddActivity;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.tutorial.TutorialActivity;
import net.talveren.estante.android.satellite.util.SatellitePathUtil;
import net.talveren.estante.android.satellite.viewer.*;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Download an episode, read it, move between episodes, add a favorite. */
public class ReadEpisodeTest extends AppTestBase {
    /**
     * Home activity started fresh before each test.
     */
    private MainActivity mMain;
    private SatelliteApplication mApp;

    /**
     * Runs before every test; the helpers below rely on mMain and mApp it sets.
     */
    @Before
    public void home() throws Exception {
        mMain = startHome().get();
        mApp = (SatelliteApplication) mMain.getApplication();
        shadowOf(mMain).getNextStartedActivity(); // the general tutorial
    }

    /** Taps the home grid's episode of that title (once taps are enabled again). */
    private void tap(String title) {
        // Advancing the main looper's clock by one second runs delayed tasks, so a tap made right
        // after a previous screen closes is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> views = new ArrayList<>();
        mMain.getWindow().getDecorView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        View v = views.get(0);
        // Climbs to the first ancestor with a click listener. PointUnlockTest's helper stops at
        // the first clickable ancestor instead.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static String text(ActivityController<?> c, int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view times times; 0 clicks nothing.
     */
    private static void click(ActivityController<?> c, int id, int times) {
        for (int i = 0; i < times; i++) {
            c.get().findViewById(id).performClick();
        }
    }

    /** Taps an episode not yet downloaded: download, tutorial, viewer. */
    private ActivityController<?> download(String title) throws Exception {
        tap(title);
        // The download's result must reach home before home opens the tutorial and then the
        // viewer, in that order.
        result(next(mMain, DownloadEpubActivity.class).get(), mMain);
        // Only the first open shows this tutorial; readSendsPageViews checks that a second tap
        // goes straight to the viewer.
        next(mMain, TutorialActivity.class);
        return next(mMain, FxlViewerActivity.class);
    }

    /** The viewer past the end of an episode whose EPUB is a copy of 101's. */
    private FxlViewerActivity end(int contentId, int episodeId) throws Exception {
        // Copies episode 101's EPUB over the target's path, so 101 must already be downloaded. The
        // copy makes the viewer show 101's four pages without a download.
        Files.copy(Paths.get(SatellitePathUtil.getEpubFilePath(mMain, 101)),
                Paths.get(SatellitePathUtil.getEpubFilePath(mMain, episodeId)), REPLACE_EXISTING);
        mApp.callViewer(mMain, new EpisodeDirectionInfo(contentId, episodeId, 0));
        ActivityController<?> v = next(mMain, FxlViewerActivity.class);
        // From page 1, three clicks reach 4/4 and the fourth goes past the end.
        click(v, R.id.viewer_next, 4);
        return (FxlViewerActivity) v.get();
    }

    /** Pages of the page-view rows the stand-in received. */
    private static String pagesSent() {
        // Joins the page values of action-3 rows in the order received. Pages 1, 2 and 3 give
        // "123".
        return ApiServer.receivedAnalysis().stream().filter(r -> r.get("analysis_action_id").getAsInt() == 3)
                .map(r -> r.get("page").getAsString()).collect(Collectors.joining());
    }

    /**
     * Counts the analysis rows still stored locally, that is, the ones not yet sent.
     */
    private long rowsKept() {
        return DatabaseUtils.queryNumEntries(new AnalysisTblOpenHelper(mMain).getReadableDatabase(),
                "AnalysisTbl");
    }

    @Test
    public void downloadOpensViewer() throws Exception {
        assertEquals(0, mApp.getEpubDownloadStatus(101));
        // An id with no episode row gets no status, so it still reads 0.
        mApp.updateEpubDownloadStatus(999); // not in the episode table
        assertEquals(0, mApp.getEpubDownloadStatus(999));
        ActivityController<?> v = download("Sky Harbor #1");
        assertEquals(2, mApp.getEpubDownloadStatus(101));
        // The title shows the page as current/total: page 1 of 4.
        assertEquals("Sky Harbor #1 1/4", text(v, R.id.viewer_title));
        ApiServer.bumpEpubVersion(101); // found by the re-sync after the viewer closes
        v.get().onBackPressed();
        result(v.get(), mMain);
        // The bump only shows after the viewer closes and a re-sync runs, so the test polls until
        // status falls from 2 to 1.
        waitFor(() -> mApp.getEpubDownloadStatus(101) == 1);
    }

    @Test
    public void readSendsPageViews() throws Exception {
        ActivityController<?> v = download("Sky Harbor #1");
        // Two clicks from page 1 view pages 2 and 3, so the pages sent read "123".
        click(v, R.id.viewer_next, 2);
        v.get().onBackPressed();
        result(v.get(), mMain);
        waitFor(() -> pagesSent().equals("123"));
        // Once the rows are sent, none are kept.
        assertEquals(0, rowsKept());
        tap("Sky Harbor #1"); // no tutorial the second time
        next(mMain, FxlViewerActivity.class);
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void moveToNextAndPrevEpisode() throws Exception {
        ActivityController<?> v = download("Sky Harbor #1");
        // Clicking past page 4 of 4 opens the next-episode offer instead of a page.
        click(v, R.id.viewer_next, 4);
        ActivityController<?> offer = next(v.get(), ShowNextEpisodeActivity.class);
        assertEquals("Next episode\nSky Harbor #2", text(offer, R.id.message_text));
        click(offer, R.id.message_button, 1);
        // The offer's result goes to the viewer, and the viewer's result goes to home, which then
        // opens episode 102.
        result(offer.get(), v.get());
        result(v.get(), mMain);
        result(next(mMain, DownloadEpubActivity.class).get(), mMain); // epubNextAction 1: download first
        v = next(mMain, FxlViewerActivity.class);
        assertEquals("Sky Harbor #2 1/4", text(v, R.id.viewer_title));
        // Prev on page 1 opens the previous-episode offer.
        click(v, R.id.viewer_prev, 1);
        offer = next(v.get(), ShowPrevEpisodeActivity.class);
        click(offer, R.id.message_button, 1);
        result(offer.get(), v.get());
        result(v.get(), mMain);
        v = next(mMain, FxlViewerActivity.class); // epubNextAction 2: reopened at its end
        assertEquals("Sky Harbor #1 4/4", text(v, R.id.viewer_title));
    }

    @Test
    public void favorite() throws Exception {
        ActivityController<?> v = download("Sky Harbor #1");
        // With the server down, the add request fails and yes/no dialog 17 offers a retry.
        ApiServer.stop();
        // A long press on the page opens the favorite screen.
        v.get().findViewById(R.id.viewer_page).performLongClick();
        FavoriteAddActivity fav = next(v.get(), FavoriteAddActivity.class).get();
        press(fav, "SimpleYesNoDialog16", BUTTON_POSITIVE);
        dialog(fav, "SimpleYesNoDialog17");
        ApiServer.start(ApiServer.DEFAULT_PORT);
        press(fav, "SimpleYesNoDialog17", BUTTON_POSITIVE);
        // Dialog 18 follows a successful add; closing it finishes the screen.
        press(fav, "SimpleOkDialog18", BUTTON_POSITIVE);
        assertTrue(fav.isFinishing());
        v.get().findViewById(R.id.viewer_page).performLongClick();
        fav = next(v.get(), FavoriteAddActivity.class).get();
        // A second add of the same page ends on OK dialog 19 rather than 18.
        press(fav, "SimpleYesNoDialog16", BUTTON_POSITIVE);
        dialog(fav, "SimpleOkDialog19");
    }

    @Test
    public void serverFailures() throws Exception {
        // A failed download opens yes/no dialog 11; the server is restarted before pressing retry.
        ApiServer.stop();
        tap("Sky Harbor #1");
        ActivityController<DownloadEpubActivity> dl = next(mMain, DownloadEpubActivity.class);
        dialog(dl.get(), "SimpleYesNoDialog11");
        ApiServer.start(ApiServer.DEFAULT_PORT);
        press(dl.get(), "SimpleYesNoDialog11", BUTTON_POSITIVE);
        result(dl.get(), mMain);
        assertEquals(2, mApp.getEpubDownloadStatus(101));
        // A broken EPUB for 102 gives OK dialog 31. Dismissing it finishes the download screen,
        // and the status stays 0.
        ApiServer.setEpubBroken(102, true);
        tap("Sky Harbor #2");
        ActivityController<DownloadEpubActivity> dl2 = next(mMain, DownloadEpubActivity.class);
        press(dl2.get(), "SimpleOkDialog31", BUTTON_POSITIVE);
        assertTrue(dl2.get().isFinishing());
        assertEquals(0, mApp.getEpubDownloadStatus(102));
        // Analysis rows that could not be sent (the launch row and two pages) are kept.
        next(mMain, TutorialActivity.class);
        ActivityController<?> v = next(mMain, FxlViewerActivity.class);
        // One click views page 2, so the rows are the launch row plus pages 1 and 2.
        click(v, R.id.viewer_next, 1);
        // Stopping the server before the viewer closes makes the send fail, so the rows stay
        // stored.
        ApiServer.stop();
        v.get().onBackPressed();
        result(v.get(), mMain);
        waitFor(() -> rowsKept() == 3);
    }

    @Test
    public void endsOfEpisodes() throws Exception {
        // Downloads 101 so end() has a file to copy.
        download("Sky Harbor #1");
        // Episode 104 is the last of content 1, so the end screen names the next content and its
        // first episode.
        assertEquals("This is the last episode of Sky Harbor.\nNext: Green Lantern Street\nLanterns #1",
                text(next(end(1, 104), ShowContentEndActivity.class), R.id.message_text));
        // With content 2's episodes removed, the same end opens the undelivered screen instead.
        new EpisodeTblOpenHelper(mMain).getWritableDatabase().delete("EpisodeTbl", "content_id = 2", null);
        EpisodeDirectionInfo undelivered = next(end(1, 104), ShowUndeliveredContentsActivity.class).get()
                .getIntent().getParcelableExtra("info"); // the next content has no episodes
        assertEquals(-1, undelivered.episodeId); // its first episode, as the viewer found it: none
        dialog(end(4, 404), "SimpleOkDialog10"); // no next content
    }
}
