/*
 * An asset's rating, by id and code; Serializable, like Asset.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;

public class Rating implements Serializable {
    public int id;
    public String code;
}
