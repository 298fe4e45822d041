/*
 * Keeps the app's in-memory state in one eagerly created singleton: session and login data,
 * profile and sub-profiles, devices, several asset lists, the collection tree, resource strings
 * and assorted selections. Most setters store the passed object or list by reference. Several list
 * getters replace a null field with a new empty list and keep it, so items added through the
 * returned list stay in the store. The tree given to setRootCollection feeds the lookups that take
 * no root argument and setCurrentLocation, and setRatings feeds setParentalControl, so those
 * setters must run first. Resource strings back translateString and translateFirstMatch, which
 * fall back to the keys when nothing matches.
 */
package tv.galderel.vod.data;

import android.util.Log;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.ApplicationSetting;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Avatar;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.data.models.api.EPGEvent;
import tv.galderel.vod.data.models.api.MetaData;
import tv.galderel.vod.data.models.api.OperatorData;
import tv.galderel.vod.data.models.api.OperatorResult;
import tv.galderel.vod.data.models.api.ParentalControl;
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.data.models.api.ResourceString;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.SubProfile;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.data.models.api.Transaction;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.mediaplayer.utils.AssetHelper;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public final class DataStore {
    /**
     * Created once when the class initialises; the private constructor means getInstance always
     * hands out this same object.
     */
    private static final DataStore instance = new DataStore();
    public enum PaymentMethod
    {
        CREDIT_CARD,
        DEBIT_ORDER
    }

    static
    {
        PaymentMethod paymentMethod = PaymentMethod.CREDIT_CARD;
    }

    private DataStore()
    {

    }

    public static DataStore getInstance()
    {
        return instance;
    }

    private String validatedPassword;
    private SessionInfo sessionInfo;
    private SessionInfo lastSession;
    /**
     * Written only by setTransactions, together with the list, and never derived from the list's
     * size.
     */
    private int transactionCount;

    public boolean isEnabled() {
        return enabled;
    }

    private boolean enabled;

    /**
     * Lazily creates and keeps an empty list, so the result is never null unless setSubscriptions
     * stored a null afterwards.
     */
    public ArrayList<Subscription> getSubscriptions() {
        if(subscriptions == null)
            subscriptions = new ArrayList<>();
        return subscriptions;
    }
    private ArrayList<Subscription> subscriptions;

    /**
     * Creates the holder on first use and then overwrites both fields each call; getSearchParams
     * returns null until this has run once.
     */
    public void setSearchParams(String query, int pageIndex) {
        if(searchParams == null)
            searchParams = new SearchParams();
        searchParams.query = query;
        searchParams.page = pageIndex;
    }

    /**
     * Inner (non-static) class, so instances are created here through the store rather than by
     * callers.
     */
    public class SearchParams
    {
        public int page;
        public String query;
    }

    private SearchParams searchParams;

    /**
     * Creates the order holder on first use, so price and quantity can be set in either order
     * without losing the other value.
     */
    public void setOrderPrice(int price) {
        if(orderDetails == null)
            orderDetails = new OrderDetails();
        orderDetails.price = price;
    }

    public void setOrderQuantity(int quantity) {
        if(orderDetails == null)
            orderDetails = new OrderDetails();
        orderDetails.quantity = quantity;
    }

    /**
     * Keeps the given list by reference and stores transactionCount as given, for example a page
     * of 20 entries with a count of 153.
     */
    public void setTransactions(ArrayList<Transaction> transactions, int transactionCount) {
        if(this.transactions == null)
            this.transactions = new ArrayList<>();
        this.transactions = transactions;
        this.transactionCount = transactionCount;
    }

    public class OrderDetails
    {
        public int quantity;
        public int price;
    }

    private OrderDetails orderDetails;

    private Collection rootCollection;
    private Collection menuCollection;
    private ArrayList<ResourceString> resourceStrings;
    /**
     * Starts as an empty string, and setCurrentLocation replaces it with the result of a
     * slug-suffix lookup, which is also "" when nothing matches.
     */
    private String currentLocation = "";
    private String platform;
    private Asset rootAsset;
    private Asset selectedAsset;
    private Asset currentAsset;
    private SubProfile selectedSubProfile;

    public Asset getCurrentAsset() {
        return currentAsset;
    }

    /**
     * rootAsset must already be set through setRootAsset, since its childs field is written
     * directly before AssetHelper.keepChildren receives the whole asset.
     */
    public void setRootAssetChilds(ArrayList<Asset> assets)
    {
        this.rootAsset.childs = assets;
        AssetHelper.keepChildren(rootAsset);
    }

    public Asset getSelectedAsset() {
        return selectedAsset;
    }


    public void discardTransientAssetList(ArrayList<Asset> assets)
    {
        assets = new ArrayList<>();
    }

    public SubProfile getSelectedSubProfile() {
        return selectedSubProfile;
    }

    public void setSelectedDevice(Device selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public class DeviceInfo
    {
        public String deviceModel;
        public String osVersion;
        public String platformName;
        public String brand;
        public String screenResolution;
        public String appVersion;
        public String locale;
    }
    /**
     * Null until setDeviceInfo or getDeviceInfo creates it, and after that the same object is
     * reused and its fields overwritten.
     */
    private DeviceInfo deviceInfo;

    private DownloadSettings downloadSettings;
    private ArrayList<Device> devices;
    private Device selectedDevice;
    private ArrayList<String> allowedEmails;
    private ArrayList<SubProfile> subProfiles;
    private String parentalRatingCode;
    private ArrayList<Asset> downloadedAssets;
    private ArrayList<Asset> favouriteAssets;
    private ArrayList<Asset> recommendedAssets;
    private ArrayList<Asset> rentedOwnedAssets;
    private String downloadsFolder;
    private MetaData metaData;
    private ParentalControl parentalControl;
    private Profile profile;
    private ArrayList<Asset> pagedAssets;
    private int pageIndex;
    private ArrayList<Avatar> avatars;
    private ArrayList<Rating> ratings;
    private boolean loaded = false;
    private ArrayList<OperatorData> operators;

    private String username = "";
    private ArrayList<Transaction> transactions;
    private int pagedAssetsTotal;
    private int rentedOwnedTotal;

    private CollectionParams collectionParams;
    private ArrayList<ApplicationSetting> applicationSettings;

    private Asset musicAsset;
    private Asset showAsset;
    private Asset episodeAsset;

    public Asset getChannelAsset() {
        return channelAsset;
    }

    public void setChannelAsset(Asset channelAsset) {
        this.channelAsset = channelAsset;
    }

    private Asset channelAsset;
    private Asset programAsset;
    /**
     * After the three assignments the field holds the caller's reference, so passing null clears
     * the selection.
     */
    public void setSelectedAsset(Asset asset)
    {
        selectedAsset = null;
        selectedAsset = new Asset();
        selectedAsset = asset;
    }

    /**
     * Requires a selected asset; the list replaces its childs and the asset is then handed to
     * AssetHelper.keepChildren.
     */
    public void setSelectedAssetChilds(ArrayList<Asset> assets)
    {
        this.selectedAsset.childs = assets;
        AssetHelper.keepChildren(selectedAsset);
    }

    public void discardCachedAssetList(ArrayList<Asset> assets)
    {
        assets = new ArrayList<>();
    }

    /**
     * currentAsset must be non-null. The children are stored on it and passed to
     * AssetHelper.keepList under a key built from its id, for example id 42 gives "playlists-42".
     */
    public void setCurrentAssetChilds(ArrayList<Asset> children)
    {
        currentAsset.childs = children;
        AssetHelper.keepList("playlists-" + currentAsset.id, currentAsset.childs);
    }

    public void handleEpgEvent(EPGEvent epgEvent)
    {
    }

    /**
     * Fills the cached DeviceInfo in place, creating it first if needed, so a reference obtained
     * earlier from getDeviceInfo sees the new values.
     */
    public void setDeviceInfo(String deviceModel, String osVersion, String platformName, String brand, String screenResolution, String appVersion, String locale) {
        if(deviceInfo == null)
        {
            deviceInfo = new DeviceInfo();
        }
        deviceInfo.deviceModel = deviceModel;
        deviceInfo.osVersion = osVersion;
        deviceInfo.platformName = platformName;
        deviceInfo.brand = brand;
        deviceInfo.screenResolution = screenResolution;
        deviceInfo.appVersion = appVersion;
        deviceInfo.locale = locale;
    }

    /**
     * With nothing set yet, builds a record whose fields are all "N/A" except platformName
     * "Android", and keeps it so later calls and setDeviceInfo act on the same object.
     */
    public DeviceInfo getDeviceInfo() {
        if(deviceInfo == null)
        {
            deviceInfo = new DeviceInfo();
            deviceInfo.deviceModel = "N/A";
            deviceInfo.osVersion = "N/A";
            deviceInfo.platformName = "Android";
            deviceInfo.brand = "N/A";
            deviceInfo.screenResolution = "N/A";
            deviceInfo.appVersion = "N/A";
            deviceInfo.locale = "N/A";
        }
        return deviceInfo;
    }

    public void setDownloadSettings(DownloadSettings downloadSettings) {
        this.downloadSettings = downloadSettings;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public void setCurrentAsset(Asset asset)
    {
        currentAsset = asset;
    }

    public SessionInfo getSessionInfo()
    {
        return sessionInfo;
    }

    public void setSessionInfo(SessionInfo sessionInfo)
    {
        this.sessionInfo = sessionInfo;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Same lazy pattern as the other list getters: a null field becomes a kept empty list, so adds
     * through the result persist.
     */
    public ArrayList<Asset> getDownloadedAssets() {
        if(downloadedAssets == null)
            downloadedAssets = new ArrayList<>();
        return downloadedAssets;
    }

    /**
     * A null argument is swapped for a fresh SubProfile, so after any call getSelectedSubProfile
     * returns a non-null object.
     */
    public void setSelectedSubProfile(SubProfile selectedSubProfile) {
        if(selectedSubProfile == null)
            selectedSubProfile = new SubProfile();
        this.selectedSubProfile = selectedSubProfile;
    }

    public ArrayList<Asset> getFavouriteAssets() {
        if(favouriteAssets == null)
            favouriteAssets = new ArrayList<>();
        return favouriteAssets;
    }

    public void setAllowedEmails(ArrayList<String> allowedEmails) {
        this.allowedEmails = allowedEmails;
    }

    public ArrayList<Asset> getRecommendedAssets() {
        if(recommendedAssets == null)
            recommendedAssets = new ArrayList<>();
        return recommendedAssets;
    }

    /**
     * When unset, a new MetaData is returned on every call and not stored, so changes made to that
     * object are lost on the next call.
     */
    public MetaData getMetaData() {
        if(metaData == null)
            return new MetaData();
        return metaData;
    }

    /**
     * Stores the caller's list by reference; a null argument leaves devices null, and getDevices
     * does not create a list.
     */
    public void setDevices(ArrayList<Device> devices) {
        if(this.devices == null)
            this.devices = new ArrayList<>();
        this.devices = devices;
    }

    public ArrayList<OperatorData> getOperators() {
        if(operators == null)
            operators = new ArrayList<>();
        return operators;
    }

    public ParentalControl getParentalControl() {
        return parentalControl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<Asset> getPagedAssets() {
        if(pagedAssets == null)
            pagedAssets = new ArrayList<>();
        return pagedAssets;
    }

    /**
     * Needs rootCollection to be set. The argument is treated as a suffix of locationSlug, and the
     * stored value is the matching collection's location or "".
     */
    public void setCurrentLocation(String location) {
        this.currentLocation = findLocationBySlugSuffix(location);
    }

    public Profile getProfile() {
        return profile;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public ArrayList<Rating> getRatings() {
        return ratings;
    }

    public void setDownloadedAssets(ArrayList<Asset> downloadedAssets) {
        this.downloadedAssets = downloadedAssets;
    }

    public ArrayList<Asset> getRentedOwnedAssets() {
        if(rentedOwnedAssets == null)
            rentedOwnedAssets = new ArrayList<>();
        return rentedOwnedAssets;
    }

    public void setFavouriteAssets(ArrayList<Asset> favouriteAssets) {
        this.favouriteAssets = favouriteAssets;
    }

    public ArrayList<ResourceString> getResourceStrings() {
        return resourceStrings;
    }

    public void setRecommendedAssets(ArrayList<Asset> recommendedAssets) {
        this.recommendedAssets = recommendedAssets;
    }

    public Collection getRootCollection() {
        return rootCollection;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    /**
     * operatorResult must be non-null.
     */
    public void setOperators(OperatorResult operatorResult) {
        if(this.operators == null)
            this.operators = new ArrayList<>();
        // Keeps userOperators by reference. If it is null, getOperators later swaps in an empty
        // list.
        this.operators = operatorResult.userOperators;
    }

    public String getParentalRatingCode() {
        return parentalRatingCode;
    }

    /**
     * Needs a non-null argument and a non-empty ratings list from setRatings, because the first
     * rating's code is read unconditionally as the default.
     */
    public void setParentalControl(ParentalControl parentalControl) {
        if(this.parentalControl == null)
            this.parentalControl = new ParentalControl();
        this.parentalControl = parentalControl;

        String code = getRatings().get(0).code;
        // With a parentalRatingId, every rating is scanned without stopping, so the last rating
        // whose id is == to it wins. With no match, or a null id, the first rating's code stays;
        // for ratings coded "A", "B" and a null id the result is "A".
        if(parentalControl.parentalRatingId != null)
        {
            for(Rating rating : getRatings())
            {
                if(rating.id == parentalControl.parentalRatingId)
                {
                    code = rating.code;
                }
            }
        }

        parentalRatingCode = code;
    }

    public ArrayList<SubProfile> getSubProfiles() {
        return subProfiles;
    }

    /**
     * assets is kept by reference. total becomes pagedAssetsTotal unchanged, independent of the
     * list's size.
     */
    public void setPagedAssets(ArrayList<Asset> assets, int total) {
        if(pagedAssets == null)
            pagedAssets = new ArrayList<>();
        this.pagedAssets = assets;
        this.pagedAssetsTotal = total;
    }

    /**
     * Stores the caller's reference; a null argument leaves profile null.
     */
    public void setProfile(Profile profile) {
        if(this.profile == null)
            this.profile = new Profile();
        this.profile = profile;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Stores the list by reference; it must hold at least one rating before setParentalControl
     * runs.
     */
    public void setRatings(ArrayList<Rating> ratings) {
        if(this.ratings == null)
            this.ratings = new ArrayList<>();
        this.ratings = ratings;
    }

    /**
     * subProfiles must first be set by setSubProfiles, since this appends to the field directly
     * and nothing here creates the list.
     */
    public void addSubProfile(SubProfile subProfile) {
        subProfiles.add(subProfile);
    }

    public int getRentedOwnedTotal() {
        return rentedOwnedTotal;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Depth-first pre-order search that returns the first collection whose slug equals the
     * argument. Returns null for a null root or no match; slug must be non-null. A node's children
     * are skipped when Helper.isNullOrEmpty(root.childs) is true.
     */
    public Collection findCollectionBySlug(Collection root, String slug)
    {
        Collection result = null;

        if(root == null)
            return result;

        // root.slug must be non-null as well, because contentEquals throws on a null argument.
        if(slug.contentEquals(root.slug))
        {
            result = root;
        }
        else
        {
            if(!Helper.isNullOrEmpty(root.childs))
            {
                for(Collection child : root.childs)
                {
                    // Children are tried in order and the loop stops at the first hit, so a match
                    // in an earlier sibling's subtree hides a later one. For children A and B,
                    // both with a node slugged "x", A's node is returned.
                    result = findCollectionBySlug(child, slug);
                    if(result != null)
                        break;
                    else
                        continue;
                }
            }
        }

        return result;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    /**
     * The list is kept by reference. total is stored as given and is not checked against the
     * list's size.
     */
    public void setRentedOwned(ArrayList<Asset> rentedOwnedAssets, int total) {
        if(this.rentedOwnedAssets == null)
            this.rentedOwnedAssets = new ArrayList<>();
        this.rentedOwnedAssets = rentedOwnedAssets;
        rentedOwnedTotal = total;
    }

    public class CollectionParams
    {
        public int pageSize;
        public String sortOrder;
    }

    /**
     * Depth-first pre-order search for the first node whose type and slug both equal the
     * arguments; null root gives null. type and slug must be non-null, and so must each visited
     * node's type and slug.
     */
    public Collection findCollectionByTypeAndSlug(Collection root, String type, String slug)
    {
        Collection result = null;

        if(root == null)
            return result;

        if(type.contentEquals(root.type) && slug.contentEquals(root.slug))
        {
            result = root;
        }
        else
        {
            // Unlike findCollectionBySlug there is no empty check here, so every visited
            // non-matching node needs a non-null childs list.
            for(Collection child : root.childs)
            {
                result = findCollectionByTypeAndSlug(child, type, slug);
                if(result != null)
                    break;
                else
                    continue;
            }
        }

        return result;
    }

    public ArrayList<Transaction> getTransactions() {
        if(this.transactions == null)
            this.transactions = new ArrayList<>();
        return transactions;
    }

    public void setResourceStrings(ArrayList<ResourceString> resourceStrings) {
        this.resourceStrings = resourceStrings;
    }

    /**
     * Searches from rootCollection; returns null when the tree is unset or nothing matches.
     */
    public Collection findCollection(String type, String slug)
    {
        return findCollectionByTypeAndSlug(rootCollection, type, slug);
    }

    public String getValidatedPassword() {
        return validatedPassword;
    }

    public void setRootCollection(Collection rootCollection) {
        this.rootCollection = rootCollection;
    }

    /**
     * Checks rootCollection's children and up to three levels below them. Each branch is searched
     * depth-first, and the first node matching both type and slug gives its location; "" when none
     * match. rootCollection and every visited node's childs must be non-null.
     */
    public String findLocationByTypeAndSlug(String type, String slug)
    {
        String location = "";
        for(Collection collection : rootCollection.childs)
        {
            if(collection.type.contentEquals(type) && collection.slug.contentEquals(slug))
            {
                return collection.location;
            }


            // rootCollection's own type and slug are never compared, and nodes deeper than the
            // third level below its children are never reached.
            for(Collection childLevel1 : collection.childs)
            {
                if(childLevel1.type.contentEquals(type) && childLevel1.slug.contentEquals(slug))
                {
                    return childLevel1.location;
                }

                for(Collection childLevel2 : childLevel1.childs)
                {
                    if(childLevel2.type.contentEquals(type) && childLevel2.slug.contentEquals(slug))
                    {
                        return childLevel2.location;
                    }

                    for(Collection childLevel3 : childLevel2.childs)
                    {
                        if(childLevel3.type.contentEquals(type) && childLevel3.slug.contentEquals(slug))
                        {
                            return childLevel3.location;
                        }
                    }
                }
            }
        }

        return location;
    }

    public SessionInfo getLastSession() {
        return lastSession;
    }

    /**
     * Only top-level children of that type are searched. Below them, nodes must match childType
     * and slug, down to three levels; "" when nothing matches.
     */
    public String findLocationInHierarchy(String type, String childType, String slug)
    {
        String location = "";
        for(Collection collection : rootCollection.childs)
        {
            if(collection.type.contentEquals(type))
            {
                // A top-level node is matched on slug alone, since its type was already checked
                // against type rather than childType.
                if(collection.slug.contentEquals(slug))
                {
                    return collection.location;
                }

                for(Collection childLevel1 : collection.childs)
                {
                    // Logs the type of each first-level child visited, under the tag
                    // "childLevel1".
                    Log.d("childLevel1",childLevel1.type);
                    if(childLevel1.type.contentEquals(childType) && childLevel1.slug.contentEquals(slug))
                    {
                        return childLevel1.location;
                    }

                    for(Collection childLevel2 : childLevel1.childs)
                    {
                        if(childLevel2.type.contentEquals(childType) && childLevel2.slug.contentEquals(slug))
                        {
                            return childLevel2.location;
                        }

                        for(Collection childLevel3 : childLevel2.childs)
                        {
                            if(childLevel3.type.contentEquals(childType) && childLevel3.slug.contentEquals(slug))
                            {
                                return childLevel3.location;
                            }
                        }
                    }
                }
            }
        }

        return location;
    }

    public ArrayList<DisplayMgr.WelcomeMsg> getWelcomeMessages() {
        return welcomeMessages;
    }
    ArrayList<DisplayMgr.WelcomeMsg> welcomeMessages = new ArrayList<>();

    public void setParentalRatingCode(String parentalRatingCode) {
        this.parentalRatingCode = parentalRatingCode;
    }

    /**
     * Returns "" when rootCollection is null or nothing matches. Otherwise gives the name of the
     * first node, one to three levels under a top-level node of that type, whose type equals
     * childType and whose slug equals slug.
     */
    public String findNameByTypeAndSlug(String type, String childType, String slug)
    {
        String name = "";
        if(rootCollection == null)
            return name;
        for(Collection collection : rootCollection.childs)
        {
            if(collection.type.contentEquals(type))
            {

                // The top-level node itself is never compared with slug, unlike
                // findLocationInHierarchy.
                for(Collection childLevel1 : collection.childs)
                {
                    if(childLevel1.type.contentEquals(childType) && childLevel1.slug.contentEquals(slug))
                    {
                        return childLevel1.name;
                    }

                    for(Collection childLevel2 : childLevel1.childs)
                    {
                        if(childLevel2.type.contentEquals(childType) && childLevel2.slug.contentEquals(slug))
                        {
                            return childLevel2.name;
                        }

                        for(Collection childLevel3 : childLevel2.childs)
                        {
                            if(childLevel3.type.contentEquals(childType) && childLevel3.slug.contentEquals(slug))
                            {
                                return childLevel3.name;
                            }
                        }
                    }
                }
            }
        }

        return name;
    }

    public int getPagedAssetsTotal() {
        return pagedAssetsTotal;
    }

    public void setSubProfiles(ArrayList<SubProfile> subProfiles) {
        if(this.subProfiles == null)
            this.subProfiles = new ArrayList<>();
        this.subProfiles = subProfiles;
    }

    /**
     * Looks up the collection with type "nav" and slug "footer-mobile" in the whole tree; null
     * when absent or when no tree is set.
     */
    public Collection getFooterMenu()
    {
        return findCollection("nav", "footer-mobile");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setSubscriptions(ArrayList<Subscription> subscriptions) {
        if(this.subscriptions == null)
            this.subscriptions = new ArrayList<>();
        this.subscriptions = subscriptions;
    }

    /**
     * Walks the top-level children and two levels below them in depth-first order, returning the
     * location of the first node whose locationSlug ends with the suffix, or "". An empty suffix
     * matches the first top-level node, since every string ends with "".
     */
    public String findLocationBySlugSuffix(String suffix)
    {
        String location = "";
        for(Collection collection : rootCollection.childs)
        {
            // Suffix matching, not equality: a suffix "movies" matches a locationSlug "vod/movies"
            // as well as one that is exactly "movies".
            if(collection.locationSlug.endsWith(suffix))
            {
                return collection.location;
            }


            for(Collection childLevel1 : collection.childs)
            {
                if(childLevel1.locationSlug.endsWith(suffix))
                {
                    return childLevel1.location;
                }

                for(Collection childLevel2 : childLevel1.childs)
                {
                    if(childLevel2.locationSlug.endsWith(suffix))
                    {
                        return childLevel2.location;
                    }
                }
            }
        }

        return location;
    }

    /**
     * Exact, case-sensitive comparison against the list. A null list lets no address pass. email
     * must be non-null.
     */
    public boolean isAllowedEmail(String email)
    {
        boolean allowed = false;
        if(allowedEmails != null)
        for(String allowedEmail : allowedEmails)
        {
            if(allowedEmail.contentEquals(email))
            {
                allowed = true;
                break;
            }
        }

        return allowed;
    }

    public void setUsername(String username) {
        this.username = "";
        this.username = username;
    }

    /**
     * When Helper.isNullOrEmpty(key) is true the result is "". With no resource strings loaded, or no entry
     * for the key, the key itself comes back. The first entry with that key wins.
     */
    public String translateString(String key)
    {
        String result = key;
        if(Helper.isNullOrEmpty(key))
            return "";
        if(resourceStrings == null)
            return key;
        for(ResourceString resource : resourceStrings)
        {
            if(resource.key.contentEquals(key))
            {
                result = resource.value;
                break;
            }
        }
        return result;
    }

    /**
     * True only for the exact, case-sensitive value "mobile"; an unset platform gives false.
     */
    public boolean isMobilePlatform()
    {
        return platform != null && platform.contentEquals("mobile");
    }

    /**
     * Returns the value of the first resource, in resourceStrings order, whose key equals any of
     * the keys. Key order does not decide: with keys {"a","b"} and resources [b, a], b's value
     * comes back.
     */
    public String translateFirstMatch(String[] keys)
    {
        String result = "";
        // With no resource strings loaded the first key is returned unchanged, so keys must hold
        // at least one element in that case.
        if(resourceStrings == null)
            return keys[0];

        for(ResourceString resource : resourceStrings)
        {
            for (String key : keys) {
                if(resource.key.contentEquals(key))
                {
                    return resource.value;
                }
            }
        }

        // No translation found: fall back to the concatenated keys
        for(String key : keys)
        {
            result += key;
        }

        return result;
    }

    public void setValidatedPassword(String validatedPassword) {
        this.validatedPassword = validatedPassword;
    }

    public void setLastSession(SessionInfo lastSession) {
        this.lastSession = lastSession;
    }

    /**
     * Falls back to "_All_Downloads_" and stores it, so later calls return the same value until
     * setDownloadsFolder replaces it.
     */
    public String getDownloadsFolder() {
        if(downloadsFolder == null)
            downloadsFolder = "_All_Downloads_";
        return downloadsFolder;
    }

    /**
     * pageSize is always overwritten. An empty sortOrder keeps the previous one, or null on the
     * first call, and sortOrder itself must be non-null because isEmpty is called on it.
     */
    public void setCollectionParams(int pageSize, String sortOrder) {
        if(this.collectionParams == null)
            this.collectionParams = new CollectionParams();
        this.collectionParams.pageSize = pageSize;
        if(!sortOrder.isEmpty())
            this.collectionParams.sortOrder = sortOrder;
    }

    /**
     * Appends to the list created with the store, with no check for duplicates.
     */
    public void addWelcomeMessage(DisplayMgr.WelcomeMsg welcomeMsg) {
        welcomeMessages.add(welcomeMsg);
    }

    public Asset getEpisodeAsset() {
        return episodeAsset;
    }

    public void setDownloadsFolder(String downloadsFolder) {
        this.downloadsFolder = downloadsFolder;
    }

    /**
     * Replaces the stored device with the same id, keeping its position. devices must be set and
     * must hold that id, since the index counts up to the first match and is then used directly.
     */
    public void updateDevice(Device device) {
        int index = 0;
        for(Device d : devices)
        {
            if(d.id == device.id)
            {
                break;
            }
            else {
                index++;
                continue;
            }
        }

        // When no id matches, index ends equal to the list size, and ArrayList.set throws
        // IndexOutOfBoundsException there.
        devices.set(index, device);
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setEpisodeAsset(Asset asset) {
        this.episodeAsset = asset;
    }

    /**
     * Same replace-by-id rule as updateDevice: subProfiles must be set and contain the profile's
     * id, or the set call receives an index equal to the size.
     */
    public void updateSubProfile(SubProfile profile) {
        int index = 0;
        for(SubProfile subProfile : subProfiles)
        {
            if(subProfile.id == profile.id)
            {
                break;
            }
            else {
                index++;
                continue;
            }
        }

        subProfiles.set(index, profile);
    }

    private Asset movieAsset;

    public Asset getMovieAsset() {
        return movieAsset;
    }

    public Asset getMusicAsset() {
        return musicAsset;
    }

    public void setMovieAsset(Asset movieAsset) {
        this.movieAsset = movieAsset;
    }

    public Asset getProgramAsset() {
        return programAsset;
    }

    public void setMusicAsset(Asset musicAsset) {
        this.musicAsset = musicAsset;
    }

    public Asset getShowAsset() {
        return showAsset;
    }

    public Collection getMenuCollection() {
        return menuCollection;
    }

    public void setProgramAsset(Asset programAsset) {
        this.programAsset = programAsset;
    }

    /**
     * Looks under the "nav"/"mobile-menu" top-level node for a "gen"/"packages" child and returns
     * its grandchild slugged "all-packages". With no match, a new empty Collection comes back
     * rather than null.
     */
    public Collection findAllPackagesCollection()
    {
        Collection result = new Collection();
        for(Collection collection : getRootCollection().childs)
        {
            if(collection.type.contentEquals("nav") && collection.slug.contentEquals("mobile-menu"))
            {
                for(Collection childLevel1 : collection.childs)
                {
                    if(childLevel1.type.contentEquals("gen") && childLevel1.slug.contentEquals("packages"))
                    {
                        for(Collection child : childLevel1.childs)
                        {
                            // There is no break, so when several children are slugged
                            // "all-packages" the last one found is returned.
                            if(child.slug.contentEquals("all-packages"))
                            {
                                result = child;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }



    public void setShowAsset(Asset showAsset) {
        this.showAsset = showAsset;
    }

    public ArrayList<ApplicationSetting> getApplicationSettings() {
        return applicationSettings;
    }

    public void setMenuCollection(Collection menuCollection) {
        this.menuCollection = menuCollection;
    }

    public ArrayList<Avatar> getAvatars() {
        return avatars;
    }

    /**
     * Only this method writes loaded, and nothing in this class sets it back to false.
     */
    public void markLoaded()
    {
        loaded = true;
    }

    public Asset getRootAsset() {
        return rootAsset;
    }

    public void setApplicationSettings(ArrayList<ApplicationSetting> applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    public Device getSelectedDevice() {
        return selectedDevice;
    }

    public void setAvatars(ArrayList<Avatar> avatars) {
        this.avatars = avatars;
    }

    public DownloadSettings getDownloadSettings() {
        return downloadSettings;
    }

    /**
     * Ends holding the caller's reference; rootAsset must be set before setRootAssetChilds is
     * called.
     */
    public void setRootAsset(Asset rootAsset) {
        this.rootAsset = null;
        this.rootAsset = new Asset();
        this.rootAsset = rootAsset;
    }

    // The user's playlists (each an Asset with its childs), loaded by AccountMgr.
    private ArrayList<Asset> myPlaylists = new ArrayList<>();

    /**
     * Starts as an empty list and is returned by reference, so callers can change it in place;
     * setMyPlaylists may replace it with null.
     */
    public ArrayList<Asset> getMyPlaylists() {
        return myPlaylists;
    }

    public void setMyPlaylists(ArrayList<Asset> myPlaylists) {
        this.myPlaylists = myPlaylists;
    }

    // The user's recordings (their quota is the metaData), loaded by AccountMgr.
    private ArrayList<Asset> recordings = new ArrayList<>();

    public ArrayList<Asset> getRecordings() {
        return recordings;
    }

    /**
     * Replaces the list by reference, so an earlier result of getRecordings no longer reflects the
     * store.
     */
    public void setRecordings(ArrayList<Asset> recordings) {
        this.recordings = recordings;
    }
}
