/*
 * A sub-profile of the account, with a current flag and its avatar given both as a path and as a
 * url.
 */
package tv.galderel.vod.data.models.api;

public class SubProfile {
    public long id;
    public boolean current;
    public String profileName;
    public String name;
    public String surname;
    public String email;
    public String mobile;
    public String avatarPath;
    public String avatarUrl;
}
