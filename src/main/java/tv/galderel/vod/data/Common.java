package tv.galderel.vod.data;

/** Constants shared by the screens and their components. */
public class Common {

    /** What a video button of an asset screen does. */
    public enum ButtonType {
        BTN_PLAY,
        BTN_DOWNLOAD,
        BTN_DOWNLOAD_CANCEL_REMOVE
    }
}
