/*
 * A subscription of the account, known only by its asset name.
 */
package tv.galderel.vod.data.models.api;

public class Subscription {
    public String assetName;
}
