/*
 * Robolectric tests of MainActivity's home screen: the episode grid with its ad cells, what a tap
 * on an episode cell opens, the area list AreaInfoCreator builds from the server's layout pattern,
 * and the daily login bonus dialog. Each test starts home through startHome, then sets up state
 * through ApiServer settings, EpisodeTblOpenHelper rows, files and preferences. It checks the
 * outcome on views, dialogs or the activities started. The helpers cell, tap and started read a
 * grid cell, click it with the main looper run by hand, and take the next activity started for a
 * result.
 */
package net.talveren.estante.android.satellite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.api.content.EpisodeData;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;
import net.talveren.estante.android.satellite.epub_download.DownloadEpubActivity;
import net.talveren.estante.android.satellite.main.AreaAdapter;
import net.talveren.estante.android.satellite.main.AreaInfoCreator;
import net.talveren.estante.android.satellite.main.EpisodeAdapter;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.util.SatellitePathUtil;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;
import net.talveren.estante.android.satellite.viewer.FxlViewerActivity;
import net.talveren.estante.android.satellite.viewer.PointCheckActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestBase {

    /**
     * Returns the item view of the grid's view holder at an adapter position.
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * throws a NullPointerException for a cell that is not bound yet.
     */
    private static View cell(Activity home, int position) {
        return ((RecyclerView) home.findViewById(R.id.main_episode_list))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a cell 500 ms after the last tap (which blocks taps that long). */
    private static void tap(Activity home, int position) {
        // Moving the paused main looper's clock forward 500 ms lets the previous tap's lockout run
        // out. Without this, a second tap in the same test would be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        cell(home, position).performClick();
        // Running the tasks the click posted records the started activity before started() reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the caller started last for a result (a tutorial may follow it). */
    private static Intent started(Activity caller, Class<?> type) {
        ShadowActivity.IntentForResult started;
        // Activity.startActivity records a start with request code -1, so plain starts such as the
        // tutorial are skipped. If the queue runs out, the next entry is null and the loop throws.
        do {
            started = shadowOf(caller).getNextStartedActivityForResult();
        } while (started.requestCode == -1);
        // The component's class name must match, so the first real for-result start has to be the
        // expected screen.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Start -> content 1's episodes in 2 columns, ads at 2 and 3, locked ones marked; #1 -> download. */
    @Test
    public void homeShowsEpisodesAndTapDownloads() throws Exception {
        MainActivity home = startHome().get();
        // Builds one comma-ended entry per cell: "ad" for a cell with no episode_title view,
        // otherwise the title, with "*" when its not-readable mark is shown.
        String cells = "";
        for (int i = 0; i < 6; i++) {
            TextView title = cell(home, i).findViewById(R.id.episode_title);
            cells += title == null ? "ad," : title.getText()
                    + (cell(home, i).findViewById(R.id.episode_not_readable).isShown() ? "*," : ",");
        }
        assertEquals("Sky Harbor #1,Sky Harbor #2,ad,ad,Sky Harbor #3*,Sky Harbor #4*,", cells);
        // Cells 0 and 1 share a top edge only when they sit side by side, which shows the grid has
        // two columns.
        assertEquals(cell(home, 0).getTop(), cell(home, 1).getTop());
        tap(home, 0);
        started(home, DownloadEpubActivity.class);
    }

    /** The ad cells stay at 2 and 3: blanks fill a short list, and added episodes go after the ads. */
    @Test
    public void episodeGridKeepsAdCells() throws Exception {
        MainActivity home = startHome().get();
        RecyclerView grid = home.findViewById(R.id.main_episode_list);
        EpisodeAdapter adapter = (EpisodeAdapter) grid.getAdapter();
        // Emptying the adapter first means the grid below holds only content 2's episodes plus the
        // fixed ad cells and the blank.
        adapter.set(new ArrayList<>());
        adapter.add(new EpisodeTblOpenHelper(home).getEpisodesInContent(2)); // 5 episodes and a blank
        // The rows are bound in later layout passes, so the test polls until the count reaches 10
        // and position 5 has a view holder.
        waitFor(() -> adapter.getItemCount() == 10 && grid.findViewHolderForAdapterPosition(5) != null);
        // The first added episode lands at position 4, after the ad cells at 2 and 3, not at
        // position 0.
        assertEquals("Lanterns #1", ((TextView) cell(home, 4).findViewById(R.id.episode_title)).getText().toString());
    }

    /** Locked -> point check; stored but newer on the server -> dialog 7 (no: old file); current -> viewer. */
    @Test
    public void openEpisodeBranches() throws Exception {
        MainActivity home = startHome().get();
        // Cell 4 is Sky Harbor #3, which the first test shows as locked.
        tap(home, 4);
        started(home, PointCheckActivity.class);
        EpisodeTblOpenHelper episodes = new EpisodeTblOpenHelper(home);
        // Setting download on row 102 and creating an empty file at its EPUB path make episode 102
        // count as stored.
        EpisodeData data = episodes.getEpisode(102);
        data.download = true;
        episodes.updateRow(data);
        File epub = new File(SatellitePathUtil.getEpubFilePath(home, 102));
        epub.getParentFile().mkdirs();
        epub.createNewFile();
        // After the server's EPUB version for 102 goes up, checkMainScreenRefresh re-syncs. The
        // row's epubUpdate flag turns true only once that answer is stored.
        ApiServer.bumpEpubVersion(102);
        home(home).checkMainScreenRefresh();
        waitFor(() -> episodes.getEpisode(102).epubUpdate);
        tap(home, 1);
        press(home, "SimpleYesNoDialog7", DialogInterface.BUTTON_NEGATIVE);
        started(home, FxlViewerActivity.class);
        // The test's own copy still has download true, so writing it back with epubUpdate false
        // leaves a stored, current episode and no dialog.
        data.epubUpdate = false;
        episodes.updateRow(data);
        tap(home, 1);
        started(home, FxlViewerActivity.class);
    }

    /**
     * Replaces "AreaInfo" in each simple class name with a space and trims the last one, so
     * ComicDeliveryAreaInfo then PointGetAreaInfo give "ComicDelivery PointGet".
     */
    private static String names(List<AreaAdapter.AreaInfo> areas) {
        String s = "";
        for (AreaAdapter.AreaInfo area : areas) {
            s += area.getClass().getSimpleName().replace("AreaInfo", " ");
        }
        return s.trim();
    }

    /** The server's layout pattern 0 with its two frames; an unknown area type stops the layout. */
    @Test
    public void areasOfLayoutPattern() throws Exception {
        // The pattern must be set before startHome so that the start job stores pattern 0.
        ApiServer.setLayoutPattern(0);
        MainActivity home = startHome().get();
        List<AreaAdapter.AreaInfo> areas = AreaInfoCreator.createAreaInfoList(home, home(home));
        assertEquals("ComicDelivery PointGet AdsFrame Information Banner", names(areas));
        // The frame at index 2 carries its own nested list of ad areas.
        assertEquals("DFPBanner GreeAdsReward AdColony", names(((AreaAdapter.AdsFrameAreaInfo) areas.get(2)).mAreaInfoList));
        assertEquals("News Links PushNotification", names(((AreaAdapter.InformationAreaInfo) areas.get(3)).mAreaInfoList));
        Resources r = home.getResources();
        // Built from the activity's own assets, metrics and configuration, so every other lookup
        // stays the same and only the banner's typed array is swapped.
        Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public TypedArray obtainTypedArray(int id) { // the banner's type becomes "-", no area's
                return super.obtainTypedArray(id == R.array.area_banner ? R.array.area_types : id);
            }
        };
        try {
            // The wrapper passes every call through to home except getResources, so
            // createAreaInfoList reads the swapped array.
            AreaInfoCreator.createAreaInfoList(new ContextWrapper(home) {
                @Override
                public Resources getResources() {
                    return res;
                }
            }, home(home));
            // Reached only if no exception was thrown, which fails the test.
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("エリア情報エラー:-", expected.getMessage());
        }
    }

    /** The login bonus dialog with its first days stamped. */
    private static Dialog bonus(MainActivity home, int stamps) throws Exception {
        // The bonus dialog fragment is tagged "point" and arrives after the start job's calls, so
        // the test waits for it before reading it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("point") != null);
        Dialog bonus = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("point")).getDialog();
        int[] days = {R.id.dialog_point_day_1, R.id.dialog_point_day_2, R.id.dialog_point_day_3};
        for (int i = 0; i < days.length; i++) {
            // Each of the three day slots has a drawable exactly when its index is below stamps.
            // With stamps = 2, days 1 and 2 are stamped and day 3 is empty.
            assertEquals(i < stamps, ((ImageView) bonus.findViewById(days[i])).getDrawable() != null);
        }
        return bonus;
    }

    /** A day's first start: one stamp; the next day: two, and Read opens the suggested episode. */
    @Test
    public void dailyLoginBonus() throws Exception {
        // The server's date is set before the first start, so that launch is the day's first and
        // earns one stamp.
        ApiServer.setToday("2024-04-01");
        ActivityController<MainActivity> controller = startHome();
        MainActivity home = controller.get();
        bonus(home, 1).findViewById(R.id.dialog_point_close).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("point") == null);
        ApiServer.setToday("2024-04-02");
        // The stored last bonus date is set to the day before the server's new date, so the resume
        // counts as a new day's first start.
        new SatellitePreferencesUtil(home).setLoginBonusDate("20240401");
        EpisodeTblOpenHelper episodes = new EpisodeTblOpenHelper(home);
        EpisodeData suggested = episodes.getEpisode(302);
        suggested.view_enabled = true; // readable: the dialog hides the mark of points to spend
        episodes.updateRow(suggested);
        // Pausing and resuming the same activity runs the login bonus check again without a new
        // launch.
        controller.pause().resume();
        Dialog bonus = bonus(home, 2);
        assertEquals(View.INVISIBLE, bonus.findViewById(R.id.dialog_point_consume).getVisibility());
        // Locking episode 302 again before Read is pressed makes Read go to the point check.
        suggested.view_enabled = false;
        episodes.updateRow(suggested);
        bonus.findViewById(R.id.dialog_point_button).performClick();
        PointCheckActivity.CheckPointInfo check =
                started(home, PointCheckActivity.class).getParcelableExtra("checkPointInfo");
        assertEquals(302, check.episodeId);
    }
}
