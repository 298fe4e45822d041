package tv.galderel.vod.components.rvVideoButton;

import java.util.List;

import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.models.AssetVideo;

/** A button of an asset screen for some of the asset's videos: play one, or remove their downloads. */
public class VideoButton {

    public final MaterialItem materialItem;
    private final Common.ButtonType buttonType;
    private final List<AssetVideo> videos;

    public VideoButton(MaterialItem materialItem, Common.ButtonType buttonType, List<AssetVideo> videos) {
        this.materialItem = materialItem;
        this.buttonType = buttonType;
        this.videos = videos;
    }

    public Common.ButtonType getButtonType() {
        return buttonType;
    }

    /** The videos whose download state the button shows. */
    public List<AssetVideo> getVideos() {
        return videos;
    }
}
