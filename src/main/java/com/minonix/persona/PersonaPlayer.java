/*
 * Static client for the persona player service: it plays actions and TTS, cancels actions, and
 * routes the service's start and end reports back to callers. Each request looks up the service
 * again and re-sends the one shared playerCallback stub. A returned sequence id is stored in
 * listenerMap together with the caller's listener. When the service reports that id, the global
 * ActionPlayerStateListener is told first, then the per-id listener, and the end report removes
 * the entry. listenerMap is guarded by synchronizing on itself.
 */
package com.minonix.persona;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.focusinterface.FocusManager;
import com.minonix.util.OSDebug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PersonaPlayer {
	private static final String TAG = "PersonaPlayer";
	private static final String ACTION_PLAYER = "PERSONA";
	private static final Map<String, OnPlayerStateChangeListener> listenerMap = new HashMap<>();
	/**
	 * A single global listener for all actions; each setActionPlayerListener call replaces it, and
	 * null turns it off.
	 */
	private static ActionPlayerStateListener mPlayerStateListener;

	public static void setActionPlayerListener(ActionPlayerStateListener listener){
		mPlayerStateListener = listener;
	}

	public interface ActionPlayerStateListener{
		void onActionStart();
		void onActionFinish();
	}

	public interface OnPlayerStateChangeListener {
		void onActionStarted();
		void onActionFinished();
	}

	private static IPersonaPlayerCallback.Stub playerCallback = new IPersonaPlayerCallback.Stub() {
		@Override
		public void onActionStart(String sequenceId) throws RemoteException {
			OSDebug.debug(TAG, "action 开始执行 sequence id " + sequenceId);
			// The field is copied to a local, so the null check and the call use the same listener
			// even if another thread replaces it in between.
			ActionPlayerStateListener playerStateListener = mPlayerStateListener;
			if (playerStateListener != null){
				playerStateListener.onActionStart();
			}
			synchronized (listenerMap){
				// Uses get rather than remove, because the entry must stay for the matching
				// onActionEnd.
				OnPlayerStateChangeListener onStartedListener = listenerMap.get(sequenceId);
				if (onStartedListener != null){
					onStartedListener.onActionStarted();
				}
			}
		}

		@Override
		public void onActionEnd(String sequenceId) throws RemoteException {
			OSDebug.debug(TAG, "action 执行结束 sequence id " + sequenceId);
			ActionPlayerStateListener playerStateListener = mPlayerStateListener;
			if (playerStateListener != null)
				playerStateListener.onActionFinish();
			synchronized (listenerMap){
				// Using remove makes each listener finish at most once. An id with no entry, for
				// example one registered with a null listener or an empty id, only logs an error.
				OnPlayerStateChangeListener onFinishedListener = listenerMap.remove(sequenceId);
				if (onFinishedListener != null){
					onFinishedListener.onActionFinished();
				}else{
					OSDebug.error(TAG, "callback lose ------");
				}
			}
		}
	};

	private static IPersonaPlayer getService(Context context) {
		if (context == null) {
			return null;
		}
		// The service is looked up on every call; a missing or dead binder yields null, and
		// callers then send nothing.
		IBinder iBinder = MinonixServiceManager.getService(context, ACTION_PLAYER);
		if(iBinder == null || !iBinder.isBinderAlive()){
			return null;
		}
		IPersonaPlayer service = IPersonaPlayer.Stub.asInterface(iBinder);
		try {
			// The shared stub is set on each lookup so that reports reach this process; any
			// exception here makes the lookup return null.
			service.setCallback(playerCallback);
			return service;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void playAction(Context context, String actionId, Bundle params, Serializable suggestion, OnPlayerStateChangeListener onFinishedListener) {
		try {
			IPersonaPlayer service = getService(context);
			if(service != null) {
				OSDebug.debug(TAG, "执行指定的action，action id: " + actionId + " ，参数：" + params);
				// The keys action_id, params and suggestion carry the arguments as given,
				// including nulls.
				Bundle action = new Bundle();
				action.putString("action_id", actionId);
				action.putBundle("params", params);
				action.putSerializable("suggestion", suggestion);
				final String sequenceId = service.playAction(action);
				registerListener(sequenceId,  onFinishedListener);
				OSDebug.debug(TAG, "action 请求发送完成，sequence id: " + sequenceId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void cancelAction(Context context, String id) {
		try {
			IPersonaPlayer service = getService(context);
			if(service != null)
				service.cancelAction(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void playTTS(Context context, String ttsContent) {
		PersonaPlayer.playTTS(context, ttsContent, null);
	}

	public static void playTTS(final Context context, final String ttsContent, OnPlayerStateChangeListener onFinishedListener) {
		OSDebug.debug(TAG, "接收到播放TTS的指令， 内容：" + ttsContent + " 回调：" + onFinishedListener);
		FocusManager manager = FocusManager.getInstance(context);
		String focusId = "persona";
		boolean result = manager.requestFocus(focusId);
		// A refused focus is only logged; the TTS request is still sent.
		if(!result) {
			OSDebug.error(TAG, "request focus " + focusId + " failed, 无法播放tts");
		}
		IPersonaPlayer service = getService(context);
		if(service != null){
			OSDebug.debug(TAG, "准备播放语音，语音：" + ttsContent);
			try {
				final String sequenceId =  service.playTTS(ttsContent);
				// A null id is treated as failure: the listener is finished at once and nothing is
				// stored.
				if (null != sequenceId) {
					registerListener(sequenceId, onFinishedListener);
					OSDebug.debug(TAG, "请求发送完成，sequence id: " + sequenceId);
				}else{
					if (onFinishedListener != null){
						onFinishedListener.onActionFinished();
					}
					OSDebug.error(TAG, "playTTS 失败, 可能没有 focus");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				OSDebug.error(TAG, "请求发送失败!");
			}
		}
	}

	/**
	 * Binds a listener to a sequence id, replacing any earlier one.
	 * @param id sequenceId
	 * @param listener OnPlayerStateChangeListener
	 */
	private static void registerListener(String id, OnPlayerStateChangeListener listener){
		synchronized (listenerMap){
			// A null or empty id, or a null listener, stores nothing.
			if (TextUtils.isEmpty(id)){
				return;
			}
			if (listener != null){
				if (listenerMap.containsKey(id)){
					listenerMap.remove(id);
				}
				listenerMap.put(id, listener);
			}
		}
	}
}
