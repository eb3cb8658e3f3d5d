// Stand-in for the OPPO OpenID service's AIDL interface (binder proxy only).
package com.heytap.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the OpenID service's getSerID. In this stub, Stub has no onTransact, unlike
 * AIDL-generated code, so a local implementation answers no binder call. Its proxy also turns a
 * RemoteException into a null id instead of passing it to the caller.
 */
public interface IOpenID extends IInterface {
    String getSerID(String pkgName, String sign, String type);

    abstract class Stub extends Binder implements IOpenID {
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
        static final int TRANSACTION_getSerID = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenID asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOpenID) {
                return (IOpenID) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IOpenID {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSerID(String pkgName, String sign, String type) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(sign);
                    data.writeString(type);
                    remote.transact(TRANSACTION_getSerID, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
