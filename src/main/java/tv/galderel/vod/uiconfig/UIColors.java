package tv.galderel.vod.uiconfig;

import android.graphics.Color;

/** The colours the screens are styled with. */
public class UIColors {
    public int backgroundColor = Color.rgb(0x12, 0x16, 0x22);
    public int textColor = Color.WHITE;
    public int accentColor = Color.rgb(0xE5, 0x39, 0x35);
    public int borderColor = Color.rgb(0xB0, 0xBE, 0xC5);
    public int labelBackground = Color.rgb(0x26, 0x32, 0x38);
    // A bar's background (the season tabs) and the text of its selected entry.
    public int primaryColor = Color.rgb(0x1E, 0x27, 0x3A);
    public int selectedTextColor = Color.rgb(0xFF, 0xCA, 0x28);
}
