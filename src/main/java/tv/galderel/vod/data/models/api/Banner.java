/*
 * An empty model with no fields, so it carries no data.
 */
package tv.galderel.vod.data.models.api;

public class Banner {
}
