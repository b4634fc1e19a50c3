package net.talveren.estante.android.satellite;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.ApiServer;
import net.talveren.estante.android.satellite.api.content.EpisodeData;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;
import net.talveren.estante.android.satellite.loading.LoadingFragment;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The branches of the start job: retry after a failed call, update dialogs, re-sync. */
public class LoadingTest extends AppTestBase {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for dialog 2 over the loading screen, checks its nextAction and presses OK. */
    private static void retry(MainActivity activity, int nextAction) throws Exception {
        dialog(activity, "SimpleOkDialog2");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoadingFragment.TAG));
        assertNull(home(activity));
        assertEquals(nextAction, activity.getSupportFragmentManager().findFragmentByTag(
                "SimpleOkDialog2").getArguments().getBundle("argument").getInt("nextAction"));
        press(activity, "SimpleOkDialog2", DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * No answer: dialog 2, OK once the server is back goes on to home. Saved tokens the server
     * forgot: the retries get a new access token, then a new ID token.
     */
    @Test
    public void failedCallRetriesOnOk() throws Exception {
        ApiServer.stop();
        MainActivity activity = launch();
        dialog(activity, "SimpleOkDialog2");
        ApiServer.start(ApiServer.DEFAULT_PORT);
        retry(activity, 1);
        waitFor(() -> home(activity) != null && home(activity).isResumed());

        ApiServer.reset();
        MainActivity again = launch();
        retry(again, 2);
        retry(again, 1);
        waitFor(() -> home(again) != null && home(again).isResumed());
    }

    /**
     * Older than the newest version (1.0 < 1.10): 13, cancel goes on with the server's layout;
     * older than the oldest supported: 12 closes.
     */
    @Test
    public void updateDialogs() throws Exception {
        ApiServer.setVersions("1.10", "1.0");
        ApiServer.setLayoutPattern(2);
        MainActivity activity = launch();
        press(activity, "SimpleYesNoDialog13", DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> home(activity) != null && home(activity).isResumed());
        assertEquals(2, new SatellitePreferencesUtil(activity).getLayoutPattern());
        RecyclerView areas = (RecyclerView) home(activity).getView().findViewById(R.id.main_area_list);
        assertEquals(11, areas.getAdapter().getItemCount());

        ApiServer.setVersions("2.0", "1.10");
        MainActivity forced = launch();
        press(forced, "SimpleYesNoDialog12", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(forced).getNextStartedActivity().getData().toString()
                .contains(forced.getPackageName()));
        assertTrue(forced.isFinishing());
        assertNull(home(forced));
    }

    /** Starting again keeps downloaded EPUBs and marks those the server has a newer one of. */
    @Test
    public void resyncKeepsDownloadsAndMarksUpdates() throws Exception {
        MainActivity activity = startHome().get();
        EpisodeTblOpenHelper episodes = new EpisodeTblOpenHelper(activity);
        for (int id : new int[]{101, 102}) {
            EpisodeData data = episodes.getEpisode(id);
            data.download = true;
            episodes.updateRow(data);
        }
        ApiServer.bumpEpubVersion(101);
        ApiServer.bumpEpubVersion(201);

        startHome();
        assertTrue(episodes.getEpisode(101).download && episodes.getEpisode(101).epubUpdate);
        assertEquals(2, episodes.getEpisode(101).epub_version);
        assertTrue(episodes.getEpisode(102).download && !episodes.getEpisode(102).epubUpdate);
        assertFalse(episodes.getEpisode(201).download || episodes.getEpisode(201).epubUpdate);
    }
}
