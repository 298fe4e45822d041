package tv.galderel.vod.mediaplayer.utils;

import java.util.ArrayList;
import java.util.HashMap;

import tv.galderel.vod.data.models.api.Asset;

/**
 * Keeps the asset lists that the media layer browses, by key: "playlists-<id>" for a playlist's
 * items, "childs-<id>" for the children of an asset.
 */
public class AssetHelper {

    private static final HashMap<String, ArrayList<Asset>> lists = new HashMap<>();

    /** Keeps the children of the given asset. */
    public static void keepChildren(Asset asset) {
        keepList("childs-" + asset.id, asset.childs);
    }

    /** Keeps a list under the given key. */
    public static synchronized void keepList(String key, ArrayList<Asset> assets) {
        lists.put(key, assets);
    }
}
