/*
 * Holds four package-private ints for a condition: its result, the lower and upper defer sleep
 * times, and a return value.
 */
package com.symbol.msp.service;

/******************************************************************************
 * 
 * Tracks the result of a condition.
 * 
 *****************************************************************************/

public class ConditionResult {
	int conditionResult;
	int maximumDeferSleepTime;
	int minimumDeferSleepTime;
	int returnValue;
};
