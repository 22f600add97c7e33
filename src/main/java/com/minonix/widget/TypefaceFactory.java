/*
 * Loads asset fonts by integer style code and caches each Typeface weakly, so lookups reuse a live
 * instance and reload one that was collected.
 */
package com.minonix.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TypefaceFactory {
	public static final int TYPEFACE_R_BOLD = 1;
	public static final int TYPEFACE_R_EXTRA_LIGHT = 2;
	public static final int TYPEFACE_R_LIGHT = 3;
	public static final int TYPEFACE_R_NORMAL = 4;
	public static final int TYPEFACE_R_REGULAR = 5;

	/**
	 * A cleared reference reads as null at the check below and triggers a reload.
	 */
	private static Map<Integer, WeakReference<Typeface>> sTypefaceMap = new HashMap<Integer, WeakReference<Typeface>>();
	/**
	 * Style code to asset path; an unknown code gives a null path.
	 */
	private static Map<Integer, String> sTypefaceFileMap = new HashMap<Integer, String>() {
		{
			put(TYPEFACE_R_BOLD, "fonts/SourceHanSansCN-Bold.ttf");
			put(TYPEFACE_R_EXTRA_LIGHT, "fonts/SourceHanSansCN-ExtraLight.ttf");
			put(TYPEFACE_R_LIGHT, "fonts/SourceHanSansCN-Light.ttf");
			put(TYPEFACE_R_NORMAL, "fonts/SourceHanSansCN-Normal.ttf");
			put(TYPEFACE_R_REGULAR, "fonts/SourceHanSansCN-Regular.ttf");
		}
	};

	/**
	 * Synchronized so concurrent callers cannot load the same font twice.
	 */
	public synchronized static Typeface getTypeface(Context context, int type) {
		if (sTypefaceMap.get(type) == null || sTypefaceMap.get(type).get() == null) {
			try {
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), sTypefaceFileMap.get(type));

				if (typeface == null) {
					return null;
				}
				WeakReference<Typeface> weakReference = new WeakReference<Typeface>(typeface);
				sTypefaceMap.put(type, weakReference);
				// The local still holds the font strongly, so this is non-null.
				return weakReference.get();
			} catch (RuntimeException e) {
				// Load failures are logged and fall through to return null.
				e.printStackTrace();
			}
		} else {
			return sTypefaceMap.get(type).get();
		}
		return null;
	}
}
