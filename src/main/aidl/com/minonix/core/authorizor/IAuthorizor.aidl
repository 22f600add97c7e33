package com.minonix.core.authorizor;

interface IAuthorizor {
    boolean renewToken();
    String getToken();
}
