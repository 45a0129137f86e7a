/*
 * Decodes Base64 text as one stage of a converter chain. Base64DecodeConverterCreate fills a
 * TConverterRunData with the inner-class handlers and a new TBase64DecodeData. Write collects
 * characters and skips whitespace; every fourth one triggers _Base64DecodeWrite, which hands up to
 * three bytes to the next stage. Close fails on a partial group, otherwise closes the next stage
 * and then resets, and the reset cascades down the chain.
 */
package com.fenrovia.common.convert;

public class Base64Decode implements Base64Common, ConvConst, ConvTypes {
	
	

	int _Base64DecodeWrite(TConverterRunData rd, TBase64DecodeData data, byte in0, byte in1, byte in2, byte in3)
	{
	  int rc;

	  byte x[] = new byte[4];

	  byte index, i;
	  // Starts at three output bytes per group, and each '=' among the four characters removes
	  // one, so "TWE=" yields 2 and "TQ==" yields 1.
	  int len = 3;

	  x[0] = in0; x[1] = in1; x[2] = in2; x[3] = in3;

	  // Zeichen in ihre 6-Bit-Werte umsetzen, jedes Padding kürzt die Ausgabe um ein Byte
	  for(i = 0; i < 4; i++)
	  {
	    if (Pad == x[i])
	      len--;

	    // A linear search maps a character to its index, for example 'T' to 19. '=' is not in the
	    // alphabet, so it keeps its character value, but the bits it adds fall only into bytes
	    // that len already drops.
	    for(index = 0; index < Base64Code.length(); index++)
	    {
	      if ((byte)Base64Code.charAt(index) == x[i])
	      {
	        x[i] = index;
	        break;
	      }
	    }
	  }
	  
	  // Reassembles four 6-bit values into three bytes: "TWFu" gives indices 19, 22, 5, 46 and
	  // bytes 77, 97, 110.
	  x[0] = (byte)((x[0] << 2) | (x[1] >> 4));
	  x[1] = (byte)((x[1] << 4) | (x[2] >> 2));
	  x[2] = (byte)((x[2] << 6) | (x[3]));

	  // A group made only of pad characters gives len 0 and writes nothing.
	  if (len > 0) {
		if (rd.next != null)
			rc = rd.next.write.ConverterWrite(rd.next, x, len);
		else
			rc = 0;
	  } else
		rc = 0;

	  return rc;
	}



	class Base64DecodeConverterInit implements TConverterInit {
		public int ConverterInit(TConverterRunData rd) {
			TBase64DecodeData data = (TBase64DecodeData) rd.data;
			// Initialisiere Daten:
			data.InPtr = 0;
			return 0;
		}
	}


	class Base64DecodeConverterExit implements TConverterExit {
		public int ConverterExit(TConverterRunData rd) {
			return 0;
		}
	}


	class Base64DecodeConverterReset implements TConverterReset {
		public int ConverterReset(TConverterRunData rd) {
			TBase64DecodeData data = (TBase64DecodeData) rd.data;
			int rc;
			
			// Reset aller internen Werte:
			data.InPtr = 0;
			if (rd.next != null)
			  rc = rd.next.reset.ConverterReset(rd.next);
			else
			  rc = 0;
			return rc;
		}
	}


	class Base64DecodeConverterClose implements TConverterClose {
		public int ConverterClose(TConverterRunData rd) {
			TBase64DecodeData data = (TBase64DecodeData) rd.data;
			int rc;

			// A non-zero InPtr means the count of non-whitespace characters was not a multiple of
			// four.
			if (data.InPtr > 0)
			  //Fehler -> nicht teilbar durch BlockSize
			  rc = ConverterError_InvalidBlocksize;
			else {
			  //alles Daten wurden dekodiert, mit Child weiter,
			  //dann eigenen Reset
			  if (rd.next != null)
				 rc = rd.next.close.ConverterClose(rd.next);
			  else
				  rc = 0;
			  if (rc != 0)
			    return rc; //fatal -> exit
			  rc = rd.reset.ConverterReset(rd);
			}
			return rc;
		}
	}


	class Base64DecodeConverterWrite implements TConverterWrite {
		public int ConverterWrite(TConverterRunData rd, byte[] buf,  int size) {
			TBase64DecodeData data = (TBase64DecodeData) rd.data;
			int rc = 0;
			//weiterreichen wenn Passthrough aktiv ist
			if (0!=rd.Passthrough) {
			  if (rd.next != null)
				  return rd.next.write.ConverterWrite(rd.next, buf, size);
			} else {
			  // Leerzeichen und Zeilenumbrüche innerhalb der Daten werden übersprungen
			  int len = size;
			  while(size!=0) {
			    // The character is stored before the whitespace check. Because InPtr is not
			    // advanced for whitespace, the next character overwrites it. len keeps the
			    // original size, so len-size walks the buffer from index 0.
			    data.inBuf[data.InPtr] = buf[len-size];
			    size--;
			    switch(data.inBuf[data.InPtr]) {
			      case 9:				// ^I
			      case 10:				// ^J
			      case 13:				// ^M
			      case 32:				// space
			        continue;
			    }
	
			    data.InPtr++;
			    if (data.InPtr == 4)
			    {
			      rc = _Base64DecodeWrite(rd, data, data.inBuf[0], data.inBuf[1], data.inBuf[2], 
	                    data.inBuf[3]);
	
			      data.InPtr = 0;
			      if (rc != 0)
			        return rc;
			    }
			  }
	
			}
			return rc;
		}
	}


	class Base64DecodeConverterCtrl implements TConverterCtrl {
		public int ConverterCtrl(TConverterRunData rd, byte[] params, int Cmd) {
			int rc = 0;

			switch(Cmd) {
			// With non-null params, enabling passthrough first closes this stage, which fails on a
			// partial group and otherwise flushes and resets the chain. The contents of params are
			// not read.
			case ConverterCmd_EnablePassthrough:
				rd.Passthrough = 1;
				//Daten aus dem lokalen Puffer noch ausgeben?
				if (params != null)
					rc = rd.close.ConverterClose(rd);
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


	public int Base64DecodeConverterCreate(TConverterRunData rd, TConverterRunData next)
	{
	  rd.init  = new Base64DecodeConverterInit();
	  rd.exit  = new Base64DecodeConverterExit();
	  rd.close = new Base64DecodeConverterClose();
	  rd.write = new Base64DecodeConverterWrite();
	  rd.ctrl  = new Base64DecodeConverterCtrl();
	  rd.reset = new Base64DecodeConverterReset();

		rd.next = next;

	  rd.data = new TBase64DecodeData();

	  return 0;
	}
}
