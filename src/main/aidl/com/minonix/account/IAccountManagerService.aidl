package com.minonix.account;

import com.minonix.account.IBindDeviceListener;

interface IAccountManagerService {
    void bindDevice(String did, IBindDeviceListener l);
    String getDeviceInfo();
}
