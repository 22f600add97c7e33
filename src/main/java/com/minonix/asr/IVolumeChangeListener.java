/*
 * A binder interface that carries one-way volume updates, as an integer, between processes. A
 * service-side caller gets an object from asInterface: the local Stub when it is in the same
 * process, otherwise a Proxy. The Proxy writes the interface token and the volume into a parcel
 * and sends it without waiting. On the receiving side, Stub.onTransact checks the token, reads the
 * integer in the same order and calls the subclass's onVolumeChange.
 */
package com.minonix.asr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVolumeChangeListener extends IInterface {
    public void onVolumeChange(int volume) throws RemoteException;

    public static abstract class Stub extends Binder implements IVolumeChangeListener {

        /**
         * Written as the interface token by the Proxy and checked by enforceInterface, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.minonix.asr.IVolumeChangeListener";
        /**
         * Transaction code that both onTransact and the Proxy use; any other code falls through to
         * Binder's default handling.
         */
        static final int TRANSACTION_onVolumeChange = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // returns it directly when caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVolumeChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                // A local match skips marshalling entirely; any other binder is wrapped in a Proxy
                // that sends transactions.
                return iface != null && iface instanceof IVolumeChangeListener
                        ? (IVolumeChangeListener) iface
                        : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query that binder uses to identify the
                    // interface behind this object.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onVolumeChange:
                    // Throws if the caller wrote a different interface token, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // No reply is written because the call is sent one-way.
                    this.onVolumeChange(_arg0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVolumeChangeListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onVolumeChange(int volume) throws RemoteException {
                // Parcels come from a pool, so the finally block returns this one even when
                // transact throws.
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(volume);
                    // FLAG_ONEWAY makes transact return without waiting and with no reply parcel.
                    // Any exception in the receiver's onVolumeChange therefore never reaches this
                    // caller.
                    mRemote.transact(TRANSACTION_onVolumeChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
