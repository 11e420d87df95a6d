package com.symbol.msp.service;

/*
* Extended EAP type definitions.
*/
public class EapTypeId {
	public static final byte EAP_PEAP = 0;
	public static final byte EAP_TLS = 1;
	public static final byte EAP_TTLS = +2;
};
