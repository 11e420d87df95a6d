package com.symbol.msp.service;

/**
 * Configuration resources for MSP
 */
public class MultiUserCfg
{
}
