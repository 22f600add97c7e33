/*
 * Checks that binding a device reaches the listener and that the device info then names the bound
 * device, after Robot.start sets the services up.
 */
package com.minonix.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.minonix.host.Robot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binding the device is reported to the listener, and the device info names the bound device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void bindsDeviceAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robot.start(app);
        final List<String> results = new ArrayList<>();
        // A Stub implementation, called within this process in the test.
        IBindDeviceListener listener = new IBindDeviceListener.Stub() {
            @Override
            public void onResult(boolean success, String message) {
                results.add(success + " " + message);
            }
        };

        AccountManager.getInstance().bindDevice(app, "did-7", listener);
        // Checked straight after bindDevice returns, so the result has to arrive during the call
        // for the list to hold it.
        assertEquals(Arrays.asList("true did-7"), results);

        // getDeviceInfo gives JSON text whose "did" is the id just bound.
        JSONObject info = new JSONObject(AccountManager.getInstance().getDeviceInfo(app));
        assertEquals("did-7", info.getString("did"));
    }
}
