/*
 * Looks up the "MINONIX_AUTHORIZOR" service binder and calls renewToken or getToken on it. A
 * RemoteException, or a NullPointerException when no service binder is found, is printed and
 * turned into false or null.
 */
package com.minonix.core.authorizor;

import android.content.Context;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;

public class Authorizor {

    public static boolean renewToken(Context context) {
        try {
            return IAuthorizor.Stub.asInterface(MinonixServiceManager.getService(context, "MINONIX_AUTHORIZOR")).renewToken();

        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getToken(Context context) {
        try {
            return IAuthorizor.Stub.asInterface(MinonixServiceManager.getService(context, "MINONIX_AUTHORIZOR")).getToken();
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

}
