/*
 * Base64 decode state: InPtr counts the non-whitespace characters collected in inBuf, from 0 to 3
 * between groups.
 */
package com.fenrovia.common.convert;

class TBase64DecodeData extends ConvertData {
	  int  InPtr;
	  byte inBuf[] = new byte[4];
}
