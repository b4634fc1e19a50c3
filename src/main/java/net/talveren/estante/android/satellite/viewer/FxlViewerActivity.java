/*
 * Shows one page at a time of an EPUB that it opens through a reader class named in the intent. It
 * logs each page it shows and reports a long tap as a favorite. Paging before the first page asks
 * the application for the previous episode; paging past the last asks for the next episode or the
 * next content's first episode. The offer screens return their choice to onActivityResult, which
 * either starts a point check for a locked episode or finishes with that episode and an action for
 * the caller.
 */
package net.talveren.estante.android.satellite.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.bpsinc.android.chogazo.viewer.content.ViewerContents;
import jp.bpsinc.android.chogazo.viewer.content.epub.EpubFile;
import jp.bpsinc.android.chogazo.viewer.content.epub.EpubReader;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.api.content.EpisodeData;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;
import net.talveren.estante.android.satellite.util.LogUtil;

/**
 * Stand-in for the fixed-layout EPUB viewer: shows the page number of each page of the EPUB's
 * spine. The next/previous buttons turn pages; a long tap adds the page to the favorites.
 * Past either end it offers the next/previous episode and returns it (123, "epubNextAction").
 */
public class FxlViewerActivity extends SatelliteBaseActivity implements View.OnClickListener {

    private static final String SCREEN_ID = "viewer";

    /**
     * The episode being read; its fields decide the start page, which neighbouring episodes are
     * asked for and the analysis arguments.
     */
    private EpisodeDirectionInfo mInfo;

    private EpubFile mBook;

    private String mTitle;

    /** 0-based index of the page shown. */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fxl_viewer);
        ViewerContents contents = (ViewerContents) getIntent().getSerializableExtra("INTENT_KEY_CONTENTS");
        mInfo = getIntent().getParcelableExtra("episodeDirectionInfo");
        try {
            // The reader class is loaded by name and needs a public no-argument constructor; any
            // failure here is only logged and leaves mBook null.
            EpubReader reader = (EpubReader) Class.forName(contents.getReaderClassName()).newInstance();
            mBook = reader.open(contents.getPath());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // A book that cannot be opened or has no pages finishes the activity at once, so every
        // later use of mBook has at least one page.
        if (mBook == null || mBook.getPageCount() == 0) {
            finish();
            return;
        }
        EpisodeData episode = new EpisodeTblOpenHelper(this).getEpisode(mInfo.episodeId);
        mTitle = episode != null ? episode.title : "";
        // Coming back from the next episode (direction 5) starts at the last page.
        mPage = savedInstanceState != null ? savedInstanceState.getInt("page")
                : mInfo.direction == 5 ? mBook.getPageCount() - 1 : 0;

        View page = findViewById(R.id.viewer_page);
        page.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                addFavorite();
                return true;
            }
        });
        // Both buttons share onClick, which tells them apart by view id.
        findViewById(R.id.viewer_prev).setOnClickListener(this);
        findViewById(R.id.viewer_next).setOnClickListener(this);
        showPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back, so recreation keeps the current page instead of going to the
        // first or last one.
        outState.putInt("page", mPage);
    }

    @Override
    public void onClick(View v) {
        // Any click other than viewer_next counts as previous.
        turnPage(v.getId() == R.id.viewer_next ? 1 : -1);
    }

    /**
     * Only a page in 0..pageCount-1 is stored, and stepping outside that range leaves mPage
     * unchanged. Example: with 3 pages, at page 2, a delta of 1 gives 3, which is not below 3, so
     * showEnd runs.
     */
    private void turnPage(int delta) {
        int page = mPage + delta;
        if (page < 0) {
            int prev = mSatelliteInterface.getPrevEpisodeInContent(mInfo.contentId, mInfo.episodeId);
            // With no previous episode (-1) the tap does nothing.
            if (prev != -1) {
                mSatelliteInterface.showPrevEpisode(this, mInfo.contentId, prev);
            }
        } else if (page >= mBook.getPageCount()) {
            showEnd();
        } else {
            mPage = page;
            showPage();
        }
    }

    private void showPage() {
        ((TextView) findViewById(R.id.viewer_title)).setText(
                getString(R.string.reader_page, mTitle, mPage + 1, mBook.getPageCount()));
        ((TextView) findViewById(R.id.viewer_page)).setText((mPage + 1) + "\n" + mBook.getPage(mPage));
        // Every page shown is logged as analysis event 3 with its 1-based number, including the
        // first page on create and a restored page.
        mSatelliteInterface.saveAnalysisData(3, createPageArgs());
    }

    /** Past the last page: the next episode, else the next content's first one, else dialog 10. */
    private void showEnd() {
        int contentId = mInfo.contentId;
        int next = mSatelliteInterface.getNextEpisodeInContent(contentId, mInfo.episodeId);
        // The checks run in order, so a later episode in the same content is chosen before any
        // move to the next content.
        if (next != -1) {
            mSatelliteInterface.showNextEpisode(this, contentId, next);
            return;
        }
        int nextContentId = mSatelliteInterface.getNextContentId(contentId);
        // With no next content, OK dialog 10 is all that is shown.
        if (nextContentId == -1) {
            showOkDialog(10, null);
            return;
        }
        // A content without episodes has not been delivered yet.
        int first = mSatelliteInterface.getFirstEpisodeInContent(nextContentId);
        if (first == -1) {
            mSatelliteInterface.showUndeliveredContent(this, contentId, first);
        } else {
            mSatelliteInterface.showContentEnd(this, contentId, mInfo.episodeId, nextContentId, first);
        }
    }

    private void addFavorite() {
        Bundle args = createPageArgs();
        // The long-tapped page is added as a string, next to the int page that createPageArgs
        // already puts in.
        args.putString("longTappedPage", Integer.toString(mPage + 1));
        mSatelliteInterface.saveAnalysisData(10, args);
        SatelliteInterface.FavoriteAddInfo info = new SatelliteInterface.FavoriteAddInfo();
        info.mCallerActivity = this;
        // A fresh Bundle is built, so the favorite does not carry the longTappedPage key that was
        // added to the analysis arguments.
        info.mArgs = createPageArgs();
        mSatelliteInterface.addFavorite(info);
    }

    private Bundle createPageArgs() {
        Bundle args = new Bundle();
        args.putInt("contentId", mInfo.contentId);
        args.putInt("episodeId", mInfo.episodeId);
        // Page numbers leave this class 1-based, while mPage is 0-based.
        args.putInt("page", mPage + 1);
        args.putString("screenId", SCREEN_ID);
        return args;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The offer screens and request 124 return the chosen episode the same way. A result that
        // is not RESULT_OK, or has no data, leaves the viewer on its page.
        if (requestCode == EpisodeOfferActivity.REQUEST_CODE || requestCode == 124) {
            if (resultCode == RESULT_OK && data != null) {
                openEpisode((EpisodeDirectionInfo) data.getParcelableExtra("episodeDirectionInfo"));
            }
        } else {
            // 134 and 128 (a locked episode unlocked from here) go to the application.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Readable: back to the caller to reopen (2) or download (1) it; locked: point check. */
    private void openEpisode(EpisodeDirectionInfo info) {
        // A locked episode is not returned; the point check starts and the viewer stays open.
        if (!mSatelliteInterface.isEpisodeEnable(info.episodeId)) {
            mSatelliteInterface.checkPoint(this, new PointCheckActivity.CheckPointInfo(info));
            return;
        }
        // Download status 2 gives action 2; any other status gives action 1.
        int action = mSatelliteInterface.getEpubDownloadStatus(info.episodeId) == 2 ? 2 : 1;
        setResult(RESULT_OK, new Intent().putExtra("epubNextAction", action)
                .putExtra("episodeDirectionInfo", info));
        finish();
    }
}
