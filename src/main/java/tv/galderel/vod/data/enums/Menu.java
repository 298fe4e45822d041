package tv.galderel.vod.data.enums;

/** Holder of the header icon constants. */
public class Menu {
    public enum Icon {
        IC_BACK,
        IC_CLOSE
    }
}
