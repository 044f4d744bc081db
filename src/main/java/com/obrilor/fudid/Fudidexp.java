/*
 * Checked exception carrying a text message, thrown for invalid fudid input.
 */
package com.obrilor.fudid;

public class Fudidexp extends Exception {

	private static final long serialVersionUID = 8113166987818710886L;
	
	public Fudidexp(String exp)
	{
		super(exp);
	}
	
}
