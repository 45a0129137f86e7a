/*
 * Masks off sign extension so byte, short and int values read as unsigned, e.g. byte -1 gives 255.
 */
package com.fenrovia.common.tools;

public class Conversion {
	public short uByte(byte b) { return (short)(0x000000ff & b); }
	public int  uShort(int s) { return (0x0000ffff & s); }
	public long uInt(int i) { return (0x00000000FFFFFFFFL & i); }
}
