package net.talveren.estante.android.satellite.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateStringUtil {

    /** "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String createDateTimeString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
