/*
 * Binder interface for a single callback, onHyExtEvent, which the client passes to the service.
 * Stub is the receiving side: a local object registers under DESCRIPTOR, and onTransact unpacks
 * the message id and string, calls the implementation and writes back its int. Proxy is the
 * sending side and packs the same fields, in the same order, under the same transaction code.
 */
package com.cytetor.extlib.extapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHyExtEventListener extends IInterface {
	
	public abstract class Stub extends Binder implements IHyExtEventListener {
		
		private static final String DESCRIPTOR = "com.cytetor.extlib.extapi.IHyExtEventListener";
		static final int TRANSACTION_onHyExtEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the local object itself when the binder lives in this process, so calls skip
		 * parceling; otherwise it wraps the binder in a Proxy. A null binder gives null.
		 */
		public static IHyExtEventListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IHyExtEventListener))) {
				return ((IHyExtEventListener) iin);
			}
			return new Proxy(obj);
		}
		
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onHyExtEvent: {
				// Rejects a parcel whose leading token, written by writeInterfaceToken in the
				// proxy, names a different interface.
				data.enforceInterface(DESCRIPTOR);
				int msgID = data.readInt();
				java.lang.String str = data.readString();
				int _result = this.onHyExtEvent(msgID, str);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IHyExtEventListener {
			
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			public int onHyExtEvent(int msgID, String str)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(msgID);
					_data.writeString(str);
					mRemote.transact(Stub.TRANSACTION_onHyExtEvent, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
	
	public int onHyExtEvent(int msgID, String str) throws RemoteException;
}
