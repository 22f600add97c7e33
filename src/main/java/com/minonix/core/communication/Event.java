/*
 * Key-value event that packageEvent turns into a Bundle under the KEY, VALUE and STICKY entries
 * for Communicator to post.
 */
package com.minonix.core.communication;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

public class Event {
    public String key;
    public Object value;
    public boolean sticky;

    public Event(String key,Serializable value,boolean sticky) {
        this.key = key;
        this.value = value;
        this.sticky = sticky;
    }

    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String STICKY = "sticky";

    static Bundle packageEvent(Event event) {
        if(TextUtils.isEmpty(event.key)) return null;

        Bundle bundle = new Bundle();
        bundle.putString(KEY,event.key);
        bundle.putBoolean(STICKY,event.sticky);

        // value is a public Object field that can be replaced after construction; a
        // non-Serializable value drops the whole event, while null is kept.
        if(null != event.value && !(event.value instanceof Serializable)) return null;

        bundle.putSerializable(VALUE,(Serializable) event.value);

        return bundle;
    }
}
