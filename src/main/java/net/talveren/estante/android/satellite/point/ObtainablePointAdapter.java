package net.talveren.estante.android.satellite.point;

/**
 * Holder of the ways to obtain points that PointFragment lists.
 */
public class ObtainablePointAdapter {

    public static class ObtainablePointInfo {
        public String title;
        public int type;
        public boolean available;
    }
}
