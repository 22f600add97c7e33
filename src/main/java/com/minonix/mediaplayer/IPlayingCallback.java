/*
 * Defines a cross-process listener for playback events (error, start, pause, stop, resume,
 * complete) that travels over Binder. A sender holds a Stub.Proxy, which packs each call into a
 * Parcel and sends it one-way; the receiver's Stub subclass gets the parcel in onTransact, unpacks
 * the arguments in the same order and calls its own implementation. asInterface chooses between
 * the two, returning the local object when caller and Stub share a process. Both sides must agree
 * on the descriptor string and on the transaction codes.
 */
package com.minonix.mediaplayer;

public interface IPlayingCallback extends android.os.IInterface {
    abstract public static class Stub extends android.os.Binder implements com.minonix.mediaplayer.IPlayingCallback {
        private static final java.lang.String DESCRIPTOR = "com.minonix.mediaplayer.IPlayingCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns the
            // object itself; this is what lets asInterface skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.minonix.mediaplayer.IPlayingCallback interface,
         * generating a proxy if needed.
         */
        public static com.minonix.mediaplayer.IPlayingCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local Stub attached under the same descriptor; a
            // binder from another process yields null and is wrapped in a Proxy below.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.minonix.mediaplayer.IPlayingCallback))) {
                return ((com.minonix.mediaplayer.IPlayingCallback) iin);
            }
            return new com.minonix.mediaplayer.IPlayingCallback.Stub.Proxy(obj);
        }

        /**
         * A local Stub is its own binder, whereas Proxy.asBinder returns the remote one.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Dispatches on the code sent by Proxy; each handled case returns true, and any code
            // not listed falls through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query by writing DESCRIPTOR into the reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError: {
                    // Throws SecurityException if the parcel's interface token isn't DESCRIPTOR,
                    // so a parcel meant for another interface is rejected before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    // A leading int of 0 means the sender passed null; any other value means a
                    // MediaInfo follows, matching the 1/0 flag that Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    // The two ints are read after the MediaInfo and in the order Proxy wrote them,
                    // whatEvent then extra; swapping the reads would hand each value to the wrong
                    // parameter.
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onError(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onStart: {
                    // Same layout as onError without the two trailing ints: token, null flag, then
                    // the MediaInfo if present.
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onStart(_arg0);
                    return true;
                }
                case TRANSACTION_onPause: {
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onPause(_arg0);
                    return true;
                }
                case TRANSACTION_onStop: {
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onStop(_arg0);
                    return true;
                }
                case TRANSACTION_onResume: {
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onResume(_arg0);
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    com.minonix.mediaplayer.MediaInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.minonix.mediaplayer.MediaInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onComplete(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender-side implementation that forwards every call to the remote binder; it keeps no
         * other state.
         */
        private static class Proxy implements com.minonix.mediaplayer.IPlayingCallback {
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

            public void onError(com.minonix.mediaplayer.MediaInfo mediaInfo, int whatEvent, int extra) throws android.os.RemoteException {
                // Parcels come from a pool through obtain and go back through recycle in finally,
                // so they are returned even when transact throws.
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
                    // Must follow the MediaInfo and stay in this order to match the reads in
                    // onTransact.
                    _data.writeInt(whatEvent);
                    _data.writeInt(extra);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver and with
                    // no reply parcel, so the caller learns nothing of exceptions the receiver's
                    // method throws.
                    mRemote.transact(Stub.TRANSACTION_onError, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onStart(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_onStart, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onPause(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_onPause, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onStop(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_onStop, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onResume(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_onResume, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onComplete(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_onComplete, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }

        /**
         * Codes are FIRST_CALL_TRANSACTION (1) plus the method's position, so onStop is 1 + 3 = 4;
         * renumbering on only one side would route calls to the wrong method.
         */
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onPause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onResume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * 播放异常回调
     */
    public void onError(com.minonix.mediaplayer.MediaInfo mediaInfo, int whatEvent, int extra) throws android.os.RemoteException;

    /**
     * 播放开始回调
     */
    public void onStart(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException;

    /**
     * 播放暂停回调
     */
    public void onPause(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException;

    /**
     * 播放停止回调
     */
    public void onStop(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException;

    /**
     * 播放继续回调（暂停之后重新开始播放回调）
     */
    public void onResume(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException;

    /**
     * 播放完成回调
     */
    public void onComplete(com.minonix.mediaplayer.MediaInfo mediaInfo) throws android.os.RemoteException;

}
