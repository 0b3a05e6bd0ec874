/*
 * Carries playback notifications, time values and a key/name/value setting between processes over
 * Android Binder. A caller turns an IBinder into an IDMRCallback with Stub.asInterface. In the
 * same process it gets the implementing Stub itself; otherwise it gets a Proxy that packs the
 * arguments into a Parcel, sends them with a transaction code through transact and unpacks the
 * reply. On the receiving side Stub.onTransact checks the descriptor token and reads the arguments
 * in the order the Proxy wrote them. It then calls the method the subclass implements and writes a
 * no-exception header plus any int result. Both sides must agree on the descriptor, the
 * transaction codes and the argument order for calls to reach the right method with the right
 * values.
 */
package com.selnelor.dlna.dmr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <P>功能：DLNA 回调对外接口</p>
 * 
 */
public interface IDMRCallback extends IInterface
{
    /**
     * Receiving half of the interface: a subclass supplies all thirteen interface methods and
     * Binder delivers incoming calls to onTransact, which decodes them and calls those methods.
     * For callers in another process, onTransact runs on a thread from this process's Binder pool,
     * so an implementation can be entered from several threads at once.
     */
    public static abstract class Stub extends Binder implements IDMRCallback
    {
        /**
         * Both sides check this token: Proxy writes it in each method and onTransact enforces
         * it, so callers built with another descriptor are rejected.
         */
        private static final String DESCRIPTOR = "com.selnelor.dlna.dmr.IDMRCallback";

        /**
         * Transaction codes name the method on the wire, and Proxy and onTransact must use the
         * same number for the same method. The values run from 1 to 13 with no gaps or repeats,
         * which is inside Binder's range for user codes (FIRST_CALL_TRANSACTION is 1). Their
         * declaration order here does not matter, but changing a number on only one side routes
         * calls to the wrong method.
         */
        static final int TRANSACTION_destroyActivityNotify = 8;

        static final int TRANSACTION_getAllTime = 12;

        static final int TRANSACTION_getCurTime = 10;

        static final int TRANSACTION_openActivityNotify = 6;

        static final int TRANSACTION_openNotify = 5;

        static final int TRANSACTION_openningActivityNotify = 7;

        static final int TRANSACTION_pauseNotify = 2;

        static final int TRANSACTION_playNotify = 1;

        static final int TRANSACTION_seekNotify = 3;

        static final int TRANSACTION_setAllTime = 11;

        static final int TRANSACTION_setCurTime = 9;

        static final int TRANSACTION_setProcValue = 13;

        static final int TRANSACTION_stopNotify = 4;

        /**
         * Sending half, used when the target lives in another process. Every method writes the
         * token first, then its arguments, then makes a blocking transact with flags 0, and calls
         * readException so that a failure recorded by the far side is rethrown here.
         */
        private static class Proxy implements IDMRCallback
        {
            /**
             * Assigned only in the constructor; every call of this Proxy goes through this one
             * binder.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            /**
             * Returns the remote binder rather than this Proxy, so handing the callback onward
             * passes the same underlying object and not the wrapper.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            public void destroyActivityNotify(int event) throws RemoteException
            {
                // Both parcels come from Android's pool and are recycled in the finally block, so
                // they go back to the pool even when transact or readException throws.
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(event);
                    // Flags 0 makes this a two-way call: the calling thread waits until the
                    // receiving onTransact has filled the reply parcel.
                    mRemote.transact(TRANSACTION_destroyActivityNotify, iBinder_data, iBinder_reply, 0);
                    // Rethrows an exception the receiving side wrote into the reply. Where a
                    // method also returns a value, this call must come before that value is read,
                    // because the header comes first in the reply.
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public int getAllTime() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAllTime, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                    // The int sits after the no-exception header that onTransact writes, so it can
                    // only be read once readException has consumed that header.
                    ret = iBinder_reply.readInt();
                    return ret;
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public int getCurTime() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurTime, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                    ret = iBinder_reply.readInt();
                    return ret;
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            /**
             * Returns the same token that the Stub enforces, so this proxy reports the interface
             * that it speaks.
             */
            public String getInterfaceDescriptor()
            {
                return IDMRCallback.Stub.DESCRIPTOR;
            }

            public void openActivityNotify(int event) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(event);
                    mRemote.transact(TRANSACTION_openActivityNotify, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void openNotify() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_openNotify, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void openningActivityNotify(int event) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(event);
                    mRemote.transact(TRANSACTION_openningActivityNotify, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void pauseNotify() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_pauseNotify, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void playNotify() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_playNotify, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void seekNotify(int time) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(time);
                    mRemote.transact(TRANSACTION_seekNotify, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void setAllTime(int time) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(time);
                    mRemote.transact(TRANSACTION_setAllTime, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void setCurTime(int time) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(time);
                    mRemote.transact(TRANSACTION_setCurTime, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            /**
             * The three strings must be written in this exact order. The stub reads them
             * positionally into key, paraName and paraValue. A null string is
             * carried as null by writeString/readString.
             */
            public void setProcValue(String key, String paraName, String paraValue)
                    throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeString(key);
                    iBinder_data.writeString(paraName);
                    iBinder_data.writeString(paraValue);
                    mRemote.transact(TRANSACTION_setProcValue, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }

            public void stopNotify() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopNotify, iBinder_data, iBinder_reply, 0);
                    iBinder_reply.readException();
                }
                finally
                {
                    iBinder_reply.recycle();
                    iBinder_data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR, which lets queryLocalInterface in asInterface
         * find it when the caller shares this process.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose process also holds the registered Stub gives
         * that Stub itself, so calls are plain Java calls with no parceling. Any other binder is
         * wrapped in a new Proxy, and each such call creates a fresh wrapper.
         */
        public static IDMRCallback asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // An object registered under this descriptor that does not implement IDMRCallback
            // fails the instanceof test and falls through to a Proxy instead of causing a cast
            // failure.
            if (iInterface != null && (iInterface instanceof IDMRCallback))
            {
                return (IDMRCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each handled code calls enforceInterface before reading any argument, so a caller with
         * another token gets a SecurityException and the implementation is never reached. The
         * arguments are then read in Proxy's write order, and the header is written after the call
         * returns. If the implementation throws, writeNoException is skipped.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers Binder's built-in query for the interface name; that request carries no
                // token, which is why enforceInterface is not called here.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_playNotify:
                    data.enforceInterface(DESCRIPTOR);
                    playNotify();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pauseNotify:
                    data.enforceInterface(DESCRIPTOR);
                    pauseNotify();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_seekNotify:
                    data.enforceInterface(DESCRIPTOR);
                    seekNotify(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopNotify:
                    data.enforceInterface(DESCRIPTOR);
                    stopNotify();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openNotify:
                    data.enforceInterface(DESCRIPTOR);
                    openNotify();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openActivityNotify:
                    data.enforceInterface(DESCRIPTOR);
                    openActivityNotify(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openningActivityNotify:
                    data.enforceInterface(DESCRIPTOR);
                    openningActivityNotify(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_destroyActivityNotify:
                    data.enforceInterface(DESCRIPTOR);
                    destroyActivityNotify(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCurTime:
                    data.enforceInterface(DESCRIPTOR);
                    setCurTime(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCurTime:
                    data.enforceInterface(DESCRIPTOR);
                    // The time is computed before writeNoException and written after it; swapping
                    // the two writes would make Proxy's readException read the time as the header.
                    int curTime = getCurTime();
                    reply.writeNoException();
                    reply.writeInt(curTime);
                    return true;
                case TRANSACTION_setAllTime:
                    data.enforceInterface(DESCRIPTOR);
                    setAllTime(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAllTime:
                    data.enforceInterface(DESCRIPTOR);
                    int allTime = getAllTime();
                    reply.writeNoException();
                    reply.writeInt(allTime);
                    return true;
                case TRANSACTION_setProcValue:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three readString calls
                    // consume the parcel in the order Proxy wrote key, paraName and
                    // paraValue.
                    setProcValue(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // Codes not listed here go to Binder's default handling, which covers its built-in
                // codes and returns false for any code it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    int getAllTime() throws RemoteException;

    int getCurTime() throws RemoteException;

    void openNotify() throws RemoteException;

    /**
     * Event values travel as raw ints; neither side checks their range, so their meaning rests
     * entirely with the implementation.
     */
    void openningActivityNotify(int event) throws RemoteException;

    void setAllTime(int time) throws RemoteException;

    void setCurTime(int time) throws RemoteException;

    /**
     * Each argument maps to one readString in onTransact, so adding a parameter here means adding
     * a matching write in Proxy and a matching read in the stub, at the same position.
     */
    void setProcValue(String key, String paraName, String paraValue) throws RemoteException;

    void destroyActivityNotify(int event) throws RemoteException;

    void openActivityNotify(int event) throws RemoteException;

    void playNotify() throws RemoteException;

    void pauseNotify() throws RemoteException;

    void stopNotify() throws RemoteException;

    void seekNotify(int time) throws RemoteException;
}
