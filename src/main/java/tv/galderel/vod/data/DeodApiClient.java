package tv.galderel.vod.data;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.ApplicationSetting;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.fragments.ScreenMgr;

/**
 * The REST client of the API. Its base url is the url of the chosen partner (TenantMgr); the client
 * is built again when the partner changes. Requests carry the bearer token that AuthMgr holds.
 */
public class DeodApiClient {

    private static DeodApiInterface api;
    private static String apiBaseUrl;

    public static synchronized DeodApiInterface getApi() {
        String url = getBaseUrl();
        if (api == null || !url.equals(apiBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Token token = AuthMgr.getInstance().getToken();
                            Request request = chain.request();
                            if (token != null && token.accessToken != null)
                                request = request.newBuilder()
                                        .header("Authorization", "Bearer " + token.accessToken).build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(DeodApiInterface.class);
            apiBaseUrl = url;
        }
        return api;
    }

    /** The chosen partner's url, ending with "/". */
    public static String getBaseUrl() {
        String url = TenantMgr.getInstance().getTenant().url;
        return url.endsWith("/") ? url : url + "/";
    }

    /** The collection's assets; the query values are optional (null leaves one out). */
    public static Observable<ApiResponse<ArrayList<Asset>>> getCollectionAssets(Collection collection, Integer take, Integer skip,
            String genre, Boolean events, String eventStartDate, String eventEndDate, Integer eventTake) {
        return getApi().getCollectionAssets(collection.id, take, skip, genre, events, eventStartDate, eventEndDate, eventTake);
    }

    /** The web site that shows the assets (share links), from the application settings "webHost" and "webPath". */
    public static String getWebHost() {
        return getApplicationSetting("webHost");
    }

    public static String getWebPath() {
        return getApplicationSetting("webPath");
    }

    private static String getApplicationSetting(String key) {
        if (DataStore.getInstance().getApplicationSettings() != null)
            for (ApplicationSetting setting : DataStore.getInstance().getApplicationSettings())
                if (key.equals(setting.key))
                    return setting.value;
        return "";
    }

    /** The path under the base url where the partner serves its content pages (terms, campaigns...). */
    public static String getContentPath() {
        return "content";
    }

    /**
     * Runs the call off the main thread; on the main thread its result goes to onResult. A refused
     * or failed call shows the server's message (or the error's own) over the screens.
     */
    public static <T> void call(Observable<ApiResponse<T>> request, Action1<T> onResult) {
        call(request, onResult, null);
    }

    /** As call, and after the message of a refused or failed call, onFailure (if given) hears the error. */
    public static <T> void call(Observable<ApiResponse<T>> request, final Action1<T> onResult, final Action1<Throwable> onFailure) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<T>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AuthMgr.showError(ScreenMgr.getInstance().getActivity(), e);
                        if (onFailure != null)
                            onFailure.call(e);
                    }

                    @Override
                    public void onNext(ApiResponse<T> response) {
                        onResult.call(response.result);
                    }
                });
    }
}
