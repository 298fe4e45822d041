/*
 * One playable video; UserDataMgr matches scheduled downloads on assetId plus videoRole.
 */
package tv.galderel.vod.data.models;

import java.io.Serializable;

public class AssetVideo implements Serializable {
    public int assetId;
    public String videoRole;
    public String streamUrl;
}
