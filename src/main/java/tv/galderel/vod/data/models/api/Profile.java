/*
 * The account's profile: username, email and mobile number.
 */
package tv.galderel.vod.data.models.api;

public class Profile {
    public String username;
    public String email;
    public String mobile;
}
