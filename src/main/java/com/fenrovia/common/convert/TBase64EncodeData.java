/*
 * Base64 encode state: InPtr counts the bytes gathered in inBuf, from 0 to 2 between writes. InRst
 * counts the zero bytes added to pad the last group.
 */
package com.fenrovia.common.convert;

class TBase64EncodeData extends ConvertData {
	  	int InPtr;
	    int InRst;
    	byte inBuf[] = new byte[4];
}
