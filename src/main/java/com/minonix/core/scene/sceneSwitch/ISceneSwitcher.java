/*
 * Defines the Binder interface in the reverse direction: it lets a remote holder of the switcher
 * binder start, stop or cancel a switch animation identified by a sequence id, and ask for a
 * version string. SceneSwitch extends Stub and hands itself over through
 * ISceneSwitchService.setSwitcher. Stub decodes incoming transactions and Proxy encodes outgoing
 * ones with the same token and codes. The three control calls are one-way and getVersion blocks
 * for a reply.
 */
package com.minonix.core.scene.sceneSwitch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISceneSwitcher extends IInterface {

    /**
     * sequenceId names the switch; SceneSwitchController throws on an id that is already pending,
     * and later events about it are reported back to ISceneSwitchService with the same id.
     */
    void startSceneSwitch(int sequenceId, String fromName, String toName) throws RemoteException;

    void stopSceneSwitch(int sequenceId) throws RemoteException;

    void cancelSceneSwitch(int sequenceId) throws RemoteException;

    String getVersion() throws RemoteException;

    abstract class Stub extends Binder implements ISceneSwitcher {

        /**
         * Token checked by enforceInterface; it differs from ISceneSwitchService's, so a
         * transaction meant for one interface is rejected by the other's Stub.
         */
        private static final String DESCRIPTOR = "com.minonix.core.scene.sceneSwitch.ISceneSwitcher";

        /**
         * Codes restart at FIRST_CALL_TRANSACTION + 0 because they only need to be unique within
         * this interface; getVersion is + 3 here but + 7 in ISceneSwitchService.
         */
        static final int TRANSACTION_startSceneSwitch = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopSceneSwitch = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelSceneSwitch = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as ISceneSwitchService.Stub.asInterface: null in, null out; the local object
         * when in-process; otherwise a Proxy.
         */
        public static ISceneSwitcher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISceneSwitcher) {
                return (ISceneSwitcher) iin;
            }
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
                case TRANSACTION_startSceneSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceId = data.readInt();
                    // from is read before to, matching the order Proxy writes them; a swap would
                    // hand the controller the two scene names reversed.
                    String from = data.readString();
                    String to = data.readString();
                    this.startSceneSwitch(sequenceId, from, to);
                    return true;
                }
                case TRANSACTION_stopSceneSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceId = data.readInt();
                    this.stopSceneSwitch(sequenceId);
                    return true;
                }
                case TRANSACTION_cancelSceneSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceId = data.readInt();
                    this.cancelSceneSwitch(sequenceId);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    // Header first, then the string, because Proxy reads them in that order.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side for a switcher in another process.
         */
        private static class Proxy implements ISceneSwitcher {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startSceneSwitch(int sequenceId, String from, String to) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceId);
                    _data.writeString(from);
                    _data.writeString(to);
                    // One-way: returns without waiting for the remote startSceneSwitch to run.
                    mRemote.transact(Stub.TRANSACTION_startSceneSwitch, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void stopSceneSwitch(int sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceId);
                    mRemote.transact(Stub.TRANSACTION_stopSceneSwitch, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void cancelSceneSwitch(int sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceId);
                    mRemote.transact(Stub.TRANSACTION_cancelSceneSwitch, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking call; readException below rethrows any exception the remote
                    // reported before the version string is read.
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Recycled in finally so neither Parcel is lost when the call fails.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
