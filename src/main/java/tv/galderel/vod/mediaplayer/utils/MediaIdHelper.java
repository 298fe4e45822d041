package tv.galderel.vod.mediaplayer.utils;

/**
 * A media id names a playable item within the list it is browsed from: "category/value|musicId",
 * e.g. "asset/42|<session id>" for a session of asset 42.
 */
public class MediaIdHelper {

    private static final char CATEGORY_SEPARATOR = '/';
    private static final char LEAF_SEPARATOR = '|';

    public static String createMediaId(String category, String value, String musicId) {
        return category + CATEGORY_SEPARATOR + value + LEAF_SEPARATOR + musicId;
    }

    /** The playable item's own id; a media id without a list is that id itself. */
    public static String extractMusicIdFromMediaId(String mediaId) {
        int pos = mediaId.indexOf(LEAF_SEPARATOR);
        return pos < 0 ? mediaId : mediaId.substring(pos + 1);
    }

    /** The value of the list the item is browsed from, e.g. "42" for "asset/42|..."; null without one. */
    public static String extractBrowseCategoryValueFromMediaId(String mediaId) {
        int start = mediaId.indexOf(CATEGORY_SEPARATOR);
        int end = mediaId.indexOf(LEAF_SEPARATOR);
        return start < 0 ? null : mediaId.substring(start + 1, end < 0 ? mediaId.length() : end);
    }
}
