/*
 * Binder interface through which clients reach the external service: two parameter calls, two
 * labelled calls returning a string or an int, listener registration and a system property setter.
 * Stub runs in the service and dispatches on the transaction code in onTransact; Proxy runs in the
 * client and turns each call into a parcel sent through transact. Both sides share DESCRIPTOR and
 * the transaction numbers, and each method writes and reads its arguments in the same order, so
 * changing one side alone breaks the wire format.
 */
package com.cytetor.extlib.extapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHyExtService extends IInterface {
	
	public abstract class Stub extends Binder implements IHyExtService {
		
		private static final String DESCRIPTOR = "com.cytetor.extlib.extapi.IHyExtService";
		/**
		 * Codes are matched only by number, so the proxy and the stub must agree, and inserting a
		 * method in the middle shifts every later code; for example, HyExtCallInt is
		 * FIRST_CALL_TRANSACTION + 3 on both sides.
		 */
		static final int TRANSACTION_setParam = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getParam = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_HyExtCallStr = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_HyExtCallInt = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_setHyExtEventListener = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setSystemProperty = IBinder.FIRST_CALL_TRANSACTION + 5;
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the local Stub when the binder belongs to this process, so calls run directly
		 * without parcels, and otherwise a Proxy over the remote binder. A null binder gives null,
		 * which HyExtAPI then turns into a NullPointerException on first use.
		 */
		public static IHyExtService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IHyExtService))) {
				return ((IHyExtService) iin);
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query, so a client can check which interface the
			// binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setParam: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String key = data.readString();
				java.lang.String value = data.readString();
				boolean bSet = this.setParam(key, value);
				// Booleans travel as ints, 1 for true and 0 for false; Proxy maps any nonzero
				// value back to true.
				int setResult = 0;
				if(bSet){
					setResult = 1;
				}
				// The no-exception header must come before the result, because Proxy calls
				// readException before it reads the value.
				reply.writeNoException();
				reply.writeInt(setResult);
				return true;
			}
			case TRANSACTION_getParam: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String key = data.readString();
				java.lang.String _result = this.getParam(key);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_HyExtCallStr: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String label = data.readString();
				java.lang.String param = data.readString();
				java.lang.String _result = this.HyExtCallStr(label, param);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_HyExtCallInt: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String label = data.readString();
				java.lang.String param = data.readString();
				int _result = this.HyExtCallInt(label, param);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setHyExtEventListener: {
				data.enforceInterface(DESCRIPTOR);
				com.cytetor.extlib.extapi.IHyExtEventListener listener;
				// The listener arrives as a binder; asInterface turns it back into a usable
				// object, which is a Proxy when the client is in another process, or null if the
				// client sent none.
				listener = com.cytetor.extlib.extapi.IHyExtEventListener.Stub.asInterface(data.readStrongBinder());
				boolean bSet = this.setHyExtEventListener(listener);
				int setResult = 0;
				if(bSet){
					setResult = 1;
				}
				reply.writeNoException();
				reply.writeInt(setResult);
				return true;
			}
			case TRANSACTION_setSystemProperty:{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String key = data.readString();
				java.lang.String value = data.readString();
				boolean bSet = this.setSystemProperty(key, value);
				int setResult = 0;
				if(bSet){
					setResult = 1;
				}
				reply.writeNoException();
				reply.writeInt(setResult);
				return true;
			}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IHyExtService {
			
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public int HyExtCallInt(String label, String param)
					throws RemoteException {
				// Worked trace: the proxy writes the token, label and param; the stub's matching
				// case checks the token, reads label then param, calls the implementation, and
				// writes the no-exception header and the int; here readException rethrows any
				// exception the service reported, and readInt yields the result.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(label);
					_data.writeString(param);
					mRemote.transact(TRANSACTION_HyExtCallInt, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public java.lang.String HyExtCallStr(String label, String param)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(label);
					_data.writeString(param);
					mRemote.transact(TRANSACTION_HyExtCallStr, _data, _reply, 0);
					_reply.readException();
					// Strings may be null on either side; Parcel writes and reads a null string as
					// null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public java.lang.String getParam(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					mRemote.transact(TRANSACTION_getParam, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			public boolean setHyExtEventListener(com.cytetor.extlib.extapi.IHyExtEventListener listener)
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder, which the stub delivers to
					// setHyExtEventListener as null.
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_setHyExtEventListener, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public boolean setParam(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setParam, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setSystemProperty(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setSystemProperty, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
		}
	}
	
	public boolean setParam(String key, String value) throws RemoteException;
	
	public String getParam(String key) throws RemoteException;
	
	public String HyExtCallStr(String label, String param) throws RemoteException;
	
	public int HyExtCallInt(String label, String param) throws RemoteException;
	
	public boolean setHyExtEventListener(IHyExtEventListener listener) throws RemoteException;
	
	public boolean setSystemProperty(String key, String value) throws RemoteException;
	
}
