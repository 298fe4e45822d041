/*
 * A user's downloaded assets; UserDataMgr replaces a null list with an empty one.
 */
package tv.galderel.vod.data.models.download;

import java.util.ArrayList;
import tv.galderel.vod.data.models.api.Asset;

public class UserBasedAssetCache {
    public ArrayList<Asset> assets;
}
