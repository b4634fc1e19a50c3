// Stand-in for the chogazo viewer SDK: the reader of DRM-protected (.drm) EPUBs. The DRM is a
// stand-in too, so the file is read like a plain EPUB.
package jp.bpsinc.android.chogazo.viewer.content.epub;

public class GuardianEpubReader extends EpubReader {
}
