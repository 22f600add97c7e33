/*
 * Stand-in of the robot's services: the core's provider that hands out the service manager.
 */
package com.minonix.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.minonix.core.service.Constants;
import com.minonix.core.service.IServiceManager;

public class ServicesProvider extends ContentProvider {

    /**
     * getService(name) gives the binder the robot registered under that name, or null.
     */
    private static final IServiceManager.Stub sServiceManager = new IServiceManager.Stub() {
        @Override
        public android.os.IBinder getService(String name) {
            return Robot.instance().lookUp(name);
        }
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!Constants.METHOD_GET_SERVICE_MANAGER.equals(method)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBinder(Constants.BINDER_KEY, sServiceManager);
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
