package tv.galderel.vod.data.models;

import java.io.Serializable;

public class AssetVideo implements Serializable {
    public String videoRole;
    public String streamUrl;
}
