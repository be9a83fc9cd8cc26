/*
 * Holds one country's name, code and dialing prefix.
 */
package com.lanlevel.model;

public class DialingCode {
	public String dialingCode, countryName, countryCode;
	
	/**
	 * The argument order is name, country code, then dialing code.
	 */
	public DialingCode(String cName, String cCode, String dCode) {
		countryName = cName;
		countryCode = cCode;
		dialingCode = dCode;
	}

}
