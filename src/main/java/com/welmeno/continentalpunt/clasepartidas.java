/*
 * Holds a game's integer id, its name and its round.
 */
package com.welmeno.continentalpunt;

public class clasepartidas
{
	public Integer idp;
	public String nombre;
	public Integer ronda;
}
