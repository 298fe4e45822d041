/*
 * A content advisory of an asset: a code and its name.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;

public class Advisory implements Serializable {
    public String code;
    public String name;
}
