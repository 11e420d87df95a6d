package com.symbol.msp.service;

interface IMspPlugin {
    String getServiceName();
    int applySetting(int mode, String provider, int vendorID, int classID, in byte[] blob);
    int checkin();
    int uninstall();
    int evaluateCondition(String provider, int vendorID, int classID, int deferCount, in byte[] blob);
    int getConditionResult();
    int getMinimumDeferSleepTime();
    int getMaximumDeferSleepTime();
    void gatherControlLogs();
}
