/*
 * Callback for requests that answer with a message on success and on failure alike.
 */
package callback;

public interface MessageCallback {
    void onSuccess(String message);

    void onError(String message);
}
