/*
 * A device, known by its id and name.
 */
package tv.galderel.vod.data.models.api;

public class Device {
    public int id;
    public String name;
}
