package tv.galderel.vod.auth;

import tv.galderel.vod.data.models.api.Token;

/** The user's session: the token that the API calls carry (DeodApiClient). */
public class AuthMgr {

    private static final AuthMgr instance = new AuthMgr();
    private Token token;

    public static AuthMgr getInstance() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return instance.token != null;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    /** Ends the session, as after a change of partner. */
    public void reset() {
        token = null;
    }
}
