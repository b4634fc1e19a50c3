/*
 * Drives the comic-list tab end to end on the app launched against the API server. The tests cover
 * the row order with the ad row second, opening a free comic's home, the JumpPlus confirmation,
 * the sign-in needed before a purchase, an empty list and the thumbnail file cache. Each test
 * starts the home screen and then waits on the main looper for the asynchronous loads to finish.
 */
package net.talveren.estante.android.satellite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import net.talveren.estante.android.satellite.api.content.ContentData;
import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;
import net.talveren.estante.android.satellite.jump_plus.JumpPlusProgressActivity;
import net.talveren.estante.android.satellite.jump_plus.PurchaseJumpActivity;
import net.talveren.estante.android.satellite.main.ComicListAdapter;
import net.talveren.estante.android.satellite.main.ComicListFragment;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.jumpplus.JumpPlusAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComicListJumpPlusTest extends AppTestBase {

    @After
    public void signOut() {
        // Runs after every test, so a signed-in state set by one test does not carry into the
        // next.
        JumpPlusAccount.setSignedIn(false, null);
    }

    /** Opens the comic-list tab and waits until its first rows and the ad are shown. */
    private static ListView comicList(MainActivity activity) throws Exception {
        activity.findViewById(R.id.footer_comic_list).performClick();
        waitFor(() -> activity.findViewById(R.id.comic_list) != null);
        ListView list = activity.findViewById(R.id.comic_list);
        // The list counts as ready only when the second row's pr_label is visible, that is, when
        // the ad row has been filled in.
        waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1)
                .findViewById(R.id.pr_label).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Comic list tab: every content in DB order, the ad row second; a free comic opens its home. */
    @Test
    public void comicListOpensFreeComic() throws Exception {
        MainActivity activity = startHome().get();
        ListView list = comicList(activity);
        // Item ids are listed in position order; going by the test's description, the second
        // entry, 0, is the ad row between contents 1 and 2.
        assertEquals("[1, 0, 2, 3, 4]", ids(list.getAdapter()));
        assertEquals("Sky Harbor",
                ((TextView) list.getChildAt(0).findViewById(R.id.comic_title)).getText());
        assertEquals("PR Ad 10", ((TextView) list.getChildAt(1).findViewById(R.id.ad_title)).getText());

        // Scrolling to position 2 makes that row child 0, so the click passes child 0 with
        // position 2 and id 2.
        list.setSelection(2);
        waitFor(() -> list.getFirstVisiblePosition() == 2);
        list.performItemClick(list.getChildAt(0), 2, 2);
        // Opening a comic returns to the home fragment, which then lists that comic's episodes.
        waitFor(() -> home(activity) != null && home(activity).isResumed());
        RecyclerView episodes = activity.findViewById(R.id.main_episode_list);
        waitFor(() -> episodes.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Lanterns #1", ((TextView) episodes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.episode_title)).getText().toString());
    }

    /** JumpPlus: a JumpPlus row asks (28), yes opens the JumpPlus app; purchases need a sign-in. */
    @Test
    public void jumpPlusRowOpensAppAndPurchaseNeedsSignIn() throws Exception {
        MainActivity activity = startHome().get();
        ListView list = comicList(activity);
        // Row 0, the content with id 1, is the JumpPlus comic, and dialog 28 asks before the app
        // is left.
        list.performItemClick(list.getChildAt(0), 0, 1);
        press(activity, "SimpleYesNoDialog28", DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The view intent carries the row's JumpPlus id as data_id.
        assertEquals("jp-0001", intent.getData().getQueryParameter("data_id"));

        SatelliteInterface app = (SatelliteInterface) activity.getApplication();
        // While signed out, the progress screen shows OK dialog 34 and finishes when it is
        // pressed.
        app.callPurchaseJump(activity, true, false);
        JumpPlusProgressActivity progress = next(activity, JumpPlusProgressActivity.class).get();
        press(progress, "SimpleOkDialog34", DialogInterface.BUTTON_POSITIVE);
        assertTrue(progress.isFinishing());

        JumpPlusAccount.setSignedIn(true, "jp-0001");
        app.callPurchaseJump(activity, true, false);
        progress = next(activity, JumpPlusProgressActivity.class).get();
        // The progress result is handed back the way Android would, so the caller goes on to start
        // the purchase screen.
        shadowOf(activity).receiveResult(progress.getIntent(), shadowOf(progress).getResultCode(),
                shadowOf(progress).getResultIntent());
        PurchaseJumpActivity purchase = next(activity, PurchaseJumpActivity.class).get();
        assertEquals("Purchase jp-0001", ((TextView) purchase.findViewById(
                R.id.purchase_jump_message)).getText().toString());
    }

    /** No contents: no rows, not even the ad row, and the ad that comes shows nowhere. */
    @Test
    public void emptyComicList() throws Exception {
        MainActivity activity = startHome().get();
        // Deleting every row of ContentTbl after startup leaves the tab with nothing to list.
        new ContentTblOpenHelper(activity).getWritableDatabase().delete("ContentTbl", null, null);
        MainFrameTest.click(activity, R.id.footer_comic_list, ComicListFragment.TAG);
        assertEquals(0, ((ListView) activity.findViewById(R.id.comic_list)).getCount());
    }

    /** A loaded thumbnail is saved at getThumbnailPath, and later rows read it from that file. */
    @Test
    public void thumbnailIsCachedAtItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentData data = content(2);
        data.thumbnail_uri = "thumbnail/c2.png";
        ComicListAdapter adapter = new ComicListAdapter(context, null, Arrays.asList(data));
        ImageView loading = adapter.getView(0, null, new FrameLayout(context))
                .findViewById(R.id.comic_thumbnail);
        // The 30-pixel bitmap is the loading image and the 120-pixel one is the loaded thumbnail.
        assertEquals(30, width(loading)); // the loading image
        File file = new File(data.getThumbnailPath(context));
        // Waits for both the file and the view, since the file is written and the image replaced
        // asynchronously.
        waitFor(() -> file.exists() && width(loading) == 120);

        data.thumbnail_uri = null; // a new load could only fail now: the image is the file's
        // A fresh getView with no uri can show 120 pixels only by reading the saved file.
        ImageView cached = adapter.getView(0, null, new FrameLayout(context))
                .findViewById(R.id.comic_thumbnail);
        assertEquals(120, width(cached));
    }

    private static ContentData content(int id) {
        ContentData data = new ContentData();
        data.content_id = id;
        return data;
    }

    /**
     * Collects the adapter's item ids in position order, for example [1, 0, 2, 3, 4], so one
     * assertEquals can compare them.
     */
    private static String ids(Adapter adapter) {
        long[] ids = new long[adapter.getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = adapter.getItemId(i);
        }
        return Arrays.toString(ids);
    }

    private static int width(ImageView image) {
        // Casts the drawable to BitmapDrawable, which holds in this test for both the loading
        // image and the thumbnail.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }
}
