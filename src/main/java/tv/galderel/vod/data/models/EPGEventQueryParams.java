/*
 * Guide event query values; each boxed field may be null.
 */
package tv.galderel.vod.data.models;

public class EPGEventQueryParams {
    public Boolean events;
    public String eventStartDate;
    public String eventEndDate;
    public Integer eventTake;
}
