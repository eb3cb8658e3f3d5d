/*
 * Binder interface that lets another process hand JSON event text to the traffic service, either
 * alone or with a boolean flag. A caller turns an IBinder into this interface with
 * Stub.asInterface. Inside the service's own process it gets the Stub itself. Elsewhere it gets a
 * Proxy, which writes the descriptor, the string and, for the flag call, an int into a Parcel and
 * transacts. The service's Stub subclass receives the call in onTransact, which checks the
 * descriptor, reads the fields in the same order and dispatches to recordEvent or
 * recordEventWithFlag.
 */
package com.dj.cihuai.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The traffic service's remote interface (in the service's process): record an event, given as
 * JSON text.
 */
public interface RemoteTrafficService extends IInterface {

    void recordEvent(String json) throws RemoteException;

    void recordEventWithFlag(String json, boolean autoStart) throws RemoteException;

    abstract class Stub extends Binder implements RemoteTrafficService {

        static final String DESCRIPTOR = "com.dj.cihuai.ipc.RemoteTrafficService";
        /**
         * Proxy.call and onTransact must use the same codes, or a call from one process lands on
         * the wrong method or falls to super.onTransact in the other.
         */
        static final int TRANSACTION_RECORD_EVENT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_RECORD_EVENT_WITH_FLAG = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it, and callers in the same process skip the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteTrafficService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteTrafficService) {
                return (RemoteTrafficService) local;
            }
            // The binder belongs to another process, or does not carry this interface, so calls go
            // through the Parcel-based Proxy.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_RECORD_EVENT:
                    data.enforceInterface(DESCRIPTOR);
                    recordEvent(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_RECORD_EVENT_WITH_FLAG:
                    data.enforceInterface(DESCRIPTOR);
                    // The string must be read before the int, matching the write order in
                    // Proxy.call; any nonzero int reads as true.
                    recordEventWithFlag(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteTrafficService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void recordEvent(String json) throws RemoteException {
                call(TRANSACTION_RECORD_EVENT, json, null);
            }

            @Override
            public void recordEventWithFlag(String json, boolean autoStart) throws RemoteException {
                call(TRANSACTION_RECORD_EVENT_WITH_FLAG, json, autoStart);
            }

            private void call(int code, String json, Boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    // A null flag marks recordEvent, whose transaction carries only the string;
                    // recordEventWithFlag always passes a boxed, non-null Boolean.
                    if (flag != null) {
                        data.writeInt(flag ? 1 : 0);
                    }
                    remote.transact(code, data, reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
