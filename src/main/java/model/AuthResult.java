/*
 * Immutable login result with public final fields, the object LoginCallback.onSuccess hands to the
 * game.
 */
package model;

/**
 * What a game gets on login: the user id, the access token and the user name.
 */
public class AuthResult {
    public final int userId;
    public final String accessToken;
    public final String userName;

    public AuthResult(int userId, String accessToken, String userName) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.userName = userName;
    }
}
