package tv.galderel.vod.uiconfig;

/** The UI configuration; its colours are the defaults until a configuration is loaded. */
public class UIConfigMgr {

    private static final UIConfigMgr instance = new UIConfigMgr();
    private final UIColors colors = new UIColors();

    public static UIConfigMgr getInstance() {
        return instance;
    }

    public UIColors getColors() {
        return colors;
    }
}
