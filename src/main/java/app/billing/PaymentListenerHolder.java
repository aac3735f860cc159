/*
 * Process-wide holder for one LoginSuccessListener, created lazily with double-checked locking on
 * a volatile instance. BillingManager copies the listener when it is constructed, so setListener
 * must run before that.
 */
package app.billing;

import app.sdk.LoginSuccessListener;

public class PaymentListenerHolder {
    private static volatile PaymentListenerHolder instance = null;
    private LoginSuccessListener listener = null;

    public static PaymentListenerHolder getInstance(){
        if (instance == null){
            synchronized (PaymentListenerHolder.class){
                if (instance == null){
                    instance = new PaymentListenerHolder();
                }
            }
        }
        return instance;
    }

    public LoginSuccessListener getListener() {
        return listener;
    }

    public void setListener(LoginSuccessListener listener) {
        this.listener = listener;
    }
}
