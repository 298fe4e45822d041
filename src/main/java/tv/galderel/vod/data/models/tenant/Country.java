/*
 * Plain data for one country: its id, its name and its list of partners.
 */
package tv.galderel.vod.data.models.tenant;

import java.util.ArrayList;

public class Country {
    public int id;
    public String name;
    public ArrayList<Partner> partners;
}
