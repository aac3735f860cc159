// Stand-in for the store's install-referrer service: a remote Binder answering call 1 with the referrer for the package in the request.
package referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public class ReferrerServiceBinder extends Binder {
    private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    private final long clickSeconds = System.currentTimeMillis() / 1000;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
        Bundle answer = new Bundle();
        answer.putString("install_referrer", "utm_source=" + request.getString("package_name"));
        answer.putLong("referrer_click_timestamp_seconds", clickSeconds);
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
