/*
 * Installs handlers on a converter run record that copy each written block into a caller-supplied
 * byte array and count the bytes, passing close and reset on to the next converter. The Init
 * control command supplies the array, and writes then append after the bytes already counted.
 * Close copies the running total into BytesWritten, which is the count readers see, and reset
 * sends writes back to index 0.
 */
package com.fenrovia.common.convert;

public class ToBufConverter implements ConvConst, ConvTypes {
	//------------------------------------------ конструктор преобразователя
	public int  ToBufConverterCreate(TConverterRunData rd, TConverterRunData next) {
		// Until the Init command supplies an array, OutBuf is null and writes only count bytes.
		rd.init=new ToBufConverterInit();
		rd.exit=new ToBufConverterExit();
		rd.close=new ToBufConverterClose();
		rd.write=new ToBufConverterWrite();
		rd.ctrl=new ToBufConverterCtrl();
		rd.reset=new ToBufConverterReset();
		// A null next ends the chain, and close and reset then return 0.
		rd.next=next;

		rd.data=new ToBufConverterData();

		return 0;
	}

	class ToBufConverterInit implements TConverterInit {
		public	int  ConverterInit(TConverterRunData rd) {
			ToBufConverterData  data=(ToBufConverterData) rd.data;
			data.OutBuf=null;
			data.OutBufOrig=null;
			data._BytesWritten=0;

			return 0;
		}
	};

	class ToBufConverterExit implements TConverterExit {
		public	int  ConverterExit(TConverterRunData rd) { return 0; }
	};

	class ToBufConverterClose implements TConverterClose {
		public	int  ConverterClose(TConverterRunData rd) {
			int rc;

			ToBufConverterData  data=(ToBufConverterData) rd.data;
			data.BytesWritten=data._BytesWritten;

			if (rd.next!=null) rc=rd.next.close.ConverterClose(rd.next);
			else rc=0;

			return rc;
		}
	};

	class ToBufConverterReset implements TConverterReset {
		public	int  ConverterReset(TConverterRunData rd) {
			int rc;

			ToBufConverterData  data=(ToBufConverterData) rd.data;
			data.OutBuf=data.OutBufOrig;
			data._BytesWritten=0;
			if (rd.next!=null) rc=rd.next.reset.ConverterReset(rd.next);
			else rc=0;

			return rc;
		}
	};

	class ToBufConverterWrite implements TConverterWrite {
		public	int  ConverterWrite(TConverterRunData rd, byte[] buf, int size) {
			ToBufConverterData  data=(ToBufConverterData) rd.data;
			// The total rises even with no array set, and it rises before copying, so the loop
			// writes from total minus size onward: with 3 bytes already written and size 2, buf[0]
			// and buf[1] go to indices 3 and 4.
			data._BytesWritten=data._BytesWritten+size;
			int len=size;
			// append the bytes after those already written
			if (data.OutBuf!=null)
				while (size!=0) {
					data.OutBuf[data._BytesWritten-size]=buf[len-size];
					size--;
				}

			return 0;
		}
	};

	class ToBufConverterCtrl implements TConverterCtrl {
		public int  ConverterCtrl(TConverterRunData rd, byte[] params, int Cmd) {
			int rc=0;
			ToBufConverterData  data=(ToBufConverterData) rd.data;

			switch (Cmd) {
				case ConverterCmd_ResetCounter:
					data._BytesWritten=0;
					data.BytesWritten=0;
					break;
				case ConverterCmd_Init:
					data.OutBufOrig=params;
					data.OutBuf=params;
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
