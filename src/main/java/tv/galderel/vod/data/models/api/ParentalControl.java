/*
 * Parental settings: two switches, the PIN and an optional rating id.
 */
package tv.galderel.vod.data.models.api;

public class ParentalControl {
    public boolean parentalControl;
    public boolean filterEnabled;
    public String parentalPin;
    public Integer parentalRatingId;
}
