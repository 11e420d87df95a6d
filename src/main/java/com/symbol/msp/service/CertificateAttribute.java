package com.symbol.msp.service;

/*
 * Structure is used for user defined Certificate attributes.
 *  
 */

public class CertificateAttribute {

	public byte AttributeId;
	public String szAttributeSubId = "";
	public String szAttributeValue = "";
	public String szAttributeName = "";

} // class CertificateAttribute
