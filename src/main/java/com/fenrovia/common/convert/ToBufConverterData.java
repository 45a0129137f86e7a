package com.fenrovia.common.convert;

class ToBufConverterData extends ConvertData {
	byte[] OutBuf; 		// куда запись
	byte[] OutBufOrig; // куда запись исходно
	/**
	 * _BytesWritten is the live count; BytesWritten changes only on close and command 9102.
	 */
	int _BytesWritten;
	int BytesWritten;
};
