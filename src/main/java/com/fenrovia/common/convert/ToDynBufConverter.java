/*
 * Installs handlers on a converter run record that buffer written bytes and, on close, decode them
 * as UTF-8 and append the text to a StringBuilder given at creation, passing close and reset on to
 * the next converter. Each write adds to a running byte count. Close copies that count into
 * BytesWritten, appends the text and empties the buffer, so each close appends only what arrived
 * since the previous close. Reset and the Init command zero the count but keep the buffered bytes.
 */
package com.fenrovia.common.convert;

public class ToDynBufConverter implements ConvConst, ConvTypes {
	//------------------------------------------ конструктор преобразователя
	public int ToDynBufConverterCreate(TConverterRunData rd, TConverterRunData next, StringBuilder OutVec) {
		rd.init=new ToDynBufConverterInit();
		rd.exit=new ToDynBufConverterExit();
		rd.close=new ToDynBufConverterClose();
		rd.write=new ToDynBufConverterWrite();
		rd.ctrl=new ToDynBufConverterCtrl();
		rd.reset=new ToDynBufConverterReset();
		rd.next=next;

		// A null builder is allowed: bytes are then counted but neither kept nor appended.
		rd.data=new ToDynBufConverterData();
		((ToDynBufConverterData)rd.data).OutVec=OutVec;

		return 0;
	}

	class ToDynBufConverterInit implements TConverterInit {
		public	int  ConverterInit(TConverterRunData rd) {
			ToDynBufConverterData  data=(ToDynBufConverterData) rd.data;
			data._BytesWritten=0;

			return 0;
		}
	};

	class ToDynBufConverterExit implements TConverterExit {
		public	int  ConverterExit(TConverterRunData rd) { return 0; }
	};

	class ToDynBufConverterClose implements TConverterClose {
		public	int  ConverterClose(TConverterRunData rd) {
			int rc;

			ToDynBufConverterData  data=(ToDynBufConverterData) rd.data;
			data.BytesWritten=data._BytesWritten;
			// A UTF-8 sequence still incomplete at close is decoded by the String constructor as a
			// replacement character.
			if (data.OutVec!=null) data.OutVec.append(new String(data.Bytes.toByteArray(),java.nio.charset.Charset.forName("UTF-8")));
			data.Bytes.reset();

			if (rd.next!=null) rc=rd.next.close.ConverterClose(rd.next);
			else rc=0;

			return rc;
		}
	};

	class ToDynBufConverterReset implements TConverterReset {
		public	int  ConverterReset(TConverterRunData rd) {
			int rc;

			ToDynBufConverterData  data=(ToDynBufConverterData) rd.data;
			data._BytesWritten=0;
			if (rd.next!=null) rc=rd.next.reset.ConverterReset(rd.next);
			else rc=0;

			return rc;
		}
	};

	class ToDynBufConverterWrite implements TConverterWrite {
		public	int  ConverterWrite(TConverterRunData rd, byte[] buf, int size) {
			ToDynBufConverterData  data=(ToDynBufConverterData) rd.data;
			// The count grows whether or not a builder was given.
			data._BytesWritten=data._BytesWritten+size;
			// The bytes are kept and decoded as UTF-8 on close, as a character may span two writes.
			if (data.OutVec!=null) data.Bytes.write(buf,0,size);

			return 0;
		}
	};

	class ToDynBufConverterCtrl implements TConverterCtrl {
		public int  ConverterCtrl(TConverterRunData rd, byte[] params, int Cmd) {
			int rc=0;
			ToDynBufConverterData  data=(ToDynBufConverterData) rd.data;

			switch (Cmd) {
				case ConverterCmd_ResetCounter:
					data._BytesWritten=0;
					data.BytesWritten=0;
					break;
				case ConverterCmd_Init:
					data._BytesWritten=0;
					break;

				default:
					rc=ConverterError_InvalidCtrl;
					break;
			}

			return rc;
		}
	};
};
