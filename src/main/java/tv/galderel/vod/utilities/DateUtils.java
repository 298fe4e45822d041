package tv.galderel.vod.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the API takes them. */
public final class DateUtils {

    private DateUtils() {
    }

    /** Now, as "yyyy-MM-dd'T'HH:mm:ss" in local time. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
