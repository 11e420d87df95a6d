/*
 * Holds one status report: an event code, a text and a numeric value, which the constructor copies
 * as given into public fields.
 */
package com.symbol.msp.client;

public class StatusEvent
{
	public int statusEvent;
	public String statusString;
	public long statusLong;
	
//************************************************************************
//  Constructor for StatusEvent
//
//************************************************************************
	public StatusEvent(int event, String statusStr, long statusVal)
	{
		statusEvent = event;
		statusString = statusStr;
		statusLong = statusVal;		
	}
	

}
