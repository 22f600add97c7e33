/*
 * Stand-in of the robot's services: ACCOUNT_MANAGER_SERVICE, a sign-in service. It binds whatever
 * device id it is given; no account is checked. Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.account.IAccountManagerService;
import com.minonix.account.IBindDeviceListener;
import com.minonix.configure.Configure;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountService extends IAccountManagerService.Stub implements Mortal {

    private volatile String mDid;
    private final Life mLife = new Life();

    @Override
    public void bindDevice(String did, IBindDeviceListener l) throws RemoteException {
        if (TextUtils.isEmpty(did)) {
            l.onResult(false, "empty device id");
            return;
        }
        mDid = did;
        l.onResult(true, did);
    }

    /**
     * JSON of the bound device id and the serial number in GlobalStatus.
     */
    @Override
    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("did", mDid);
            info.put("serial_number", serialNumber());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    private static String serialNumber() {
        Uri uri = Uri.parse("content://" + Configure.CONFIGURE_CENTER_AUTHORITY + "/GlobalStatus");
        try (Cursor c = Robot.instance().app().getContentResolver().query(uri, new String[]{"value"},
                "key=?", new String[]{"device.serial_number"}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public void die() {
        mLife.die();
    }

    /**
     * android.os.Binder's own linkToDeath does nothing, and its isBinderAlive and pingBinder
     * always give true; this stub overrides them so the answers come from mLife.
     */
    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        mLife.link(recipient);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return mLife.unlink(recipient);
    }

    @Override
    public boolean isBinderAlive() {
        return mLife.alive();
    }

    @Override
    public boolean pingBinder() {
        return mLife.alive();
    }
}
