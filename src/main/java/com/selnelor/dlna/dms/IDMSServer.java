/*
 * Defines the media-server IPC contract and its Binder plumbing. A client gets an IDMSServer from
 * asInterface: in the same process it is the Stub itself, otherwise a Proxy that packs arguments
 * into a Parcel, sends them under a transaction code and unpacks the reply. On the service side
 * Stub.onTransact reads the same arguments in the same order and dispatches to the concrete
 * implementation, such as DMSBinder. Proxy and Stub must agree on each code, the interface token
 * and the argument order, or calls land on the wrong method or fail the token check.
 */
package com.selnelor.dlna.dms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDMSServer extends IInterface {

	public boolean addShareDir(String path, String name)
			throws RemoteException;

	public boolean create(String lpDeviceName, String lpService)
			throws RemoteException;

	public boolean delShareDir(String path, String name)
			throws RemoteException;

	public boolean destroy() throws RemoteException;

	public void setDescriptionPath(String path) throws RemoteException;

	public boolean setDeviceName(String deviceName, String context)
			throws RemoteException;

	public abstract static class Stub extends Binder implements IDMSServer {

		/**
		 * Interface token written by every Proxy call and checked by enforceInterface in
		 * onTransact; it is also the reply to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.selnelor.dlna.dms.IDMSServer";

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, which is how
			// asInterface skips the Proxy for in-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder; a Proxy is built only when the binder has no local
		 * IDMSServer under DESCRIPTOR.
		 */
		public static IDMSServer asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDMSServer) {
				return (IDMSServer) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in the order listed here, not the order
		 * the interface declares its methods; a client and service built with different numbering
		 * would call the wrong method.
		 */
		static final int TRANSACTION_setDescriptionPath = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_create = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_destroy = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setDeviceName = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_addShareDir = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_delShareDir = (IBinder.FIRST_CALL_TRANSACTION + 5);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case checks the token, reads arguments in the order Proxy wrote them, calls the
			// implementation, writes a no-exception header and then, for boolean methods, 1 or 0.
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// setDescriptionPath returns nothing, so its reply holds only the exception header.
			case TRANSACTION_setDescriptionPath: {
				data.enforceInterface(DESCRIPTOR);
				this.setDescriptionPath(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_create: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.create(data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			case TRANSACTION_destroy: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.destroy();
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			case TRANSACTION_setDeviceName: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.setDeviceName(data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			case TRANSACTION_addShareDir: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.addShareDir(data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			case TRANSACTION_delShareDir: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.delShareDir(data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			default:
				// Unknown codes go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client-side stub holding the remote binder; every method obtains two Parcels and
		 * recycles both in finally, so they go back to the pool even when transact or
		 * readException throws.
		 */
		private static class Proxy implements IDMSServer {
			private IBinder mRemote;

			Proxy(IBinder obj) {
				mRemote = obj;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void setDescriptionPath(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					// Flag 0 makes a blocking two-way call; readException rethrows any exception
					// the service wrote into the reply before the result is read.
					mRemote.transact(Stub.TRANSACTION_setDescriptionPath, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean create(String lpDeviceName, String lpService)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(lpDeviceName);
					data.writeString(lpService);
					mRemote.transact(Stub.TRANSACTION_create, data, reply, 0);
					reply.readException();
					// Decodes the 1 or 0 the Stub wrote; any non-zero value counts as true.
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public boolean destroy() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_destroy, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public boolean setDeviceName(String deviceName, String context)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(deviceName);
					data.writeString(context);
					mRemote.transact(Stub.TRANSACTION_setDeviceName, data,
							reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public boolean addShareDir(String path, String name)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_addShareDir, data, reply,
							0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public boolean delShareDir(String path, String name)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_delShareDir, data, reply,
							0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}

}
