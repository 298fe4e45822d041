package tv.galderel.vod.mediaplayer.utils;

import android.util.Log;

/** Log calls of the media layer: a tag per class and messages joined from their parts. */
public class LogHelper {

    private static final String PREFIX = "vod_";

    public static String makeLogTag(Class cls) {
        return PREFIX + cls.getSimpleName();
    }

    public static void debug(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    public static void warn(String tag, Object... messages) {
        Log.w(tag, join(messages));
    }

    public static void error(String tag, Object... messages) {
        Log.e(tag, join(messages));
    }

    private static String join(Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object m : messages)
            sb.append(m);
        return sb.toString();
    }
}
