/*
 * Choices of view style: four button kinds and one dropdown.
 */
package tv.galderel.vod.data.enums;

public enum MaterialViewType {
    BUTTON_ACCENT,
    BUTTON_ACCENT_NO_DECO_ROUND,
    BUTTON_BACK_STROKE_ROUND,
    BUTTON_SECONDARY,
    DROPDOWN_DOWN_ARROW
}
