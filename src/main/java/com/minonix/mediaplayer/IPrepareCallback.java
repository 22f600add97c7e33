/*
 * Carries the outcome of preparing media (success, timeout, error) across processes over Binder.
 * Proxy writes an interface token, a 1/0 null flag, the optional MediaInfo and, for errors, two
 * ints, then sends the parcel one-way; Stub.onTransact reads them back in that order and calls the
 * receiver's method. asInterface returns the local Stub when one is registered under the
 * descriptor in this process, otherwise a Proxy around the remote binder.
 */
package com.minonix.mediaplayer;

public interface IPrepareCallback extends android.os.IInterface {
    abstract public static class Stub extends android.os.Binder implements com.minonix.mediaplayer.IPrepareCallback {
        private static final java.lang.String DESCRIPTOR = "com.minonix.mediaplayer.IPrepareCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.minonix.mediaplayer.IPrepareCallback interface,
         * generating a proxy if needed.
         */
        public static com.minonix.mediaplayer.IPrepareCallback asInterface(android.os.IBinder obj) {
            // A null binder gives a null callback rather than a Proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.minonix.mediaplayer.IPrepareCallback))) {
                return ((com.minonix.mediaplayer.IPrepareCallback) iin);
            }
            return new com.minonix.mediaplayer.IPrepareCallback.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPrepared: {
                    // Rejects with SecurityException any parcel whose interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onPrepared(_arg0);
                    return true;
                }
                case TRANSACTION_onPreparedTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onPreparedTimeout(_arg0);
                    return true;
                }
                case TRANSACTION_onPreparedError: {
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    // whatEvent and extra come after the optional MediaInfo, in the order
                    // Proxy.onPreparedError writes them.
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onPreparedError(_arg0, _arg1, _arg2);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.minonix.mediaplayer.IPrepareCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onPrepared(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 before a MediaInfo and 0 for null, so the receiver knows whether to
                    // read one.
                    if ((mediaInfo != null)) {
                        _data.writeInt(1);
                        mediaInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // One-way: returns without waiting for the receiver, so no reply parcel is
                    // needed and the receiver's exceptions don't come back.
                    mRemote.transact(Stub.TRANSACTION_onPrepared, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onPreparedTimeout(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaInfo != null)) {
                        _data.writeInt(1);
                        mediaInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onPreparedTimeout, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onPreparedError(com.minonix.mediaplayer.MediaInfo mediaInfo, int whatEvent, int extra) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaInfo != null)) {
                        _data.writeInt(1);
                        mediaInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(whatEvent);
                    _data.writeInt(extra);
                    mRemote.transact(Stub.TRANSACTION_onPreparedError, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even if transact throws
                    // RemoteException.
                    _data.recycle();
                }
            }

        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, so onPreparedError is 1 + 2
         * = 3 on both sides; they may reuse IPlayingCallback's numbers because each interface is
         * reached through its own binder.
         */
        static final int TRANSACTION_onPrepared = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPreparedTimeout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onPreparedError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * 准备成功回调
     */
    public void onPrepared(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException;

    /**
     * 准备超时回调
     */
    public void onPreparedTimeout(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException;

    /**
     * 准备失败回调
     */
    public void onPreparedError(com.minonix.mediaplayer.MediaInfo mediaInfo, int whatEvent, int extra) throws android.os.RemoteException;

}
