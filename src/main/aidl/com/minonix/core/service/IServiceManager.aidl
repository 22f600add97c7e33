package com.minonix.core.service;

interface IServiceManager {
    IBinder getService(String name);
}
