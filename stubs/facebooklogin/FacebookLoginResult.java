// Stand-in for Facebook's LoginResult: the access token granted.
package facebooklogin;

import facebook.AccessToken;

public class FacebookLoginResult {
    private final AccessToken accessToken;

    public FacebookLoginResult(AccessToken accessToken) { this.accessToken = accessToken; }
    public AccessToken getAccessToken() { return accessToken; }
}
