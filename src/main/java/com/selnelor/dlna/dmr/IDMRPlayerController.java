/*
 * Lets one process command a media player in another process over Android Binder: play a url,
 * pause, stop, seek, set volume and mute, and ask for duration, position and volume.
 * Stub.asInterface gives the local Stub when the caller shares its process and otherwise wraps the
 * binder in a Proxy. The Proxy parcels the token and arguments, sends a transaction code and reads
 * back a result. Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the subclass's method and replies with a no-exception header followed by the int result. Every
 * method returns an int, so each reply carries exactly one int after the header.
 */
package com.selnelor.dlna.dmr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <P>
 * 功能：DLNA 播放器控制对外接口
 * </P>
 * 
 */
public interface IDMRPlayerController
        extends
            IInterface
{
    /**
     * Receiving half: a subclass implements the nine player methods, and onTransact turns each
     * incoming transaction into one of those calls. For remote callers the calls arrive on Binder
     * pool threads, possibly several at once.
     */
    public static abstract class Stub
            extends
                Binder
            implements
                IDMRPlayerController
    {
        /**
         * Proxy methods write this descriptor and onTransact enforces it, so callers built with
         * another descriptor are rejected.
         */
        private static final String DESCRIPTOR = "com.selnelor.dlna.dmr.IDMRPlayerController";

        /**
         * Codes 1 to 9 are each used once and must match between Proxy and onTransact; declaration
         * order is irrelevant, but renumbering only one side sends commands to the wrong player
         * method.
         */
        static final int TRANSACTION_dmcPauseAction = 2;

        static final int TRANSACTION_dmcPlayAction = 1;

        static final int TRANSACTION_dmcSeekAction = 4;

        static final int TRANSACTION_dmcSetMute = 9;

        static final int TRANSACTION_dmcSetVol = 8;

        static final int TRANSACTION_dmcStopAction = 3;

        static final int TRANSACTION_getCurrentPosition = 6;

        static final int TRANSACTION_getDuration = 5;

        static final int TRANSACTION_getVolume = 7;

        /**
         * Sending half for a player in another process. Each method writes the token and
         * arguments, makes a blocking transact with flags 0, rethrows any remote failure through
         * readException and then reads the int result.
         */
        private static class Proxy implements IDMRPlayerController
        {
            /**
             * Set only by the constructor and used for every transact this Proxy makes.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Pattern shared by all Proxy methods: the two pooled parcels are recycled in finally,
             * so a thrown RemoteException or remote exception still returns them to the pool.
             */
            public int dmcPauseAction() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_dmcPauseAction, iBinder_data, iBinder_reply, 0);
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
             * The url goes after the token as a string; a null url reaches the implementation as
             * null, since Parcel carries null strings.
             */
            public int dmcPlayAction(String url) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeString(url);
                    mRemote.transact(TRANSACTION_dmcPlayAction, iBinder_data, iBinder_reply, 0);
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
             * The wire order is mode, unit, target, url: two ints, then two strings. The
             * stub reads them in the same order, so reordering either side silently swaps values.
             */
            public int dmcSeekAction(int mode, int unit, String target, String url) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(mode);
                    iBinder_data.writeInt(unit);
                    iBinder_data.writeString(target);
                    iBinder_data.writeString(url);
                    mRemote.transact(TRANSACTION_dmcSeekAction, iBinder_data, iBinder_reply, 0);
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
             * A Parcel int carries the flag: true is written as 1 and false as 0. The stub treats
             * any non-zero value as true, so a caller that wrote 2 would still deliver true.
             */
            public int dmcSetMute(boolean mute) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(mute ? 1 : 0);
                    mRemote.transact(TRANSACTION_dmcSetMute, iBinder_data, iBinder_reply, 0);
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

            public int dmcSetVol(int volume) throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    iBinder_data.writeInt(volume);
                    mRemote.transact(TRANSACTION_dmcSetVol, iBinder_data, iBinder_reply, 0);
                    // Must come before readInt, because the reply starts with the exception header
                    // and only then holds the result.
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

            public int dmcStopAction() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_dmcStopAction, iBinder_data, iBinder_reply, 0);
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

            public int getCurrentPosition() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentPosition, iBinder_data, iBinder_reply, 0);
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

            public int getDuration() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDuration, iBinder_data, iBinder_reply, 0);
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
             * Returns the token that the Stub enforces, identifying which interface this proxy
             * speaks.
             */
            public String getInterfaceDescriptor()
            {
                return IDMRPlayerController.Stub.DESCRIPTOR;
            }

            public int getVolume() throws RemoteException
            {
                Parcel iBinder_data = Parcel.obtain();
                Parcel iBinder_reply = Parcel.obtain();
                try
                {
                    int ret;
                    iBinder_data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVolume, iBinder_data, iBinder_reply, 0);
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
        }

        /**
         * Registers this object under DESCRIPTOR so that asInterface, in the same process, finds
         * it through queryLocalInterface and skips parceling.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. A binder that resolves locally to an IDMRPlayerController is
         * returned as is, and any other binder gets a new Proxy on each call, so callers should
         * keep the returned object rather than re-wrap per call.
         */
        public static IDMRPlayerController asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof IDMRPlayerController))
            {
                return (IDMRPlayerController) iInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * One result local serves every case because each handled method returns an int. Each case
         * calls enforceInterface before reading arguments, so a caller with the wrong token is
         * refused before the player is touched. The result is written only after writeNoException,
         * matching Proxy's read order.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            int result;
            switch (code)
            {
                // The built-in interface query carries no token, so it is answered without
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dmcPlayAction:
                    data.enforceInterface(DESCRIPTOR);
                    result = dmcPlayAction(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_dmcPauseAction:
                    data.enforceInterface(DESCRIPTOR);
                    result = dmcPauseAction();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_dmcStopAction:
                    data.enforceInterface(DESCRIPTOR);
                    result = dmcStopAction();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_dmcSeekAction:
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are evaluated left to right, giving readInt, readInt,
                    // readString, readString. That matches Proxy's write order for mode, unit,
                    // target and url.
                    result = dmcSeekAction(data.readInt(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getDuration:
                    data.enforceInterface(DESCRIPTOR);
                    result = getDuration();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getCurrentPosition:
                    data.enforceInterface(DESCRIPTOR);
                    result = getCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getVolume:
                    data.enforceInterface(DESCRIPTOR);
                    result = getVolume();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_dmcSetVol:
                    data.enforceInterface(DESCRIPTOR);
                    result = dmcSetVol(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_dmcSetMute:
                    data.enforceInterface(DESCRIPTOR);
                    // Decodes the flag as readInt() != 0, the inverse of Proxy's 1/0 encoding: 1
                    // gives true, 0 gives false.
                    result = dmcSetMute(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                // Codes not handled above go to Binder's default handling, which returns false for
                // codes it does not recognise.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    int dmcPauseAction() throws RemoteException;

    int dmcPlayAction(String url) throws RemoteException;

    /**
     * mode, unit and target are passed through without any check in this code; only the
     * implementation gives them meaning.
     */
    int dmcSeekAction(int mode, int unit, String target, String url) throws RemoteException;

    /**
     * Callers in another process send the flag as an int, so the implementation receives true for
     * any non-zero value.
     */
    int dmcSetMute(boolean mute) throws RemoteException;

    int dmcSetVol(int volume) throws RemoteException;

    int dmcStopAction() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    int getVolume() throws RemoteException;
}
