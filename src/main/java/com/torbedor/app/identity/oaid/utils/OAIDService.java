package com.torbedor.app.identity.oaid.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * A new instance is made for each bind call. It unbinds itself after the first connection, so each
 * lookup reports at most once.
 */
class OAIDService implements ServiceConnection {

    private final Context context;
    private final IGetter getter;
    private final RemoteCaller caller;
    private String source;
    private boolean mBound = false;

    private OAIDService(Context context, String source, IGetter getter, RemoteCaller caller) {
        // Holding the application context keeps the binding independent of the caller's lifecycle.
        // It also makes sure unbinding goes through the same context that bound.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
        this.getter = getter;
        this.caller = caller;
        this.source = source;
    }

    public static void bind(Context context, String source, Intent intent, IGetter getter, RemoteCaller caller) {
        OAIDService manager = new OAIDService(context, source, getter, caller);
        manager.bind(intent);
    }

    private void safeUnbind(){
        // unbindService throws when nothing is bound, and this flag guards against that. The flag
        // is reset even if unbinding fails.
        if (mBound) {
            try {
                context.unbindService(this);
            }catch (Exception ignore){}
            mBound = false;
        }
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        try {
            String oaid = caller.callRemoteInterface(iBinder);
            getter.onOAIDGetComplete(source, oaid);
        } catch (Exception e) {
            getter.onOAIDGetError(source, e);
        } finally {
            // Unbinding runs after both a result and an error.
            safeUnbind();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This is called when the remote process dies. Only the binding is released; the getter is
        // not told.
        safeUnbind();
    }

    private void bind(Intent intent) {
        try {
            // A false result means no connection will arrive and the getter receives no callback.
            // A thrown exception goes to onOAIDGetError.
            mBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            mBound = false;
            getter.onOAIDGetError(source, e);
        }
    }


    @FunctionalInterface
    public interface RemoteCaller {
        String callRemoteInterface(IBinder iBinder) throws RemoteException;
    }

}
