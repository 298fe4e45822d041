package tv.galderel.vod.data.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import tv.galderel.vod.data.models.AssetVideo;

/** A catalogue item: movie, music, show, season, episode, channel, program, pack or playlist (by type). */
public class Asset implements Serializable {
    public int id;
    public String name;
    public String title;
    public String titleBrief;
    public String type;
    public String slug;
    public String summaryLong;
    public String summaryShort;
    public int year;
    // Seconds.
    public int duration;
    public String expiresIn;
    public ArrayList<Image> images;
    public ArrayList<Person> persons;
    public ArrayList<Genre> genres;
    public ArrayList<Advisory> advisories;
    public Rating rating;
    public ArrayList<Object> entitlements;
    public ArrayList<PayPlan> payPlans;
    // The videos it has, by role (main, trailer...).
    public ArrayList<AssetVideo> videos;
    public ArrayList<Asset> packages;
    public ArrayList<Asset> related;
    public ArrayList<Asset> childs;
    public EPGEvent epgEvent;
    // Where the asset sits in a container (set by the container listings).
    public String containerType;
    public Integer containerPlaylistId;
    public Integer containerPosition;

    public String getContainerType() {
        return containerType;
    }

    public Integer getContainerPlaylistId() {
        return containerPlaylistId;
    }

    public Integer getContainerPosition() {
        return containerPosition;
    }
}
