/*
 * Binder interface through which the persona player service reports, by sequence id, when an
 * action starts and when it ends. Stub is the receiving side: it registers itself under
 * DESCRIPTOR, unpacks incoming transactions and calls the abstract methods. Proxy is the sending
 * side: it packs the sequence id into a Parcel and sends a one-way transaction to the remote
 * binder. asInterface chooses between the two for a given IBinder.
 */
package com.minonix.persona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPersonaPlayerCallback extends IInterface {

    abstract class Stub extends Binder implements IPersonaPlayerCallback {
        private static final String DESCRIPTOR = "com.minonix.persona.IPersonaPlayerCallback";
        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so
            // asInterface in the same process gets it back directly, without a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match on both sender and
         * receiver; swapping them would route start reports to onActionEnd.
         */
        static final int TRANSACTION_onActionStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onActionEnd = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public static IPersonaPlayerCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.minonix.persona.IPersonaPlayerCallback))) {
                return ((com.minonix.persona.IPersonaPlayerCallback) iin);
            }
            // Any binder without a matching local interface is wrapped, so that calls on it go
            // through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onActionStart: {
                    // Checks the interface token that the Proxy wrote first, and throws on a
                    // mismatch instead of reading the data. No reply is written, since these calls
                    // are one-way.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onActionStart(_arg0);
                    return true;
                }
                case TRANSACTION_onActionEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onActionEnd(_arg0);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPersonaPlayerCallback {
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

            @Override
            public void onActionStart(java.lang.String sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sequenceId);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // receiver, and exceptions thrown on the receiving side do not reach this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_onActionStart, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The obtained Parcel is recycled whether or not transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onActionEnd(java.lang.String sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sequenceId);
                    mRemote.transact(Stub.TRANSACTION_onActionEnd, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * 动作启动执行.
     * @param sequenceId 动作播放的sequence id, 通过playAction返回.
     */
    public void onActionStart(String sequenceId) throws RemoteException;

    /**
     * 动作执行完成.
     * @param sequenceId 动作播放的sequence id, 通过playAction返回.
     */
    public void onActionEnd(String sequenceId) throws RemoteException;

}
