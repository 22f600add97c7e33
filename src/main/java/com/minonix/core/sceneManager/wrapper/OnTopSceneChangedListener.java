/*
 * Local callback for a top-scene change, receiving the old and new records.
 */
package com.minonix.core.sceneManager.wrapper;

import com.minonix.core.sceneManager.SceneRecord;

public interface OnTopSceneChangedListener {
	
	public void onSceneChanged(SceneRecord oldRecord, SceneRecord newRecord);
}
