package com.symbol.msp.service;

interface ICallback {
    void statusUpdate(int statusEvent, String statusString, String statusString2, long statusLong);
}
