/*
 * Encodes bytes as Base64 as one stage of a converter chain. Base64EncodeConverterCreate fills a
 * TConverterRunData with the inner-class handlers and a new TBase64EncodeData. Write collects
 * bytes in threes, and _Base64EncodeWrite turns each triple into four characters for the next
 * stage. Close pads and encodes a leftover one or two bytes, closes the next stage, then resets
 * this stage and, through reset, the rest of the chain.
 */
package com.fenrovia.common.convert;

public class Base64Encode implements Base64Common, ConvConst, ConvTypes {

	
	/**
	 * Widens a byte without sign extension, so 0xFF becomes 255 rather than -1 before shifting.
	 */
	short uByte(byte in) {
		return (short) (0x00FF & (short)in);
	}
	
	int _Base64EncodeWrite(TConverterRunData rd, TBase64EncodeData data, byte in0, byte in1, byte in2)
	{
	  int rc;

	  byte[] x = new byte[4]; //zu kodierende Daten aufteilen

	  // Splits 24 bits into four 6-bit indexes: the bytes 77, 97, 110 ("Man") give 19, 22, 5, 46,
	  // which encode as "TWFu".
	  x[0] = (byte) ((uByte(in0) >> 2) & 0x3f);
	  x[1] = (byte) ((uByte(in0) << 4) & 0x3f); x[1] |= (uByte(in1) >> 4);
	  x[2] = (byte) ((uByte(in1) << 2) & 0x3f); x[2] |= (uByte(in2) >> 6);
	  x[3] = (byte) (uByte(in2) & 0x3f);
	  
	  for(byte i = 0; i < 4; i++) {
		  x[i] = (byte)Base64Code.charAt(x[i]);
	  }
		  
	  //Padding an das Ende hängen
	  while (data.InRst != 0) {
	    // InRst counts the zero bytes added by padding. With 2 it sets x[2] and then x[3] to '=',
	    // and with 1 only x[3]. It ends at 0, so full groups are never padded.
	    x[4 - (data.InRst--)] = (byte)Pad;
	  }
	  
	  //alle Daten wurden encodiert, mit Child weiter
	  if (rd.next != null)
		  rc = rd.next.write.ConverterWrite(rd.next, x, 4);
	  else
		  rc = 0;

	  return rc;
	}


	class Base64EncodeConverterInit implements TConverterInit {
		public int ConverterInit(TConverterRunData rd) {

			TBase64EncodeData data = (TBase64EncodeData) rd.data;
			// Initialisiere Daten:

			data.InPtr = 0;
			data.InRst = 0;

			return 0;
		}
	}
	
	
	class Base64EncodeConverterExit implements TConverterExit {
		public int ConverterExit(TConverterRunData rd) {
		  return 0; 
		}
	}
	
	
	class Base64EncodeConverterReset implements TConverterReset {
		public int ConverterReset(TConverterRunData rd) {
			TBase64EncodeData data = (TBase64EncodeData) rd.data;
			int rc;
			
			// Reset aller internen Werte:
			data.InPtr = 0;
			data.InRst = 0;
			//nexte in der Kette falls vorhanden:
			if (rd.next != null)
				rc = rd.next.reset.ConverterReset(rd.next);
			else
				rc = 0;
			
			return rc;
		}
	}
		
	
	int _Base64EncodeConverterPadding(TConverterRunData rd)
	{
	  TBase64EncodeData data = (TBase64EncodeData) rd.data;
	  int rc;

	  rc = 0;

	  // One leftover byte is padded with two zeros and InRst 2, giving two real characters and
	  // "==". With no leftover bytes nothing is written.
	  if (data.InPtr > 0)
	  {
	    //Rest der ursprünglichen Daten mit Null füllen und speichern, dann
	    //wird diese Erweiterung mit encodiert
	    while (data.InPtr < 3)
	    {
	      data.inBuf[data.InPtr++] = 0;
	      data.InRst++;
	    }

	    rc = _Base64EncodeWrite(rd, data, data.inBuf[0], data.inBuf[1], 
	                            data.inBuf[2]);
	  }

	  //Eingabezeiger wieder auf 0 setzen
	  data.InPtr = 0;

	  return rc;
	}

	
	class Base64EncodeConverterClose implements TConverterClose {
		public int ConverterClose(TConverterRunData rd) {
			int rc;

			// In passthrough mode, close neither flushes buffered bytes nor closes or resets the
			// next stage.
			if (rd.Passthrough != 0)
			  return 0;

			rc = _Base64EncodeConverterPadding(rd);

			if (rc == 0)
			{
			  //alle Daten wurden encodiert, mit Child weiter,
			  //dann eigenen Reset
			  if (rd.next != null)
				  rc = rd.next.close.ConverterClose(rd.next);
			  else
				  rc = 0;
			  if (rc == 0)
			    rc = rd.reset.ConverterReset(rd);
			}
			return rc;
		}
	}


	class Base64EncodeConverterWrite implements TConverterWrite {
		public int ConverterWrite(TConverterRunData rd, byte[] buf, int size) {
			TBase64EncodeData data = (TBase64EncodeData) rd.data;
			int rc = 0;

			//weiterreichen wenn Passthrough aktiv ist
			if (0!=rd.Passthrough) {
			  if (rd.next != null)
				  rc = rd.next.write.ConverterWrite(rd.next, buf, size);
			} else {
			  int len = size;
			  while(size!=0) {
				  data.inBuf[data.InPtr++] = buf[len-size];
				  size--;
				  if (data.InPtr >= 3)
				  {
					rc = _Base64EncodeWrite(rd, data, data.inBuf[0], data.inBuf[1], 
						  data.inBuf[2]);
			  
					data.InPtr = 0;
					if (rc != 0)
						return rc;
				}
			  }
			}
			return rc;
		}
	}


	class Base64EncodeConverterCtrl implements TConverterCtrl {
		public int ConverterCtrl(TConverterRunData rd, byte[] params, int Cmd) {
			int rc = 0;

			switch(Cmd) {
			case ConverterCmd_EnablePassthrough:
				rd.Passthrough = 1;
				//Daten aus dem lokalen Puffer noch ausgeben?
				if (params != null)
					rc = _Base64EncodeConverterPadding(rd);
				break;
			case ConverterCmd_DisablePassthrough:
				rd.Passthrough = 0;
				break;
			default:
				rc = ConverterError_InvalidCtrl;
			}
			return rc;
		}
	}

	
	public int Base64EncodeConverterCreate(TConverterRunData rd, TConverterRunData next)
	{
	  rd.init  = new Base64EncodeConverterInit();
	  rd.exit  = new Base64EncodeConverterExit();
	  rd.close = new Base64EncodeConverterClose();
	  rd.write = new Base64EncodeConverterWrite();
	  rd.ctrl  = new Base64EncodeConverterCtrl();
	  rd.reset = new Base64EncodeConverterReset();

	  rd.next = next;

	  rd.data = new TBase64EncodeData();

	  return 0;
	}
}
