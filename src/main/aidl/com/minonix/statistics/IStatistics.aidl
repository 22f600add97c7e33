package com.minonix.statistics;

interface IStatistics {
    void init();
    void record(in Event event);
    void commit();
    void performance(String type, String params);
}
