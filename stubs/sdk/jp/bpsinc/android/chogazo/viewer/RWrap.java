// Stand-in for the chogazo viewer SDK's resource wrapper: only the id the app reads.
package jp.bpsinc.android.chogazo.viewer;

public final class RWrap {
    public static final class string {
        /** The SDK's positive dialog label; the framework's "OK" serves here. */
        public static final int viewer_dlg_btn_positive = android.R.string.ok;
    }
}
