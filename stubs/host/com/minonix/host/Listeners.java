/*
 * Stand-in of the robot's services: the listeners a service keeps, in the order they came, one
 * entry per binder (as a real service's RemoteCallbackList keeps them).
 */
package com.minonix.host;

import android.os.IInterface;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

final class Listeners<T extends IInterface> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> mList = new CopyOnWriteArrayList<>();

    /**
     * RemoteCallbackList keeps the newest callback per binder and drops dead ones; this stub keeps
     * the first and drops none.
     */
    synchronized void add(T listener) {
        if (find(listener) == null) {
            mList.add(listener);
        }
    }

    synchronized void remove(T listener) {
        T known = find(listener);
        if (known != null) {
            mList.remove(known);
        }
    }

    private T find(T listener) {
        for (T known : mList) {
            if (known.asBinder() == listener.asBinder()) {
                return known;
            }
        }
        return null;
    }

    int size() {
        return mList.size();
    }

    @Override
    public Iterator<T> iterator() {
        return mList.iterator();
    }
}
