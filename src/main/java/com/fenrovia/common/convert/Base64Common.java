/*
 * Standard Base64 alphabet, where each character's position is its 6-bit value, plus the '=' pad
 * character.
 */
package com.fenrovia.common.convert;

public interface Base64Common {
	String Base64Code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	char Pad = '=';
}
