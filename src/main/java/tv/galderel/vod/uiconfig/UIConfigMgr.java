package tv.galderel.vod.uiconfig;

/** The UI configuration; its colours are the defaults until a configuration is loaded. */
public class UIConfigMgr {

    private static final UIConfigMgr instance = new UIConfigMgr();
    private UIColors colors = new UIColors();

    public static UIConfigMgr getInstance() {
        return instance;
    }

    public UIColors getColors() {
        return colors;
    }

    /** After a change of partner: the defaults again, until that partner's configuration is loaded. */
    public void reload() {
        colors = new UIColors();
    }
}
