package com.selnelor.dlna.dmr;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * <P>
 * 功能：DLNA DMR 服务接口，以 "dmr" 注册在 ServiceManager 中
 * </P>
 * 
 */
public interface IDMRServer
        extends
            IInterface
{
    /**
     * Binder stub for the renderer service. Only the in-process side is here: DMRNative's
     * up-calls from the native stack run in the process that registered the binder, so asInterface
     * finds it as a local interface.
     */
    public static abstract class Stub
            extends
                Binder
            implements
                IDMRServer
    {
        /**
         * Must be the descriptor the binder was registered under; under any other, asInterface
         * finds nothing.
         */
        private static final String DESCRIPTOR = "com.selnelor.dlna.dmr.IDMRServer";

        public Stub()
        {
            // Attaching lets queryLocalInterface return this stub in its own process, which
            // asInterface depends on.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, or one that does not carry this descriptor in this process, gives null.
         */
        public static IDMRServer asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            // For a binder from another process this gives null. Remote callers therefore get
            // null, not a proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Guards against an object attached under the same descriptor that is not an
            // IDMRServer.
            if (iInterface != null && (iInterface instanceof IDMRServer))
            {
                return (IDMRServer) iInterface;
            }
            return null;
        }

        /**
         * The stub is its own binder.
         */
        public IBinder asBinder()
        {
            return this;
        }
    }

    boolean create(String name) throws RemoteException;

    boolean destroy() throws RemoteException;

    void setName(String name) throws RemoteException;

    IDMRCallback getDMRCallback() throws RemoteException;

    boolean setDeviceName(String strInterface, String strName) throws RemoteException;

    void registerPlayerController(IDMRPlayerController controller) throws RemoteException;

    void unregisterPlayerController() throws RemoteException;

    IDMRPlayerController getDMRPlayerController() throws RemoteException;

    void startActivity(Intent intent) throws RemoteException;

    void sendBroadcast(Intent intent) throws RemoteException;

    void sendStickyBroadcast(Intent intent) throws RemoteException;

    void setDescriptionPath(String path) throws RemoteException;
}
