/*
 * Holds one player's nick, uid and points as text.
 */
package com.welmeno.continentalpunt;

public class clasejugadores
{
	public String nick;
	public String puntos;
	public String uid;	
}
