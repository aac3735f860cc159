/*
 * Immutable user record: the constructor sets the id, name and guest flag, and the getters only
 * read them back, so a profile never changes after a UserListener receives it.
 */
package model;

public class UserProfile {
    private final int userId;
    private final String name;
    private final boolean guest;

    public UserProfile(int userId, String name, boolean guest) {
        this.userId = userId;
        this.name = name;
        this.guest = guest;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public boolean isGuest() {
        return guest;
    }
}
