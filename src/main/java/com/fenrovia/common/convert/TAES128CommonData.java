/*
 * AES-128 stage state: two 44-word key schedules (4 × 11), plus 16-byte input and output blocks
 * with fill counters.
 */
package com.fenrovia.common.convert;

class TAES128CommonData extends ConvertData {

		long 			EExpandedKey128[] = new long [4*(11)];
		long 			DExpandedKey128[] = new long [4*(11)];
		byte 			InBuf[] = new byte [16];
		byte 			OutBuf[] = new byte [16];
		int                 InPtr;
		int                OutBufFilled;
}
