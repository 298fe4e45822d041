package tv.galderel.vod.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.DownloadResult;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;

/**
 * The tenants (countries and their partners) from tenants.json, the chosen country and partner,
 * and the user's saved choice. The activity creates it; the chosen partner's url is the API's
 * base url (DeodApiClient).
 */
public class TenantMgr {

    private static final String PREFS = "tenant";
    private static final String KEY_CONFIG = "userTenantConfig";
    private static TenantMgr instance = null;
    private final Context context;
    private final Gson gson = new Gson();
    private List<Country> countries = new ArrayList<>();
    private Country selectedCountry;
    private Partner selectedPartner;

    public TenantMgr(Context context) {
        instance = this;
        this.context = context.getApplicationContext();
    }

    public static TenantMgr getInstance() {
        return instance;
    }

    /** Downloads tenants.json from the app setting tenants_url; the listener gets the result. */
    public void downloadTenants(OnTaskCompleted listener) {
        new DownloadFileFromURL(listener).execute(context.getString(R.string.tenants_url));
    }

    /** Takes the downloaded tenants.json text: a JSON array of countries with their partners. */
    public void parseTenants(String json) {
        List<Country> list = gson.fromJson(json, new TypeToken<ArrayList<Country>>() {}.getType());
        countries = list != null ? list : new ArrayList<Country>();
    }

    public List<Country> getCountries() {
        return countries;
    }

    /** The selected country; until one is chosen, the first one. */
    public Country getSelectedCountry() {
        if (selectedCountry == null && !countries.isEmpty())
            selectedCountry = countries.get(0);
        return selectedCountry;
    }

    public void setSelectedCountry(Country country) {
        selectedCountry = country;
    }

    /** The selected partner; until one is chosen, the selected country's first one. */
    public Partner getSelectedPartner() {
        if (selectedPartner == null && getSelectedCountry() != null && !selectedCountry.partners.isEmpty())
            selectedPartner = selectedCountry.partners.get(0);
        return selectedPartner;
    }

    public void setSelectedPartner(Partner partner) {
        selectedPartner = partner;
    }

    /** The saved choice, or null when none was saved. */
    public UserTenantConfig getUserTenantConfig() {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        return json == null ? null : gson.fromJson(json, UserTenantConfig.class);
    }

    /** The saved country, or null when none was saved. */
    public Country getSavedCountry() {
        UserTenantConfig config = getUserTenantConfig();
        return config == null ? null : config.country;
    }

    /** The saved partner, or null when none was saved. */
    public Partner getSavedPartner() {
        UserTenantConfig config = getUserTenantConfig();
        return config == null ? null : config.partner;
    }

    /** Saves the selected country and partner as the user's choice. */
    public void saveUserTenantConfig() {
        UserTenantConfig config = new UserTenantConfig();
        config.country = getSelectedCountry();
        config.partner = getSelectedPartner();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_CONFIG, gson.toJson(config)).apply();
    }

    /** The tenant in use: the selected partner, else the saved one; null before any choice. */
    public Partner getTenant() {
        if (selectedPartner != null)
            return selectedPartner;
        UserTenantConfig config = getUserTenantConfig();
        return config == null ? null : config.partner;
    }

    /** The partner's string for the key, else the app's own (res/values/strings.xml) before the partner's are loaded. */
    public String translateString(String key) {
        final String text = DataStore.getInstance().translateString(key);
        final int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return text.equals(key) && id != 0 ? context.getString(id) : text;
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(DownloadResult result);
    }
}
