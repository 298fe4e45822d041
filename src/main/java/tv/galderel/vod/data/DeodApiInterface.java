/*
 * Declares the Retrofit description of the VOD backend's HTTP API. Each method stands for one
 * request whose verb, relative path and parameters come from its annotations. Most return an
 * RxJava 1 Observable that wraps an ApiResponse envelope around the typed result, and nothing is
 * sent until a caller subscribes. The Retrofit instance that builds the implementation supplies
 * the base URL, the headers and the body converter. The login, social login, refresh and
 * sub-profile switch calls return a Token. searchAssetsCall is the one method that returns a plain
 * Call instead of an Observable.
 */
package tv.galderel.vod.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import tv.galderel.vod.data.models.api.ApiApplication;
import tv.galderel.vod.data.models.api.ApiConfig;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Avatar;
import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.OperatorResult;
import tv.galderel.vod.data.models.api.ParentalControl;
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.data.models.api.ResourceString;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.SetDLResponse;
import tv.galderel.vod.data.models.api.SubProfile;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.data.models.api.Transaction;

public interface DeodApiInterface {

    @GET("api/application")
    Observable<ApiResponse<ApiApplication>> getApplication();

    /**
     * This POST carries the username only in the query string. For example,
     * sendActivationCode("bob") requests api/account/sendactivationcode?Username=bob, and Retrofit
     * leaves the parameter out entirely when username is null.
     */
    @POST("api/account/sendactivationcode")
    Observable<ApiResponse<String>> sendActivationCode(@Query("Username") String username);

    /**
     * Each argument becomes one form field named by its annotation. Retrofit drops fields whose
     * value is null, so boxed values such as age or campaignsAccepted can be omitted. Values that
     * are present are written as text, e.g. Age=30&CampaignsAccepted=true.
     */
    @FormUrlEncoded
    @POST("api/account/signup")
    Observable<ApiResponse<String>> signUp(@Field("Name") String name,
                                           @Field("Surname") String surname,
                                           @Field("Email") String email,
                                           @Field("Mobile") String mobile,
                                           @Field("Username") String username,
                                           @Field("Password") String password,
                                           @Field("Age") Integer age,
                                           @Field("Gender") String gender,
                                           @Field("AddressLine1") String addressLine1,
                                           @Field("AddressLine2") String addressLine2,
                                           @Field("CampaignsAccepted") Boolean campaignsAccepted);

    @FormUrlEncoded
    @POST("api/account/activate")
    Observable<ApiResponse<String>> activateAccount(
            @Field("Username") String username,
            @Field("Code") String code
    );

    /**
     * Password and ConfirmPassword are sent exactly as given. This interface does not compare
     * them.
     */
    @FormUrlEncoded
    @POST("api/account/resetpassword")
    Observable<ApiResponse<String>> resetPassword(
            @Field("Username") String username,
            @Field("Code") String code,
            @Field("Password") String password,
            @Field("ConfirmPassword") String confirmPassword
    );

    /**
     * Like sendActivationCode, the username goes in the query string rather than the body.
     */
    @POST("api/account/sendresetpasswordcode")
    Observable<ApiResponse<String>> sendResetPasswordCode(@Query("Username") String username);

    @GET("api/registrationmethod")
    Observable<ApiResponse<String>> getRegistrationMethod();

    @GET("api/account/subscriptions")
    Observable<ApiResponse<ArrayList<Subscription>>> getSubscriptions();

    /**
     * A null AssetId or PayPlanId is left out of the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("api/account/starttransaction")
    Observable<ApiResponse<String>> startTransaction(@Field("AssetId") Integer assetId,
                                                  @Field("PayPlanId") Integer payPlanId,
                                                  @Field("Location") String location);

    /**
     * The id fills the {id} segment. Retrofit rejects a null path value with
     * IllegalArgumentException when the request is built, so id must be non-null.
     */
    @POST("api/account/subscriptions/{id}/cancel")
    Observable<ApiResponse<String>> cancelSubscription(@Path("id") Integer id);

    @GET("api/config")
    Observable<ApiResponse<ApiConfig>> getConfig();

    /**
     * Posts to token at the root of the base URL, outside the api/ prefix. The credentials and
     * seven device descriptor fields travel in a form body, so none of them appear in the URL.
     */
    @FormUrlEncoded
    @POST("token")
    Observable<ApiResponse<Token>> login(@Field("Username") String username,
                                         @Field("Password") String password,
                                         @Field("DeviceName") String deviceName,
                                         @Field("DeviceFingerprint") String deviceFingerprint,
                                         @Field("DeviceOs") String deviceOs,
                                         @Field("DeviceOsVersion") String deviceOsVersion,
                                         @Field("DeviceModel") String deviceModel,
                                         @Field("DeviceType") String deviceType,
                                         @Field("DeviceVendor") String deviceVendor);

    /**
     * Sends the same seven device fields as login, with the Username/Password pair replaced by a
     * single AccessToken field.
     */
    @FormUrlEncoded
    @POST("tokengoogle")
    Observable<ApiResponse<Token>> loginWithGoogle(@Field("AccessToken") String accessToken,
                                                   @Field("DeviceName") String deviceName,
                                                   @Field("DeviceFingerprint") String deviceFingerprint,
                                                   @Field("DeviceOs") String deviceOs,
                                                   @Field("DeviceOsVersion") String deviceOsVersion,
                                                   @Field("DeviceModel") String deviceModel,
                                                   @Field("DeviceType") String deviceType,
                                                   @Field("DeviceVendor") String deviceVendor);
    @FormUrlEncoded
    @POST("tokenfacebook")
    Observable<ApiResponse<Token>> loginWithFacebook(@Field("AccessToken") String accessToken,
                                                     @Field("DeviceName") String deviceName,
                                                     @Field("DeviceFingerprint") String deviceFingerprint,
                                                     @Field("DeviceOs") String deviceOs,
                                                     @Field("DeviceOsVersion") String deviceOsVersion,
                                                     @Field("DeviceModel") String deviceModel,
                                                     @Field("DeviceType") String deviceType,
                                                     @Field("DeviceVendor") String deviceVendor);

    /**
     * Exchanges a refresh token for a new Token through the same ApiResponse envelope. Unlike
     * login, it sends no device fields.
     */
    @FormUrlEncoded
    @POST("refreshtoken")
    Observable<ApiResponse<Token>> refreshToken(@Field("RefreshToken") String refreshToken);

    /**
     * Reports one playback event. Numeric values such as Position, Bitrate and Timestamp are
     * written as decimal text, e.g. Position=125000. Any null argument is omitted from the body,
     * so a caller can send only the fields it has.
     */
    @FormUrlEncoded
    @POST("api/events/playerevent")
    Observable<ApiResponse<String>> postPlayerEvent(@Field("SessionId") String sessionId,
                                                    @Field("Player") String player,
                                                    @Field("AssetId") Integer assetId,
                                                    @Field("VideoRole") String videoRole,
                                                    @Field("EntitlementId") Long entitlementId,
                                                    @Field("Timestamp") Long timestamp,
                                                    @Field("EventType") String eventType,
                                                    @Field("Position") Long position,
                                                    @Field("Bitrate") Integer bitrate,
                                                    @Field("VideoSize") String videoSize,
                                                    @Field("ErrorMessage") String errorMessage);

    @GET("api/account/profile")
    Observable<ApiResponse<Profile>> getProfile();

    @FormUrlEncoded
    @PUT("api/account/profile")
    Observable<ApiResponse<Profile>> updateProfile(@Field("Username") String username,
                                                   @Field("Email") String email,
                                                   @Field("Mobile") String mobile);

    /**
     * All three password values go in the PUT body. As with resetPassword, no match check is done
     * here.
     */
    @FormUrlEncoded
    @PUT("api/account/password")
    Observable<ApiResponse<String>> changePassword(
            @Field("OldPassword") String oldPassword,
            @Field("NewPassword") String newPassword,
            @Field("ConfirmNewPassword") String confirmNewPassword
    );

    @GET("api/account/devices")
    Observable<ApiResponse<ArrayList<Device>>> getDevices();

    /**
     * Combines a path id with a form body in a PUT, so a null id fails before any request is sent.
     */
    @FormUrlEncoded
    @PUT("api/account/devices/{id}")
    Observable<ApiResponse<String>> renameDevice(@Path("id") Integer id, @Field("Name") String name);

    @GET("api/account/recordings")
    Observable<ApiResponse<ArrayList<Asset>>> getRecordings();

    /**
     * recordEvent and addReminder both post an EventId. Their delete counterparts further down
     * address the item by a path id instead.
     */
    @FormUrlEncoded
    @POST("api/account/recordings")
    Observable<ApiResponse<String>> recordEvent(@Field("EventId") Integer eventId);

    @FormUrlEncoded
    @POST("api/account/reminders")
    Observable<ApiResponse<String>> addReminder(@Field("EventId") Integer eventId);

    @GET("api/account/reminders")
    Observable<ApiResponse<ArrayList<Reminder>>> getReminders();

    @GET("api/avatars")
    Observable<ApiResponse<ArrayList<Avatar>>> getAvatars();

    /**
     * Unlike the form-encoded calls, this sends the Map as the whole request body, serialized by
     * the configured converter, so its keys become body property names. Retrofit rejects a null
     * body.
     */
    @POST("api/collections/{id}/resolveurl")
    Observable<ApiResponse<String>> resolveCollectionUrl(@Path("id") Integer id, @Body Map<String, Object> body);

    /**
     * The slug is URL-encoded into the path, so a slash inside a slug becomes %2F rather than an
     * extra path segment.
     */
    @GET("api/collections/slug/{slug}/tree/details")
    Observable<ApiResponse<Collection>> getCollectionDetails(@Path("slug") String slug);

    @GET("api/collections/{id}/weblinks")
    Observable<ApiResponse<ArrayList<Asset>>> getCollectionWeblinks(
            @Path("id") Integer collectionId,
            @Query("take") Integer take,
            @Query("skip") Integer skip
    );

    /**
     * Example: getCollectionAssetsBySlug("movies", 20, 0, null) requests
     * api/collections/slug/movies/assets?take=20&skip=0, with the null genre dropped.
     */
    @GET("api/collections/slug/{slug}/assets")
    Observable<ApiResponse<ArrayList<Asset>>> getCollectionAssetsBySlug(
            @Path("slug") String slug,
            @Query("take") Integer take,
            @Query("skip") Integer skip,
            @Query("genre") String genre
    );

    /**
     * Passing null for events, eventStartDate, eventEndDate and eventTake leaves them off the
     * query, so only take, skip and genre are sent. The date strings are URL-encoded but otherwise
     * sent as given, so their format is up to the caller.
     */
    @GET("api/collections/{id}/assets")
    Observable<ApiResponse<ArrayList<Asset>>> getCollectionAssets(
            @Path("id") Integer collectionId,
            @Query("take") Integer take,
            @Query("skip") Integer skip,
            @Query("genre") String genre,
            @Query("events") Boolean events,
            @Query("eventStartDate") String eventStartDate,
            @Query("eventEndDate") String eventEndDate,
            @Query("eventTake") Integer eventTake
    );
    /**
     * Uses primitive ints, so collectionId, take and skip are always present and can never be
     * null, unlike the boxed parameters of getCollectionAssets.
     */
    @GET("api/collections/{id}/assets/details")
    Observable<ApiResponse<ArrayList<Asset>>> getCollectionAssetDetails(
            @Path("id") int collectionId,
            @Query("take") int take,
            @Query("skip") int skip,
            @Query("genre") String genre
    );

    /**
     * The id is typed as String here and in getCollectionBanners, so any text, numeric or not, is
     * placed into the path.
     */
    @GET("api/collections/{id}/genres")
    Observable<ApiResponse<ArrayList<Genre>>> getCollectionGenres(@Path("id") String collectionId);

    @GET("api/collections/{id}/banners")
    Observable<ApiResponse<ArrayList<Banner>>> getCollectionBanners(@Path("id") String collectionId);

    /**
     * The phrase is URL-encoded into the query, e.g. "star wars" becomes phrase=star%20wars.
     * Because take and skip are ints, they are always sent.
     */
    @GET("api/search")
    Observable<ApiResponse<ArrayList<Asset>>> searchAssets(
            @Query("phrase") String phrase,
            @Query("take") int take,
            @Query("skip") int skip
    );

    /**
     * Builds the same request as searchAssets but returns a Retrofit Call, which does nothing
     * until execute() or enqueue() and can be cancelled. A Call runs only once, so clone it for a
     * retry.
     */
    @GET("api/search")
    Call<ApiResponse<ArrayList<Asset>>> searchAssetsCall(
        @Query("phrase") String phrase,
        @Query("take") int take,
        @Query("skip") int skip
        );

    /**
     * Only id is required. A null eventId, containerType, playlistId or position is left off the
     * query string.
     */
    @GET("api/assets/{id}")
    Observable<ApiResponse<Asset>> getAsset(
            @Path("id") Integer id,
            @Query("eventId") Integer eventId,
            @Query("containerType") String containerType,
            @Query("playlistId") Integer playlistId,
            @Query("position") Integer position
    );

    @GET("api/assets/{id}/children")
    Observable<ApiResponse<ArrayList<Asset>>> getAssetChildren(@Path("id") Integer id);

    @GET("api/assets/{id}/related")
    Observable<ApiResponse<ArrayList<Asset>>> getRelatedAssets(
            @Path("id") Integer id,
            @Query("take") int take,
            @Query("skip") int skip
    );

    @GET("api/assets/{id}/packages")
    Observable<ApiResponse<ArrayList<Asset>>> getAssetPackages(@Path("id") Integer id);

    /**
     * Takes the same containerType, playlistId and position query parameters as getAsset, but no
     * eventId.
     */
    @GET("api/assets/{id}/next")
    Observable<ApiResponse<Asset>> getNextAsset(
            @Path("id") Integer id,
            @Query("containerType") String containerType,
            @Query("playlistId") Integer playlistId,
            @Query("position") Integer position
    );

    @GET("api/account/playlist")
    Observable<ApiResponse<ArrayList<Asset>>> getPlaylist(
            @Query("take") Integer take,
            @Query("skip") Integer skip
    );

    @GET("api/account/containers/{slug}")
    Observable<ApiResponse<ArrayList<Asset>>> getContainerAssets(@Path("slug") String slug);

    /**
     * Sends the HashMap as a serialized PUT body. addAssetToContainer below instead posts a single
     * form field to the same path.
     */
    @PUT("api/account/containers/{slug}")
    Observable<ApiResponse<ArrayList<Asset>>> updateContainer(@Path("slug") String slug, @Body HashMap<String, Object> body);

    @FormUrlEncoded
    @POST("api/account/containers/{slug}")
    Observable<ApiResponse<ArrayList<Asset>>> addAssetToContainer(
            @Path("slug") String slug,
            @Field("AssetId") Integer assetId
    );

    @PUT("api/account/containers/playlists/{id}")
    Observable<ApiResponse<Asset>> updatePlaylist(@Path("id") Integer playlistId, @Body HashMap<String, Object> body);

    /**
     * Retrofit expands the list into one repeated field per element. For example, title "Mix" with
     * childIds [4, 9] encodes as Title=Mix&ChildIds=4&ChildIds=9, and an empty list sends no
     * ChildIds at all.
     */
    @FormUrlEncoded
    @POST("api/account/containers/playlists")
    Observable<ApiResponse<ArrayList<Asset>>> createPlaylist(
            @Field("Title") String title,
            @Field("ChildIds") ArrayList<Integer> childIds
    );

    @FormUrlEncoded
    @POST("api/account/containers/playlists/{id}/share")
    Observable<ApiResponse<String>> sharePlaylist(@Path("id") Integer playlistId, @Field("Username") String username);

    /**
     * Uses the same path as updatePlaylist, but with POST and one form field instead of a PUT with
     * a map body.
     */
    @FormUrlEncoded
    @POST("api/account/containers/playlists/{id}")
    Observable<ApiResponse<Asset>> addPlaylistChild(@Path("id") Integer playlistId, @Field("ChildId") Integer childId);

    @DELETE("api/account/reminders/{id}")
    Observable<ApiResponse<String>> deleteReminder(@Path("id") Integer eventId);

    @DELETE("api/account/devices/{id}")
    Observable<ApiResponse<String>> deleteDevice(@Path("id") Integer deviceId);

    @DELETE("api/account/recordings/{id}")
    Observable<ApiResponse<String>> deleteRecording(@Path("id") Integer entitlementId);

    /**
     * Paging values are boxed, so passing null for take or skip omits that parameter. The same
     * holds for getRentedOwnedAssets and getPlaylist.
     */
    @GET("api/account/transactions")
    Observable<ApiResponse<ArrayList<Transaction>>> getTransactions(
            @Query("take") Integer take,
            @Query("skip") Integer skip
    );

    @GET("api/account/rentedowned")
    Observable<ApiResponse<ArrayList<Asset>>> getRentedOwnedAssets(
            @Query("take") Integer take,
            @Query("skip") Integer skip
    );

    @GET("api/account/subprofiles")
    Observable<ApiResponse<ArrayList<SubProfile>>> getSubProfiles();

    /**
     * ValidatePassword travels in the form body together with the profile fields. updateSubProfile
     * sends the same profile fields but without ValidatePassword.
     */
    @FormUrlEncoded
    @POST("api/account/subprofiles")
    Observable<ApiResponse<SubProfile>> createSubProfile(
            @Field("ProfileName") String profileName,
            @Field("Name") String name,
            @Field("Surname") String surname,
            @Field("Email") String email,
            @Field("Mobile") String mobile,
            @Field("AvatarPath") String avatarPath,
            @Field("ValidatePassword") String validatePassword
    );

    @FormUrlEncoded
    @PUT("api/account/subprofiles/{id}")
    Observable<ApiResponse<SubProfile>> updateSubProfile(
            @Path("id") Long subProfileId,
            @Field("ProfileName") String profileName,
            @Field("Name") String name,
            @Field("Surname") String surname,
            @Field("Email") String email,
            @Field("Mobile") String mobile,
            @Field("AvatarPath") String avatarPath
    );

    /**
     * This DELETE has no form body, so ValidatePassword goes in the URL query string, e.g.
     * api/account/subprofiles/12?ValidatePassword=secret.
     */
    @DELETE("api/account/subprofiles/{id}")
    Observable<ApiResponse<String>> deleteSubProfile(
            @Path("id") Long subProfileId,
            @Query("ValidatePassword") String validatePassword
    );

    /**
     * Returns a Token rather than a profile, like the login calls. A null ParentalPin is simply
     * omitted.
     */
    @FormUrlEncoded
    @POST("api/account/switchsubprofile/token")
    Observable<ApiResponse<Token>> switchSubProfile(
            @Field("Id") Long subProfileId,
            @Field("ParentalPin") String parentalPin
    );

    /**
     * The Boolean flags are written as true or false, and any null argument is dropped from the
     * body. A partial update therefore sends only the non-null fields.
     */
    @FormUrlEncoded
    @PUT("api/account/subprofiles/{id}/parentalcontrol")
    Observable<ApiResponse<ParentalControl>> updateParentalControl(
            @Path("id") Long subProfileId,
            @Field("ParentalControl") Boolean parentalControlEnabled,
            @Field("FilterEnabled") Boolean filterEnabled,
            @Field("ParentalPin") String parentalPin,
            @Field("ParentalRatingId") Integer parentalRatingId,
            @Field("ValidatePassword") String validatePassword
    );

    @GET("api/account/subprofiles/{id}/parentalcontrol")
    Observable<ApiResponse<ParentalControl>> getParentalControl(@Path("id") Long subProfileId);

    @GET("api/account/useroperatordatapackages")
    Observable<ApiResponse<OperatorResult>> getOperatorDataPackages();

    @FormUrlEncoded
    @PUT("api/account/validatepassword")
    Observable<ApiResponse<String>> validatePassword(@Field("ValidatePassword") String validatePassword);

    @GET("api/account/cobiprofile")
    Observable<ApiResponse<String>> getCobiProfile();

    /**
     * Works like resolveCollectionUrl, with the map serialized as the body, but for an asset id.
     */
    @POST("api/assets/{id}/resolveurl")
    Observable<ApiResponse<String>> resolveAssetUrl(@Path("id") Integer id, @Body Map<String, Object> body);

    /**
     * Both id and videoRole are path segments and must be non-null, while eventId is an optional
     * query parameter.
     */
    @GET("api/assets/{id}/{videoRole}/sessioninfo")
    Observable<ApiResponse<SessionInfo>> getSessionInfo(
            @Path("id") Integer id,
            @Path("videoRole") String videoRole,
            @Query("eventId") Integer eventId
    );

    /**
     * Three path values and no body, so the status is encoded in the URL itself. For example, (7,
     * "downloading", "main") gives api/assets/7/downloading/main/downloads.
     * DownloadRulesMgr.startDownload calls this.
     */
    @POST("api/assets/{id}/{downloadStatusSlug}/{videoRole}/downloads")
    Observable<ApiResponse<SetDLResponse>> setDownloadStart(
            @Path("id") Integer id,
            @Path("downloadStatusSlug") String downloadStatusSlug,
            @Path("videoRole") String videoRole
    );

    @GET("api/assets/{id}/{videoRole}/downloadsessioninfo")
    Observable<ApiResponse<SessionInfo>> getDownloadSessionInfo(
            @Path("id") Integer id,
            @Path("videoRole") String videoRole
    );

    /**
     * The Double values are written as decimal text, e.g. SeekTime=12.5, and a null
     * TimeShiftOffset is left out of the body.
     */
    @FormUrlEncoded
    @POST("api/assets/{id}/{videoRole}/bookmarks")
    Observable<ApiResponse<String>> addBookmark(
            @Path("id") Integer id,
            @Path("videoRole") String videoRole,
            @Field("Type") String type,
            @Field("ServiceType") String serviceType,
            @Field("SessionId") String sessionId,
            @Field("SeekTime") Double seekTime,
            @Field("TimeShiftOffset") Double timeShiftOffset
    );

    @GET("api/resourcestrings")
    Observable<ApiResponse<ArrayList<ResourceString>>> getResourceStrings();

    @GET("api/ratings")
    Observable<ApiResponse<ArrayList<Rating>>> getRatings();
}
