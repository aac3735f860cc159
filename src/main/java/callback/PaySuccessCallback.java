/*
 * Callback for a completed payment, reporting a message on success or on failure.
 */
package callback;

public interface PaySuccessCallback {
    void onSuccess(String message);

    void onError(String message);
}
