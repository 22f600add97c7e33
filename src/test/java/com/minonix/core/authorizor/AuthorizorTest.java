/*
 * Checks that Authorizor hands out the token held by the host's authorizor service and that
 * renewToken makes the service issue a different one. It also checks that with the service
 * removed, getToken returns null and renewToken returns false.
 */
package com.minonix.core.authorizor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minonix.core.service.Constants;
import com.minonix.host.AuthorizorService;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The token comes from the authorizor, a new one after renew; nothing without the service.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizorTest {

    @Test
    public void tokenAndRenew() {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);

        // Without the service (each lookup gives up after its retries, about 10 s).
        robot.remove(Constants.SYSTEM_AUTHORIZOR);
        assertNull(Authorizor.getToken(app));
        assertFalse(Authorizor.renewToken(app));

        // Restarting brings the service back, so the lookups below succeed.
        robot.restart(Constants.SYSTEM_AUTHORIZOR);
        String token = Authorizor.getToken(app);
        assertNotNull(token);
        // The client returns the service's current token unchanged.
        assertEquals(robot.<AuthorizorService>service(Constants.SYSTEM_AUTHORIZOR).getToken(), token);
        assertTrue(Authorizor.renewToken(app));
        // A successful renew changes the token that the next getToken returns.
        assertNotEquals(token, Authorizor.getToken(app));
    }
}
