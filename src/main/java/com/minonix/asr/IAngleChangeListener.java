/*
 * Binder contract for a single one-way callback that delivers an integer angle. The receiving side
 * implements Stub, which unpacks incoming transactions into onAngleChange, while asInterface hands
 * callers either that local object or a Proxy that packs the call into a parcel. Both sides must
 * agree on the descriptor string, the transaction code and the order of fields: interface token
 * first, then the angle.
 */
package com.minonix.asr;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 设备角度变化回调
 */
public interface IAngleChangeListener extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements IAngleChangeListener {
        private static final java.lang.String DESCRIPTOR = "com.minonix.asr.IAngleChangeListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAngleChangeListener interface,
         * generating a proxy if needed.
         */
        public static IAngleChangeListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Inside the same process the binder answers with its own Stub, so calls skip
            // parceling; for a remote binder this is null and a Proxy wraps it instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAngleChangeListener))) {
                return ((IAngleChangeListener) iin);
            }
            return new IAngleChangeListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Lets the framework ask which interface this binder implements; the reply carries
                // only the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAngleChange: {
                    // Rejects a parcel whose leading token names another interface, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onAngleChange(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAngleChangeListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAngleChange(int angle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(angle);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // receiver, so exceptions thrown by the implementation never reach this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_onAngleChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes with no case above fall through to Binder.onTransact; a further method would take
         * the next offset here and a matching case in onTransact.
         */
        static final int TRANSACTION_onAngleChange = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    void onAngleChange(int angle) throws RemoteException;
}
