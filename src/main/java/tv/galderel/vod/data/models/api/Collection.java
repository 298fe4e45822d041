/*
 * A tree node whose childs are collections of the same type, so the tree nests to any depth, with
 * the items of the node in assets.
 */
package tv.galderel.vod.data.models.api;

import java.util.ArrayList;

/** A node of the navigation / content tree. */
public class Collection {
    public int id;
    public String name;
    public String type;
    public String slug;
    public String location;
    public String locationSlug;
    public int level;
    public int assetCount;
    public ArrayList<Asset> assets;
    public ArrayList<Collection> childs;
}
