/*
 * Binder interface for the install referrer service, in the form AIDL generates. asInterface
 * returns the local implementation when the binder lives in this process and otherwise wraps it in
 * Proxy. Proxy marshals getInstallReferrer into a Parcel, sends it across the binder, and
 * unmarshals the returned Bundle.
 */
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IInstallReferrerService {
        public static IInstallReferrerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The descriptor must match the one the service checks against the interface token
            // written in the proxy.
            IInterface iin = obj.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (iin != null && iin instanceof IInstallReferrerService) {
                return (IInstallReferrerService) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IInstallReferrerService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // A leading int flag tells whether a Bundle follows, so null can cross the
                    // binder; the reply uses the same 1/0 convention.
                    if (bundle!=null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the interface's only method; flag
                    // 0 makes the call block until the reply arrives.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels return to the pool even when transact or reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
