/*
 * Defines a Binder contract for reporting a change of top scene as an old and a new SceneRecord,
 * either of which may be null. A local implementer extends Stub, whose onTransact unpacks incoming
 * parcels and calls onSceneChanged. A caller holding a remote IBinder wraps it with asInterface
 * into a Proxy, which packs the same two records and transacts. Both sides must agree on the
 * descriptor token and on the layout: for each record an int flag (0 means null, nonzero means a
 * parceled record follows), old record first.
 */
package com.minonix.core.sceneManager;

public interface ITopSceneChangedListener extends android.os.IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements com.minonix.core.sceneManager.ITopSceneChangedListener {
		private static final java.lang.String DESCRIPTOR = "com.minonix.core.sceneManager.ITopSceneChangedListener";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.minonix.core.sceneManager.ITopSceneChangedListener interface,
		 * generating a proxy if needed.
		 */
		public static com.minonix.core.sceneManager.ITopSceneChangedListener asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns the stub itself when the binder lives in this process,
			// so calls skip parceling; otherwise a Proxy is built.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.minonix.core.sceneManager.ITopSceneChangedListener))) {
				return ((com.minonix.core.sceneManager.ITopSceneChangedListener)iin);
			}
			return new com.minonix.core.sceneManager.ITopSceneChangedListener.Stub.Proxy(obj);
		}

		@Override public android.os.IBinder asBinder() {
			return this;
		}

		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			// Lets a remote side ask which descriptor this binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onSceneChanged: {
				// Rejects a parcel whose leading token does not match DESCRIPTOR, throwing before
				// any record is read.
				data.enforceInterface(DESCRIPTOR);
                SceneRecord oldRecord = null;
				// Read order must mirror the Proxy's writes: flag then record for the old record,
				// then the same for the new; a zero flag leaves that record null.
				if ((0 != data.readInt())) {
                    oldRecord = com.minonix.core.sceneManager.SceneRecord.CREATOR.createFromParcel(data);
				}
                SceneRecord newRecord = null;
				if ((0 != data.readInt())) {
                    newRecord = com.minonix.core.sceneManager.SceneRecord.CREATOR.createFromParcel(data);
				}
				this.onSceneChanged(oldRecord, newRecord);
				// Writes an empty exception header so the Proxy's readException returns normally.
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.minonix.core.sceneManager.ITopSceneChangedListener {
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder() {
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
  			@Override public void onSceneChanged(SceneRecord oldRecord, SceneRecord newRecord) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((null != oldRecord)) {
						_data.writeInt(1);
                        oldRecord.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((null != newRecord)) {
						_data.writeInt(1);
                        newRecord.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Flags of 0 make this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_onSceneChanged, _data, _reply, 0);
					// Rethrows any exception the remote side wrote into the reply.
					_reply.readException();
				}
				finally {
					// Both parcels come from a pool and are returned here even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The only transaction code, matched in onTransact's switch.
		 */
		static final int TRANSACTION_onSceneChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void onSceneChanged(SceneRecord oldRecord, SceneRecord newRecord) throws android.os.RemoteException;
}
