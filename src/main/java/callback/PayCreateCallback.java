/*
 * Callback for creating a payment: success carries the new order id and a message, failure only a
 * message.
 */
package callback;

public interface PayCreateCallback {
    void onSuccess(int orderId, String message);

    void onError(String message);
}
