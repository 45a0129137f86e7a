package com.fenrovia.common.convert;

class ToDynBufConverterData extends ConvertData {
	StringBuilder OutVec; 		// куда запись
	java.io.ByteArrayOutputStream Bytes=new java.io.ByteArrayOutputStream();	// bytes not yet decoded into OutVec
	/**
	 * _BytesWritten is the live count; BytesWritten changes only on close and command 9102.
	 */
	int _BytesWritten;
	int BytesWritten;
};
