/*
 * Stand-in of the robot's services: MINONIX_AUTHORIZOR, a sign-in service. The token is random;
 * no account is checked.
 */
package com.minonix.host;

import com.minonix.core.authorizor.IAuthorizor;

import java.util.UUID;

public class AuthorizorService extends IAuthorizor.Stub {

    private volatile String mToken = UUID.randomUUID().toString();

    @Override
    public boolean renewToken() {
        mToken = UUID.randomUUID().toString();
        return true;
    }

    @Override
    public String getToken() {
        return mToken;
    }
}
