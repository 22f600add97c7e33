package com.minonix.account;

oneway interface IBindDeviceListener {
    void onResult(boolean success, String message);
}
