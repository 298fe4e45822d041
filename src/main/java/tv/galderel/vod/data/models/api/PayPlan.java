/*
 * A pay plan with its id and name; setAssetId ties it to an asset.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;

public class PayPlan implements Serializable {
    public int id;
    public String name;
    public int assetId;

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }
}
