/*
 * An access token together with the id of its user.
 */
package tv.galderel.vod.data.models.api;

public class Token {
    public String accessToken;
    public String userId;
}
