/*
 * Holds an id and a usuario string for a friend entry.
 */
package com.welmeno.continentalpunt;

public class claseamigos
{
	public String id;
	public String usuario;	
}
