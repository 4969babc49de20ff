/*
 * Holds a friend's nick and uid as two public strings.
 */
package com.welmeno.continentalpunt;

public class amigospen
{
	public String nick;
	public String uid;	
}
