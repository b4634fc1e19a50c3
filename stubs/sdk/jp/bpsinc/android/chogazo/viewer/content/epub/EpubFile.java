// Stand-in for the chogazo viewer SDK: an opened EPUB, its pages in spine order.
package jp.bpsinc.android.chogazo.viewer.content.epub;

import java.util.List;

public class EpubFile {

    private final List<String> mPages;

    public EpubFile(List<String> pages) {
        mPages = pages;
    }

    public int getPageCount() {
        return mPages.size();
    }

    /** Zip entry name of the page at index (0-based). */
    public String getPage(int index) {
        return mPages.get(index);
    }
}
