/*
 * Converts strings to and from an encrypted, Base64-encoded text form by building a new
 * three-stage converter chain on every call. Encoding chains an AES128 encoder, the Base64 encoder
 * and a buffer stage that writes into the caller's StringBuilder. Decoding chains the Base64
 * decoder, an AES128 decoder and the same buffer stage. Each call creates, initialises, keys,
 * writes, closes and exits the chain in that order, and reports failure as false, or as null from
 * the String variants.
 */
package com.fenrovia.common.convert;

public class Encryption implements ConvConst {

	public Encryption(int _buffersize){
	}
	
	public void Close(){
	}

	public String EncodeToString(String inString, String key)
	{
	  StringBuilder value = new StringBuilder();
	  // Any failure gives null, with no error code for the caller.
	  if (Encode(value, inString, key))
	    return value.toString();
	  else
	    return null;
	}


	public boolean Encode(StringBuilder out, String inString, String key)
	{
		boolean ret = false;

		try {
			byte[] bytes = inString.getBytes("UTF8");
			ret = Encode(out, bytes, bytes.length, key );
		}
		catch(Exception e) {
			return false;
		}
		
		return ret;
	}


	public boolean Encode(StringBuilder out, byte[] inbuf, int len, String key) {
		 TConverterRunData[] 	crd = new TConverterRunData[3];
		 int x;
		 for (x=0; x<3; x++)
		 {
			 crd[x] = new TConverterRunData();
		 }
		 
		 AES128Encode 		AES128enc = new AES128Encode();
		 Base64Encode		base64enc = new Base64Encode();
		 ToDynBufConverter 	tobuf = new ToDynBufConverter();
	     Convert			conv = new Convert();

		boolean rc;
		try {
			// Each create call links its stage to the one after it. The buffer stage is the tail,
			// has no next and receives out.
			AES128enc.AES128EncodeConverterCreate(crd[0],crd[1]);
			base64enc.Base64EncodeConverterCreate(crd[1],crd[2]);
			tobuf.ToDynBufConverterCreate(crd[2],null, out);
		
			conv.InitConverterChain(crd, 3);
			// Key and buffer setup come after InitConverterChain has run every stage's init.
			crd[0].ctrl.ConverterCtrl(crd[0], key.getBytes("UTF8"), AESSetKey);
			crd[2].ctrl.ConverterCtrl(crd[2], null, ConverterCmd_Init);
			// Close is needed after the write to push the final partial block or group through the
			// chain. If either step fails, the result is false.
			if (crd[0].write.ConverterWrite(crd[0], inbuf, len) != 0)
				rc = false;
			else if (crd[0].close.ConverterClose(crd[0]) != 0)
				rc = false;
			else
				rc = true;

			conv.ExitConverterChain(crd, 3);
		}
		catch(Exception e)  { 
			return false;
		}
		finally {
			for (x=0; x<3; x++)
			{
				crd[x] = null;
			}
		}
		
	 return rc;
	  }

	
	public String DecodeToString(String inString, String key)
	{
	  StringBuilder value = new StringBuilder();
	  if (Decode(value, inString, key))
	    return value.toString();
	  else
	    return null;
	}
	

	public boolean Decode(StringBuilder out, String inString, String key)
	{
		boolean ret = false;

		try {
			ret = Decode(out, inString.getBytes("UTF8"), inString.length(), key );
		}
		catch(Exception e) {
			return false;
		}
		
		return ret;
	}


	public boolean Decode(StringBuilder out, byte[] inbuf, int len, String key)
	{
		TConverterRunData[] 	crd = new TConverterRunData[3];
		int x;
		 for (x=0; x<3; x++)
		 {
			 crd[x] = new TConverterRunData();
		 }
	
		Base64Decode		base64dec = new Base64Decode();
		AES128Decode 		AES128dec = new AES128Decode();
		ToDynBufConverter 	tobuf = new ToDynBufConverter();
		Convert			conv = new Convert();

		boolean rc = false;
	   try {
			// This is the reverse of encoding: the text is Base64-decoded first and then
			// decrypted, so the key goes to the middle stage, crd[1].
			base64dec.Base64DecodeConverterCreate(crd[0],crd[1]);
			AES128dec.AES128DecodeConverterCreate(crd[1],crd[2]);
			tobuf.ToDynBufConverterCreate(crd[2],null, out);
		
			conv.InitConverterChain(crd, 3);	
	   		crd[1].ctrl.ConverterCtrl(crd[1], key.getBytes("UTF8"), AESSetKey);
	   		crd[2].ctrl.ConverterCtrl(crd[2], null, ConverterCmd_Init);
			if (crd[0].write.ConverterWrite(crd[0], inbuf, len) != 0)
				rc = false;
			else if (crd[0].close.ConverterClose(crd[0]) != 0)
				rc = false;
			else
				rc = true;
			
			conv.ExitConverterChain(crd, 3);
	   }
	   catch(Exception e)  { 
		   return rc;
	   }
	   finally {
			for (x=0; x<3; x++)
			{
				crd[x] = null;
			}
	   }
		
		return rc;

	
	}
}
