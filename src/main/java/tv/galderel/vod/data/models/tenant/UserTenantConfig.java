package tv.galderel.vod.data.models.tenant;

/** The country and partner the user chose, saved between starts. */
public class UserTenantConfig {
    public Country country;
    public Partner partner;
}
