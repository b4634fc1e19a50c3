// Stand-in for the Guardian DRM SDK: the app only initialises it once per process. DRM itself is
// not rebuilt (nothing to set up here); .drm EPUBs are read as plain EPUBs by the viewer stand-in.
package jp.bpsinc.android.guardian.drm;

public class DrmManager {

    public static void init() {
    }
}
