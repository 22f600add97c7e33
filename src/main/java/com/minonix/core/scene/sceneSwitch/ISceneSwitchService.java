/*
 * Defines a Binder interface with several uses: SceneSwitchController reports animation lifecycle
 * events keyed by sequence id through it, a process registers or clears its ISceneSwitcher
 * callback with it, and it also reports a shown scene UI and returns a version string. Stub is the
 * receiving side: onTransact checks the interface token, reads the arguments in the order Proxy
 * wrote them and calls the matching abstract method. Proxy is the sending side, writing each call
 * into a Parcel and passing it to a remote IBinder. Every call except getVersion is one-way, so
 * the caller does not wait and no reply comes back; getVersion blocks and reads a string reply.
 */
package com.minonix.core.scene.sceneSwitch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISceneSwitchService extends IInterface {

    /**
     * @param sequenceId 动画的序列号
     * @throws RemoteException
     */
    void onSwitchAnimationStarted(int sequenceId) throws RemoteException;

    /**
     * @param sequenceId 动画的序列号
     * @throws RemoteException
     */
    void onSwitchAnimationStopped(int sequenceId) throws RemoteException;

    /**
     * 动画被取消
     *
     * @param sequenceId 动画的序列号
     * @throws RemoteException
     */
    void onSwitchAnimationCancelled(int sequenceId) throws RemoteException;

    /**
     * 动画被删除的时候
     *
     * @param sequenceId 动画的序列号
     * @throws RemoteException
     */
    void onSwitchAnimationRemoved(int sequenceId) throws RemoteException;

    /**
     * 设置ISceneSwitcher
     *
     * @param switcher
     * @throws RemoteException
     */
    void setSwitcher(ISceneSwitcher switcher) throws RemoteException;

    /**
     * 清除已经设置的{@link ISceneSwitcher}
     *
     * @throws RemoteException
     */
    void clearSwitcher() throws RemoteException;

    /**
     * 告知scene switch 服务，ui侧已经显示了指定的场景
     *
     * @param packageName
     * @param pid
     * @throws RemoteException
     */
    void onSceneUIShown(String packageName, int pid) throws RemoteException;

    /**
     * The only call made two-way: the caller blocks until the remote returns its version string.
     */
    String getVersion() throws RemoteException;


    /**
     * Base for the receiving implementation; a subclass supplies the eight methods and this class
     * decodes incoming transactions into calls on them.
     */
    public abstract static class Stub extends Binder implements ISceneSwitchService {

        /**
         * Interface token written first into every request and checked by enforceInterface on
         * arrival, so both ends must use the same string or calls are rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.minonix.core.scene.sceneSwitch.ISceneSwitchService";
        /**
         * Transaction codes are fixed offsets from FIRST_CALL_TRANSACTION, e.g. setSwitcher is
         * FIRST_CALL_TRANSACTION + 4; Proxy sends and Stub matches these same numbers, so
         * renumbering one side alone routes calls to the wrong method.
         */
        static final int TRANSACTION_onSwitchAnimationStarted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSwitchAnimationStopped = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSwitchAnimationCancelled = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onSwitchAnimationRemoved = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setSwitcher = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_clearSwitcher = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onSceneUIShown = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // hand back the object itself to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a Proxy that forwards over IPC.
         */
        public static ISceneSwitchService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISceneSwitchService) {
                return (ISceneSwitchService) iin;
            }
            return new ISceneSwitchService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSwitchAnimationStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceId = data.readInt();
                    this.onSwitchAnimationStarted(sequenceId);
                    return true;
                }
                case TRANSACTION_onSwitchAnimationStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceId = data.readInt();
                    this.onSwitchAnimationStopped(sequenceId);
                    return true;
                }
                case TRANSACTION_onSwitchAnimationCancelled: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceId = data.readInt();
                    this.onSwitchAnimationCancelled(sequenceId);
                    return true;
                }
                case TRANSACTION_onSwitchAnimationRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceId = data.readInt();
                    this.onSwitchAnimationRemoved(sequenceId);
                    return true;
                }
                case TRANSACTION_setSwitcher: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the Parcel becomes a null switcher here, so the
                    // implementation of setSwitcher can receive null.
                    ISceneSwitcher switcher = ISceneSwitcher.Stub.asInterface(data.readStrongBinder());
                    this.setSwitcher(switcher);
                    return true;
                }
                case TRANSACTION_clearSwitcher: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearSwitcher();
                    return true;
                }
                case TRANSACTION_onSceneUIShown: {
                    data.enforceInterface(DESCRIPTOR);
                    // packageName is read before pid because Proxy writes it first; swapping the
                    // order on either side misreads the Parcel.
                    String packageName = data.readString();
                    int pid = data.readInt();
                    this.onSceneUIShown(packageName, pid);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    // The no-exception header must precede the result, since Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side used when the service lives in another process; it holds only the remote
         * binder.
         */
        private static class Proxy implements ISceneSwitchService {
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
            public void onSwitchAnimationStarted(int sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceId);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so
                    // exceptions thrown by the remote implementation never reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onSwitchAnimationStarted, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to its pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onSwitchAnimationStopped(int sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceId);
                    mRemote.transact(Stub.TRANSACTION_onSwitchAnimationStopped, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSwitchAnimationCancelled(int sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceId);
                    mRemote.transact(Stub.TRANSACTION_onSwitchAnimationCancelled, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void onSwitchAnimationRemoved(int sequenceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceId);
                    mRemote.transact(Stub.TRANSACTION_onSwitchAnimationRemoved, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void setSwitcher(ISceneSwitcher switcher) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null switcher is sent as a null binder rather than dereferenced.
                    _data.writeStrongBinder((switcher != null) ? switcher.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setSwitcher, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void clearSwitcher() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearSwitcher, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSceneUIShown(String packageName, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(pid);
                    mRemote.transact(Stub.TRANSACTION_onSceneUIShown, _data, null, Binder.FLAG_ONEWAY);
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
                    // Flags 0 makes this a blocking call with a reply Parcel, unlike the one-way
                    // methods above.
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    // Consumes the header written by writeNoException and rethrows an exception if
                    // the remote reported one, before the string is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both Parcels are recycled even when transact or readException throws;
                    // _result is only returned when reading succeeded.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
