/*
 * A genre of an asset, kept as its name only.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;

public class Genre implements Serializable {
    public String name;
}
