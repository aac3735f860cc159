/*
 * Listener for loading a user: success gets a UserProfile, failure a message.
 */
package listener;

import model.UserProfile;

public interface UserListener {
    void onSuccess(UserProfile profile);

    void onError(String message);
}
