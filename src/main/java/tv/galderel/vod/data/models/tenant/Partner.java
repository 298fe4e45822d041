package tv.galderel.vod.data.models.tenant;

/** A partner (tenant) of a country: its API server's base url, its status ("Active") and its logo. */
public class Partner {
    public int id;
    public String name;
    public String url;
    public String status;
    public String logoLrg;
}
