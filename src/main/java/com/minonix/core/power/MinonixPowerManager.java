/*
 * Forwards power requests (user activity, state changes, wake locks and state listeners) to a
 * remote IPowerManager found through MinonixServiceManager. Each public call goes through
 * getService, which reconnects when the cached binder is missing or dead and registers this
 * singleton for death notice. On binder death, binderDied clears the cache and schedules a
 * reconnect on the main-looper handler one second later. Remote failures are printed and
 * swallowed, so calls silently do nothing when the service is unavailable.
 */
package com.minonix.core.power;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.logcat.Log;

/**
 *类说明 :用来管理Power状态
 */
public class MinonixPowerManager implements IBinder.DeathRecipient {
	private static final String TAG = "MinonixPowerManager";
	private static final int MSG_BINDER_DIE = 1;
	private IPowerManager mService;
	private Handler mH;
	private Context mContext;
	private static MinonixPowerManager sInstance;

	/**
	 * Only the first call's context matters: its application context is stored and later arguments
	 * are ignored.
	 */
	public static synchronized MinonixPowerManager getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new MinonixPowerManager();
			sInstance.mContext = context.getApplicationContext();
			// The handler uses the main looper, so the delayed reconnect runs on the main thread.
			sInstance.mH = new H(Looper.getMainLooper());
		}
		return sInstance;
	}

	private synchronized IPowerManager getService() {
		// A cached proxy is reused only while its remote process is alive; otherwise a fresh
		// lookup is made, which may return null.
		if (null == mService || !mService.asBinder().isBinderAlive()) {
			mService = IPowerManager.Stub.asInterface(MinonixServiceManager
					.getService(mContext,
							"MINONIX_POWER_MANAGER"));

			if (null != mService) {
				try {
					// Registers the singleton so binderDied fires when the service process dies; a
					// RemoteException here means the binder is already dead.
					mService.asBinder().linkToDeath(sInstance, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		return mService;
	}
	
	/**
	 * The lock starts unheld; stateLocked is sent to the service on each acquire.
	 */
	public MinonixWakeLock newWakeLock(String stateLocked){
		return new MinonixWakeLock(stateLocked);
	}

	/**
	 * 重置user activity的timer
	 * @param reason
	 */
	public void userActivity(String reason) {
		IPowerManager service = getService();
		if (null != service) {
			try {
				service.userActivity(reason);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void releaseAllWakeLock(){
		IPowerManager service = getService();
		if (null != service) {
			try {
				service.releaseAllWakeLock();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 改变状态
	 */
	public void changeState(String state){
		IPowerManager service = getService();
		if (null != service) {
			try {
				service.changeState(state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加状态改变监听
	 * 
	 * @param listener
	 */
	public void addStateChangedListener(IPowerStateChangedListener listener) {
		IPowerManager service = getService();
		if (null != service) {
			try {
				service.addStateChangedListener(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取当前的状态
	 * @return
	 */
	public String getCurrentState(){
		IPowerManager service = getService();
		if (null != service) {
			try {
				return service.getCurrentState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Returned when no service is reachable or the remote call failed.
		return null;
	}

	/**
	 * 移除状态改变监听
	 * 
	 * @param listener
	 */
	public void removeStateChangedListener(IPowerStateChangedListener listener) {
		IPowerManager service = getService();
		if (null != service) {
			try {
				service.removeStateChangedListener(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * wake lock对象，用來获取wakelock
	 * 
	 */
	public final class MinonixWakeLock {

		private String mStateLocked;
		/**
		 * Changes only when reference counting is on, because the short-circuit in acquireLocked
		 * and release skips the increment and decrement otherwise.
		 */
		private int mCount;
		private boolean mRefCounted = false;
		private boolean mHeld;
		/**
		 * Identifies this lock to the service and also serves as the monitor guarding the fields
		 * above.
		 */
		private final IBinder mToken;

		/**
		 * Posted by acquire(long) for a timed release; cancelled whenever the service is asked to
		 * acquire or release.
		 */
		private final Runnable mReleaser = new Runnable() {
			public void run() {
				release();
			}
		};

		MinonixWakeLock(String stateLocked) {
			mToken = new Binder();
			mStateLocked = stateLocked;
		}

		@Override
		protected void finalize() throws Throwable {
			Log.d(TAG, "finalize called!");
			synchronized (mToken) {
				if (mHeld) {
					IPowerManager service = getService();
					if (null != service) {
						try {
							service.releaseWakeLock(mToken);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}

			Log.d(TAG, "finalize called end!");
		}

		/**
		 * 设置wakelock是否会refcounted
		 * 
		 * @param value
		 */
		public void setReferenceCounted(boolean value) {
			synchronized (mToken) {
				mRefCounted = value;
			}
		}

		/**
		 * 申请屏锁
		 */
		public void acquire() {
			Log.d(TAG, "acquire called!");
			synchronized (mToken) {
				acquireLocked();
			}
			Log.d(TAG, "acquire called end!");
		}

		/**
		 * 申请屏锁，并设置超时时间
		 * 
		 * @param timeout
		 */
		public void acquire(long timeout) {
			Log.d(TAG, "acquire called! timeout:" + timeout);
			synchronized (mToken) {
				acquireLocked();
				// Timeout is in milliseconds; for example, acquire(5000) with counting on sets
				// mCount to 1, and the handler's release five seconds later brings it to 0 and
				// frees the lock.
				mH.postDelayed(mReleaser, timeout);
			}
			Log.d(TAG, "acquire called end! timeout:" + timeout);
		}

		private void acquireLocked() {
			Log.d(TAG, "acquireLocked called!");
			// Without counting, every acquire asks the service; with counting, only the first
			// does, so three acquires send one request and leave mCount at 3.
			if (!mRefCounted || mCount++ == 0) {
				// Drops any pending timed release so it cannot end this fresh acquisition.
				mH.removeCallbacks(mReleaser);
				IPowerManager service = getService();
				if (null != service) {
					try {
						// mHeld is set only when the service grants the lock.
						if (service.acquireWakeLock(mToken, mStateLocked)) {
							mHeld = true;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d(TAG, "acquireLocked called end!");
		}

		/**
		 * 释放屏锁
		 */
		public void release() {
			Log.d(TAG, "release called!");
			synchronized (mToken) {
				// Without counting, any release frees at once; with counting, only the call that
				// brings mCount to 0 does.
				if (!mRefCounted || --mCount == 0) {
					mH.removeCallbacks(mReleaser);
					if (mHeld) {
						IPowerManager service = getService();
						if (null != service) {
							try {
								service.releaseWakeLock(mToken);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						mHeld = false;
					}
				}
				// With counting, a release without a matching acquire leaves mCount at -1 and
				// throws.
				if (mCount < 0) {
					throw new RuntimeException("WakeLock under-locked ");
				}
			}
			Log.d(TAG, "release called end!");
		}

		/**
		 * 判断屏锁是否被申请
		 * 
		 * @return
		 */
		public boolean isHeld() {
			synchronized (mToken) {
				return mHeld;
			}
		}

		@Override
		public String toString() {
			synchronized (mToken) {
				return "WakeLock{"
						+ Integer.toHexString(System.identityHashCode(this))
						+ " held=" + mHeld + ", refCount=" + mCount + "}";
			}
		}
	}

	static class H extends Handler {
		H(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Normal dispatch runs first; MSG_BINDER_DIE then triggers a reconnect.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_BINDER_DIE:
				if (null != sInstance) {
					sInstance.getService();// 重新绑定service
				}
				break;
			}
		}

	}

	@Override
	public synchronized void binderDied() {
		// binder异常，直接设置service对象为null，并发出异常处理消息(1秒后再处理)
		mService = null;
		mH.sendEmptyMessageDelayed(MSG_BINDER_DIE, 1000);
	}
}
