/*
 * Encrypts a byte stream in 16-byte blocks with a table-driven AES-128 round structure and hands
 * each encrypted block to the next converter in a chain. AES128EncodeConverterCreate fills a
 * TConverterRunData with the init, exit, close, write, ctrl and reset handlers below, links it to
 * next and attaches a fresh TAES128CommonData. That data holds the input block buffer, its fill
 * count InPtr, the output buffer and the expanded key. The AESSetKey control command has to run
 * before any block is encrypted, because it builds the expanded key that every block reads. Writes
 * collect bytes until a block is full, then encrypt and forward it; close pads and emits the final
 * block, closes the next converter and resets the chain, while passthrough mode forwards bytes
 * unencrypted.
 */
package com.fenrovia.common.convert;

/**
 * Implements ConvConst and ConvTypes so the command and error constants and the handler interfaces
 * used below can be named without qualification.
 */
public class AES128Encode implements ConvConst, ConvTypes
{

	/* Round constants for the key schedule; index 0 is unused. */
	static final int[] Rcon = 
	{
			0, 
			0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80,
			0x1B, 0x36, 0x6C, 0xD8, 0xAB, 0x4D, 0x9A, 0x2F,
			0x5E, 0xBC, 0x63, 0xC6, 0x97, 0x35, 0x6A, 0xD4,
			0xB3, 0x7D, 0xFA, 0xEF, 0xC5, 0x91
	};
	
		  /**
		   * Has 256 entries, indexed by one unsigned state byte. Each full round looks up one byte
		   * from each of four state words and XORs the entries after rotating them left by 0, 8,
		   * 16 and 24 bits. The entries are stored as longs so values with the top bit set stay
		   * positive, within 0 to 0xFFFFFFFF.
		   */
		  static final long[] ForwardTable = 
		{
			  0xA56363C6L, 0x847C7CF8L, 0x997777EEL, 0x8D7B7BF6L, 0x0DF2F2FFL, 0xBD6B6BD6L,
			  0xB16F6FDEL, 0x54C5C591L, 0x50303060L, 0x03010102L, 0xA96767CEL, 0x7D2B2B56L,
			  0x19FEFEE7L, 0x62D7D7B5L, 0xE6ABAB4DL, 0x9A7676ECL, 0x45CACA8FL, 0x9D82821FL,
			  0x40C9C989L, 0x877D7DFAL, 0x15FAFAEFL, 0xEB5959B2L, 0xC947478EL, 0x0BF0F0FBL,
			  0xECADAD41L, 0x67D4D4B3L, 0xFDA2A25FL, 0xEAAFAF45L, 0xBF9C9C23L, 0xF7A4A453L,
			  0x967272E4L, 0x5BC0C09BL, 0xC2B7B775L, 0x1CFDFDE1L, 0xAE93933DL, 0x6A26264CL,
			  0x5A36366CL, 0x413F3F7EL, 0x02F7F7F5L, 0x4FCCCC83L, 0x5C343468L, 0xF4A5A551L,
			  0x34E5E5D1L, 0x08F1F1F9L, 0x937171E2L, 0x73D8D8ABL, 0x53313162L, 0x3F15152AL,
			  0x0C040408L, 0x52C7C795L, 0x65232346L, 0x5EC3C39DL, 0x28181830L, 0xA1969637L,
			  0x0F05050AL, 0xB59A9A2FL, 0x0907070EL, 0x36121224L, 0x9B80801BL, 0x3DE2E2DFL,
			  0x26EBEBCDL, 0x6927274EL, 0xCDB2B27FL, 0x9F7575EAL, 0x1B090912L, 0x9E83831DL,
			  0x742C2C58L, 0x2E1A1A34L, 0x2D1B1B36L, 0xB26E6EDCL, 0xEE5A5AB4L, 0xFBA0A05BL,
			  0xF65252A4L, 0x4D3B3B76L, 0x61D6D6B7L, 0xCEB3B37DL, 0x7B292952L, 0x3EE3E3DDL,
			  0x712F2F5EL, 0x97848413L, 0xF55353A6L, 0x68D1D1B9L, 0x00000000L, 0x2CEDEDC1L,
			  0x60202040L, 0x1FFCFCE3L, 0xC8B1B179L, 0xED5B5BB6L, 0xBE6A6AD4L, 0x46CBCB8DL,
			  0xD9BEBE67L, 0x4B393972L, 0xDE4A4A94L, 0xD44C4C98L, 0xE85858B0L, 0x4ACFCF85L,
			  0x6BD0D0BBL, 0x2AEFEFC5L, 0xE5AAAA4FL, 0x16FBFBEDL, 0xC5434386L, 0xD74D4D9AL,
			  0x55333366L, 0x94858511L, 0xCF45458AL, 0x10F9F9E9L, 0x06020204L, 0x817F7FFEL,
			  0xF05050A0L, 0x443C3C78L, 0xBA9F9F25L, 0xE3A8A84BL, 0xF35151A2L, 0xFEA3A35DL,
			  0xC0404080L, 0x8A8F8F05L, 0xAD92923FL, 0xBC9D9D21L, 0x48383870L, 0x04F5F5F1L,
			  0xDFBCBC63L, 0xC1B6B677L, 0x75DADAAFL, 0x63212142L, 0x30101020L, 0x1AFFFFE5L,
			  0x0EF3F3FDL, 0x6DD2D2BFL, 0x4CCDCD81L, 0x140C0C18L, 0x35131326L, 0x2FECECC3L,
			  0xE15F5FBEL, 0xA2979735L, 0xCC444488L, 0x3917172EL, 0x57C4C493L, 0xF2A7A755L,
			  0x827E7EFCL, 0x473D3D7AL, 0xAC6464C8L, 0xE75D5DBAL, 0x2B191932L, 0x957373E6L,
			  0xA06060C0L, 0x98818119L, 0xD14F4F9EL, 0x7FDCDCA3L, 0x66222244L, 0x7E2A2A54L,
			  0xAB90903BL, 0x8388880BL, 0xCA46468CL, 0x29EEEEC7L, 0xD3B8B86BL, 0x3C141428L,
			  0x79DEDEA7L, 0xE25E5EBCL, 0x1D0B0B16L, 0x76DBDBADL, 0x3BE0E0DBL, 0x56323264L,
			  0x4E3A3A74L, 0x1E0A0A14L, 0xDB494992L, 0x0A06060CL, 0x6C242448L, 0xE45C5CB8L,
			  0x5DC2C29FL, 0x6ED3D3BDL, 0xEFACAC43L, 0xA66262C4L, 0xA8919139L, 0xA4959531L,
			  0x37E4E4D3L, 0x8B7979F2L, 0x32E7E7D5L, 0x43C8C88BL, 0x5937376EL, 0xB76D6DDAL,
			  0x8C8D8D01L, 0x64D5D5B1L, 0xD24E4E9CL, 0xE0A9A949L, 0xB46C6CD8L, 0xFA5656ACL,
			  0x07F4F4F3L, 0x25EAEACFL, 0xAF6565CAL, 0x8E7A7AF4L, 0xE9AEAE47L, 0x18080810L,
			  0xD5BABA6FL, 0x887878F0L, 0x6F25254AL, 0x722E2E5CL, 0x241C1C38L, 0xF1A6A657L,
			  0xC7B4B473L, 0x51C6C697L, 0x23E8E8CBL, 0x7CDDDDA1L, 0x9C7474E8L, 0x211F1F3EL,
			  0xDD4B4B96L, 0xDCBDBD61L, 0x868B8B0DL, 0x858A8A0FL, 0x907070E0L, 0x423E3E7CL,
			  0xC4B5B571L, 0xAA6666CCL, 0xD8484890L, 0x05030306L, 0x01F6F6F7L, 0x120E0E1CL,
			  0xA36161C2L, 0x5F35356AL, 0xF95757AEL, 0xD0B9B969L, 0x91868617L, 0x58C1C199L,
			  0x271D1D3AL, 0xB99E9E27L, 0x38E1E1D9L, 0x13F8F8EBL, 0xB398982BL, 0x33111122L,
			  0xBB6969D2L, 0x70D9D9A9L, 0x898E8E07L, 0xA7949433L, 0xB69B9B2DL, 0x221E1E3CL,
			  0x92878715L, 0x20E9E9C9L, 0x49CECE87L, 0xFF5555AAL, 0x78282850L, 0x7ADFDFA5L,
			  0x8F8C8C03L, 0xF8A1A159L, 0x80898909L, 0x170D0D1AL, 0xDABFBF65L, 0x31E6E6D7L,
			  0xC6424284L, 0xB86868D0L, 0xC3414182L, 0xB0999929L, 0x772D2D5AL, 0x110F0F1EL,
			  0xCBB0B07BL, 0xFC5454A8L, 0xD6BBBB6DL, 0x3A16162CL
		};
		

	/**
	 * Has 256 entries, indexed by one unsigned byte, and each entry holds a single byte value in
	 * its low 8 bits. The key schedule and the final encryption round use it for byte
	 * substitution; shifting the looked-up value only moves that byte into a lane and never mixes
	 * it with the others.
	 */
	static final int LastForwardTable[] = 
	{
		 0x00000063, 0x0000007C, 0x00000077, 0x0000007B,
		 0x000000F2, 0x0000006B, 0x0000006F, 0x000000C5,
		 0x00000030, 0x00000001, 0x00000067, 0x0000002B,
		 0x000000FE, 0x000000D7, 0x000000AB, 0x00000076,
		 0x000000CA, 0x00000082, 0x000000C9, 0x0000007D,
		 0x000000FA, 0x00000059, 0x00000047, 0x000000F0,
		 0x000000AD, 0x000000D4, 0x000000A2, 0x000000AF,
		 0x0000009C, 0x000000A4, 0x00000072, 0x000000C0,
		 0x000000B7, 0x000000FD, 0x00000093, 0x00000026,
		 0x00000036, 0x0000003F, 0x000000F7, 0x000000CC,
		 0x00000034, 0x000000A5, 0x000000E5, 0x000000F1,
		 0x00000071, 0x000000D8, 0x00000031, 0x00000015,
		 0x00000004, 0x000000C7, 0x00000023, 0x000000C3,
		 0x00000018, 0x00000096, 0x00000005, 0x0000009A,
		 0x00000007, 0x00000012, 0x00000080, 0x000000E2,
		 0x000000EB, 0x00000027, 0x000000B2, 0x00000075,
		 0x00000009, 0x00000083, 0x0000002C, 0x0000001A,
		 0x0000001B, 0x0000006E, 0x0000005A, 0x000000A0,
		 0x00000052, 0x0000003B, 0x000000D6, 0x000000B3,
		 0x00000029, 0x000000E3, 0x0000002F, 0x00000084,
		 0x00000053, 0x000000D1, 0x00000000, 0x000000ED,
		 0x00000020, 0x000000FC, 0x000000B1, 0x0000005B,
		 0x0000006A, 0x000000CB, 0x000000BE, 0x00000039,
		 0x0000004A, 0x0000004C, 0x00000058, 0x000000CF,
		 0x000000D0, 0x000000EF, 0x000000AA, 0x000000FB,
		 0x00000043, 0x0000004D, 0x00000033, 0x00000085,
		 0x00000045, 0x000000F9, 0x00000002, 0x0000007F,
		 0x00000050, 0x0000003C, 0x0000009F, 0x000000A8,
		 0x00000051, 0x000000A3, 0x00000040, 0x0000008F,
		 0x00000092, 0x0000009D, 0x00000038, 0x000000F5,
		 0x000000BC, 0x000000B6, 0x000000DA, 0x00000021,
		 0x00000010, 0x000000FF, 0x000000F3, 0x000000D2,
		 0x000000CD, 0x0000000C, 0x00000013, 0x000000EC,
		 0x0000005F, 0x00000097, 0x00000044, 0x00000017,
		 0x000000C4, 0x000000A7, 0x0000007E, 0x0000003D,
		 0x00000064, 0x0000005D, 0x00000019, 0x00000073,
		 0x00000060, 0x00000081, 0x0000004F, 0x000000DC,
		 0x00000022, 0x0000002A, 0x00000090, 0x00000088,
		 0x00000046, 0x000000EE, 0x000000B8, 0x00000014,
		 0x000000DE, 0x0000005E, 0x0000000B, 0x000000DB,
		 0x000000E0, 0x00000032, 0x0000003A, 0x0000000A,
		 0x00000049, 0x00000006, 0x00000024, 0x0000005C,
		 0x000000C2, 0x000000D3, 0x000000AC, 0x00000062,
		 0x00000091, 0x00000095, 0x000000E4, 0x00000079,
		 0x000000E7, 0x000000C8, 0x00000037, 0x0000006D,
		 0x0000008D, 0x000000D5, 0x0000004E, 0x000000A9,
		 0x0000006C, 0x00000056, 0x000000F4, 0x000000EA,
		 0x00000065, 0x0000007A, 0x000000AE, 0x00000008,
		 0x000000BA, 0x00000078, 0x00000025, 0x0000002E,
		 0x0000001C, 0x000000A6, 0x000000B4, 0x000000C6,
		 0x000000E8, 0x000000DD, 0x00000074, 0x0000001F,
		 0x0000004B, 0x000000BD, 0x0000008B, 0x0000008A,
		 0x00000070, 0x0000003E, 0x000000B5, 0x00000066,
		 0x00000048, 0x00000003, 0x000000F6, 0x0000000E,
		 0x00000061, 0x00000035, 0x00000057, 0x000000B9,
		 0x00000086, 0x000000C1, 0x0000001D, 0x0000009E,
		 0x000000E1, 0x000000F8, 0x00000098, 0x00000011,
		 0x00000069, 0x000000D9, 0x0000008E, 0x00000094,
		 0x0000009B, 0x0000001E, 0x00000087, 0x000000E9,
		 0x000000CE, 0x00000055, 0x00000028, 0x000000DF,
		 0x0000008C, 0x000000A1, 0x00000089, 0x0000000D,
		 0x000000BF, 0x000000E6, 0x00000042, 0x00000068,
		 0x00000041, 0x00000099, 0x0000002D, 0x0000000F,
		 0x000000B0, 0x00000054, 0x000000BB, 0x00000016
		 };
	

	/**
	 * Widens a signed byte to its unsigned value so it can index the 256-entry tables; for example
	 * byte 0xFF (-1) gives 255 rather than -1.
	 */
	short uByte(byte b) 
	{
		
		return (short)((short)b & 0x00FF);
		
	}

	/**
	 * Reads a 32-bit int as unsigned in a long, so -1 becomes 4294967295 and expanded-key words
	 * never carry sign-extended high bits.
	 */
	long uInt(int i) 
	{
		return (long) ((long)i & 0x0FFFFFFFFL );
		
	}

	/**
	 * Fills EExpandedKey128 entries 0 through 43 from a 16-byte key: four words are copied from
	 * the key, then ten passes derive four words each. Key must hold at least 16 bytes;
	 * _AES128EncodeConverterInit always passes exactly 16.
	 */
	void _ExpandAESKeyForEncryption128(TConverterRunData rd, byte[] Key) 
	{
		int       T, W0, W1, W2, W3;
		int i, round;

		
		// The run data must hold a TAES128CommonData, as AES128EncodeConverterCreate sets up, or
		// this cast throws.
		TAES128CommonData data = (TAES128CommonData)rd.data;
		
		// Packs key bytes little-endian, byte 0 into bits 0-7 and byte 3 into bits 24-31, so key
		// bytes 00 11 22 33 give word 0x33221100. The 0xFF masks stop negative bytes from
		// sign-extending into the higher bits.
		data.EExpandedKey128[0] = uInt(((int)Key[0]&0xFF) | (((int)Key[1]&0xFF)<<8) | (((int)Key[2]&0xFF)<<16) | (((int)Key[3]&0xFF)<<24));
		data.EExpandedKey128[1] = uInt(((int)Key[4]&0xFF) | (((int)Key[5]&0xFF)<<8) | (((int)Key[6]&0xFF)<<16) | (((int)Key[7]&0xFF)<<24));
		data.EExpandedKey128[2] = uInt(((int)Key[8]&0xFF) | (((int)Key[9]&0xFF)<<8) | (((int)Key[10]&0xFF)<<16) | (((int)Key[11]&0xFF)<<24));
		data.EExpandedKey128[3] = uInt(((int)Key[12]&0xFF) | (((int)Key[13]&0xFF)<<8) | (((int)Key[14]&0xFF)<<16) | (((int)Key[15]&0xFF)<<24));
		// i indexes the first word of the previous group of four. round selects the Rcon entry and
		// starts at 1 because index 0 is unused.
		i = 0;
		round = 1;
		
		do 
		{
			// Rotates the last word of the previous group right by 8 bits within 32 bits, so
			// 0x33221100 becomes 0x00332211. The mask keeps bits above 31 out of the shift, and
			// the int cast drops the bits pushed above bit 31.
			T = (int) ((data.EExpandedKey128[i + 3] & 0x00FFFFFFFFL) << 24 | (data.EExpandedKey128[i + 3] >> 8));
			// Substitutes each of the four bytes of T separately; every lookup returns a value
			// below 256.
			W0 = LastForwardTable[uByte((byte)T)];
			W1 = LastForwardTable[uByte((byte)(T >> 8))];
			W2 = LastForwardTable[uByte((byte)(T >> 16))];
			W3 = LastForwardTable[uByte((byte)(T >> 24))];
			// Shifts each substituted byte back to its lane (W1 by 8, W2 by 16, W3 by 24); the
			// right-shifted terms are zero because the values fit in a byte. The result is XORed
			// with the word four positions back and with the round constant, which lands in the
			// lowest byte.
			data.EExpandedKey128[i + 4] = data.EExpandedKey128[i] 
				   		    ^ uInt(W0)
				 				^ (uInt(W1 << 8) | (W1 >> 24))
				 				^ (uInt(W2 << 16) | (W2 >> 16))
				 				^ (uInt(W3 << 24) | (W3 >> 8))
				 				^ Rcon[round];

			// Moves to the next round constant; the ten passes read Rcon[1] through Rcon[10].
			round = round + 1;

			// Each of the other three words is the word four back XORed with the word just
			// written. These lines therefore have to run in this order, after entry i + 4 exists.
			data.EExpandedKey128[i + 5] = data.EExpandedKey128[i + 1] ^ data.EExpandedKey128[i + 4];
			data.EExpandedKey128[i + 6] = data.EExpandedKey128[i + 2] ^ data.EExpandedKey128[i + 5];
			data.EExpandedKey128[i + 7] = data.EExpandedKey128[i + 3] ^ data.EExpandedKey128[i + 6];
			// The loop runs for i = 0, 4, ..., 36, ten passes in all. The last pass writes entries
			// 40 to 43, the final round key read by the encryption.
			i = i + 4;
		} while (i < 40);
	}


	/**
	 * Normalizes a key of any length to exactly 16 bytes before expansion: shorter keys are padded
	 * with zero bytes and longer keys are cut to their first 16 bytes. For example, a 5-byte key
	 * keeps bytes 0-4 and leaves bytes 5-15 at zero. Key must not be null, because its length is
	 * read.
	 */
	void _AES128EncodeConverterInit(TConverterRunData rd, byte[] Key) {
		byte AESKey[] = new byte[16]; 
		
		for (int x=0; x<AESKey.length; x++) {
			AESKey[x] = 0;
		}
		
		int keyLength = Key.length;
		
		// Clamping keeps the arraycopy inside the 16-byte buffer when the caller passes a longer
		// key.
		if (keyLength > AESKey.length ) {
			keyLength = AESKey.length;
		}
		
		System.arraycopy(Key, 0, AESKey, 0, keyLength);

			_ExpandAESKeyForEncryption128(rd, AESKey);
	
	}


	/**
	 * Encrypts one 16-byte block from InBuf into OutBuf using EExpandedKey128, which must already
	 * be expanded. It first adds round-key words 0-3, then runs nine table rounds that alternate
	 * between the T0 and T1 arrays with key words 4-39. A final round with LastForwardTable and
	 * key words 40-43 finishes the block. Both buffers need at least 16 bytes; only the first 16
	 * are read or written.
	 */
	void _EncryptAES128(TConverterRunData rd, byte[] InBuf, byte[] OutBuf) {
		
		TAES128CommonData data = (TAES128CommonData)rd.data;
		// T0 and T1 hold the four state words and take turns as source and destination, so a round
		// never overwrites a word it still has to read.
		int T0[] = new int[4], T1[] = new int[4];
		// Table entries go into longs so the unsigned 32-bit values can be masked and shifted
		// without sign extension before each result is cast back to int.
		long W0,W1,W2,W3;

		
		// Loads the block as four little-endian words, each byte widened by uByte, and XORs in
		// round-key words 0-3. The cast to int keeps the low 32 bits of the long result.
		T0[0] = (int)(
				 
				(uByte(InBuf[0]) | ((short)uByte(InBuf[1])<<8)  | ((int)uByte(InBuf[2])<<16) | ((int)uByte(InBuf[3])<<24)) 
				^ data.EExpandedKey128[0]
				);
		
			 T0[1] = (int)((
					 (uByte(InBuf[4]) | (uByte(InBuf[5])<<8)  | (uByte(InBuf[6])<<16) | (uByte(InBuf[7])<<24)) 
					 ^ data.EExpandedKey128[1]
					 ));
			 
			 T0[2] = (int)((
					 (uByte(InBuf[8]) | (uByte(InBuf[9])<<8)  | (uByte(InBuf[10])<<16) | (uByte(InBuf[11])<<24)) 
					 ^ data.EExpandedKey128[2]
					 ));
			 
			 T0[3] = (int)((
					 (uByte(InBuf[12]) | (uByte(InBuf[13])<<8)  | (uByte(InBuf[14])<<16) | (uByte(InBuf[15])<<24)) 
					 ^ data.EExpandedKey128[3]
			 ));

	 

		// Column 0 of the next state takes byte 0 of word 0, byte 1 of word 1, byte 2 of word 2
		// and byte 3 of word 3. Later columns start one word further on and wrap around; column 1
		// uses words 1, 2, 3, 0.
		W0 = ForwardTable[uByte((byte)T0[0])];
		W1 = ForwardTable[uByte((byte)(T0[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[3] >> 24))];

		// Rotates W1 left by 8, W2 by 16 and W3 by 24 within 32 bits, so 0x11223344 rotated by 8
		// gives 0x22334411. The masks clear bits that would otherwise pass bit 31. The four table
		// entries and the round-key word are XORed into one new state word.
		T1[0] = (int)((
						((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
						^ W0 
						^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
						^ ((0x0000FFL & W3) << 24 | W3 >> 8) 
						^ data.EExpandedKey128[4]));
		
					
		// Same step for column 1, with key word 5. Round n, from 1 to 9, always uses key words 4n
		// to 4n + 3.
		W0 = ForwardTable[uByte((byte)T0[1])];
		W1 = ForwardTable[uByte((byte)(T0[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[0] >> 24))];

		T1[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				  ^ W0 
				  ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				  ^ ((0x0000FFL & W3) << 24 | W3 >> 8) 
				  ^ data.EExpandedKey128[5]);
		
		W0 = ForwardTable[uByte((byte)T0[2])];
		W1 = ForwardTable[uByte((byte)(T0[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[1] >> 24))];
		
		T1[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				^ W0 
				^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				^ data.EExpandedKey128[6]);
		
		W0 = ForwardTable[uByte((byte)T0[3])];
		W1 = ForwardTable[uByte((byte)(T0[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[2] >> 24))];
		
		T1[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				^ W0 
				^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				^ data.EExpandedKey128[7]);
		
		// The second round reads T1 and writes T0 with key words 8-11; each round after this swaps
		// the two arrays again.
		W0 = ForwardTable[uByte((byte)T1[0])];
		W1 = ForwardTable[uByte((byte)(T1[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[3] >> 24))];
		
		T0[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				^ W0 
				^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				^ data.EExpandedKey128[8]);
		
		W0 = ForwardTable[uByte((byte)T1[1])];
		W1 = ForwardTable[uByte((byte)(T1[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[0] >> 24))];

		T0[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[9]);
		
		W0 = ForwardTable[uByte((byte)T1[2])];
		W1 = ForwardTable[uByte((byte)(T1[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[1] >> 24))];

		T0[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				^ W0 
				^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				^ data.EExpandedKey128[10]);
		
		W0 = ForwardTable[uByte((byte)T1[3])];
		W1 = ForwardTable[uByte((byte)(T1[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[2] >> 24))];
		
		T0[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				^ W0 
				^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				^ data.EExpandedKey128[11]);
		
		// Third round: T0 into T1 with key words 12-15.
		W0 = ForwardTable[uByte((byte)T0[0])];
		W1 = ForwardTable[uByte((byte)(T0[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[3] >> 24))];
		
		T1[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[12]);
		
		W0 = ForwardTable[uByte((byte)T0[1])];
		W1 = ForwardTable[uByte((byte)(T0[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[0] >> 24))];
		
		T1[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[13]);
		
		W0 = ForwardTable[uByte((byte)T0[2])];
		W1 = ForwardTable[uByte((byte)(T0[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[1] >> 24))];
		
		T1[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[14]);
		
		W0 = ForwardTable[uByte((byte)T0[3])];
		W1 = ForwardTable[uByte((byte)(T0[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[2] >> 24))];
		
		T1[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[15]);
		
		// Fourth round: T1 into T0 with key words 16-19.
		W0 = ForwardTable[uByte((byte)T1[0])];
		W1 = ForwardTable[uByte((byte)(T1[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[3] >> 24))];
		
		T0[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[16]);
		
		W0 = ForwardTable[uByte((byte)T1[1])];
		W1 = ForwardTable[uByte((byte)(T1[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[0] >> 24))];
		
		T0[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[17]);
		 
		W0 = ForwardTable[uByte((byte)T1[2])];
		W1 = ForwardTable[uByte((byte)(T1[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[1] >> 24))];
		
		T0[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[18]);
		
		W0 = ForwardTable[uByte((byte)T1[3])];
		W1 = ForwardTable[uByte((byte)(T1[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[2] >> 24))];
		
		T0[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[19]);
		
		// Fifth round: T0 into T1 with key words 20-23.
		W0 = ForwardTable[uByte((byte)T0[0])];
		W1 = ForwardTable[uByte((byte)(T0[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[3] >> 24))];
		
		T1[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[20]);
		
		W0 = ForwardTable[uByte((byte)T0[1])];
		W1 = ForwardTable[uByte((byte)(T0[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[0] >> 24))];
		
		T1[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[21]);
		
		W0 = ForwardTable[uByte((byte)T0[2])];
		W1 = ForwardTable[uByte((byte)(T0[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[1] >> 24))];
		
		T1[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[22]);
		
		W0 = ForwardTable[uByte((byte)T0[3])];
		W1 = ForwardTable[uByte((byte)(T0[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[2] >> 24))];
		
		T1[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[23]);
		
		// Sixth round: T1 into T0 with key words 24-27.
		W0 = ForwardTable[uByte((byte)T1[0])];
		W1 = ForwardTable[uByte((byte)(T1[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[3] >> 24))];
		
		T0[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[24]);
		
		W0 = ForwardTable[uByte((byte)T1[1])];
		W1 = ForwardTable[uByte((byte)(T1[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[0] >> 24))];
		
		T0[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[25]);
		
		W0 = ForwardTable[uByte((byte)T1[2])];
		W1 = ForwardTable[uByte((byte)(T1[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[1] >> 24))];
		
		T0[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[26]);
		
		W0 = ForwardTable[uByte((byte)T1[3])];
		W1 = ForwardTable[uByte((byte)(T1[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[2] >> 24))];
		
		T0[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[27]);
		
		// Seventh round: T0 into T1 with key words 28-31.
		W0 = ForwardTable[uByte((byte)T0[0])];
		W1 = ForwardTable[uByte((byte)(T0[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[3] >> 24))];
		
		T1[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[28]);
		
		W0 = ForwardTable[uByte((byte)T0[1])];
		W1 = ForwardTable[uByte((byte)(T0[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[0] >> 24))];
		
		T1[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[29]);
		
		W0 = ForwardTable[uByte((byte)T0[2])];
		W1 = ForwardTable[uByte((byte)(T0[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[1] >> 24))];
		
		T1[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[30]);
		
		W0 = ForwardTable[uByte((byte)T0[3])];
		W1 = ForwardTable[uByte((byte)(T0[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[2] >> 24))];
		
		T1[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[31]);
		
		// Eighth round: T1 into T0 with key words 32-35.
		W0 = ForwardTable[uByte((byte)T1[0])];
		W1 = ForwardTable[uByte((byte)(T1[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[3] >> 24))];
		
		T0[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[32]);
		
		W0 = ForwardTable[uByte((byte)T1[1])];
		W1 = ForwardTable[uByte((byte)(T1[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[0] >> 24))];
		
		T0[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[33]);
		
		W0 = ForwardTable[uByte((byte)T1[2])];
		W1 = ForwardTable[uByte((byte)(T1[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[1] >> 24))];

		T0[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[34]);

		W0 = ForwardTable[uByte((byte)T1[3])];
		W1 = ForwardTable[uByte((byte)(T1[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T1[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T1[2] >> 24))];

		T0[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[35]);

		// Ninth and last table round: T0 into T1 with key words 36-39, leaving the state in T1 for
		// the final round.
		W0 = ForwardTable[uByte((byte)T0[0])];
		W1 = ForwardTable[uByte((byte)(T0[1] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[2] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[3] >> 24))];

		T1[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[36]);

		W0 = ForwardTable[uByte((byte)T0[1])];
		W1 = ForwardTable[uByte((byte)(T0[2] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[3] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[0] >> 24))];

		T1[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[37]);

		W0 = ForwardTable[uByte((byte)T0[2])];
		W1 = ForwardTable[uByte((byte)(T0[3] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[0] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[1] >> 24))];

		T1[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[38]);

		W0 = ForwardTable[uByte((byte)T0[3])];
		W1 = ForwardTable[uByte((byte)(T0[0] >> 8))];
		W2 = ForwardTable[uByte((byte)(T0[1] >> 16))];
		W3 = ForwardTable[uByte((byte)(T0[2] >> 24))];

		T1[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[39]);

		// The final round uses LastForwardTable, whose entries have only a low byte. The same
		// rotations therefore just place each substituted byte in its lane with no column mixing,
		// and key words 40-43 finish the block in T0.
		W0 = LastForwardTable[uByte((byte)T1[0])];
		W1 = LastForwardTable[uByte((byte)(T1[1] >> 8))];
		W2 = LastForwardTable[uByte((byte)(T1[2] >> 16))];
		W3 = LastForwardTable[uByte((byte)(T1[3] >> 24))];

		T0[0] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				  ^ W0 
				  ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				  ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				  ^ data.EExpandedKey128[40]);

		W0 = LastForwardTable[uByte((byte)T1[1])];
		W1 = LastForwardTable[uByte((byte)(T1[2] >> 8))];
		W2 = LastForwardTable[uByte((byte)(T1[3] >> 16))];
		W3 = LastForwardTable[uByte((byte)(T1[0] >> 24))];

		T0[1] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[41]);

		W0 = LastForwardTable[uByte((byte)T1[2])];
		W1 = LastForwardTable[uByte((byte)(T1[3] >> 8))];
		W2 = LastForwardTable[uByte((byte)(T1[0] >> 16))];
		W3 = LastForwardTable[uByte((byte)(T1[1] >> 24))];

		T0[2] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[42]);

		W0 = LastForwardTable[uByte((byte)T1[3])];
		W1 = LastForwardTable[uByte((byte)(T1[0] >> 8))];
		W2 = LastForwardTable[uByte((byte)(T1[1] >> 16))];
		W3 = LastForwardTable[uByte((byte)(T1[2] >> 24))];

		T0[3] = (int)(((0x0FFFFFFL & W1) << 8 | W1 >> 24) 
				 ^ W0 
				 ^ ((0x00FFFFL & W2) << 16 | W2 >> 16) 
				 ^ ((0x0000FFL & W3) << 24 | W3 >> 8)  
				 ^ data.EExpandedKey128[43]);

			 // Stores the four words little-endian, mirroring the load at the start, so output
			 // bytes follow the same layout as the input.
			 OutBuf[0]  = (byte)(T0[0] & 0xFF);
			 OutBuf[1]  = (byte)((T0[0] >> 8) & 0xFF);
			 OutBuf[2]  = (byte)((T0[0] >> 16) & 0xFF);
			 OutBuf[3]  = (byte)((T0[0] >> 24) & 0xFF);
			 OutBuf[4]  = (byte)(T0[1] & 0xFF);
			 OutBuf[5]  = (byte)((T0[1] >> 8) & 0xFF);
			 OutBuf[6]  = (byte)((T0[1] >> 16) & 0xFF);
			 OutBuf[7]  = (byte)((T0[1] >> 24) & 0xFF);
			 OutBuf[8]  = (byte)(T0[2] & 0xFF);
			 OutBuf[9]  = (byte)((T0[2] >> 8) & 0xFF);
			 OutBuf[10] = (byte)((T0[2] >> 16) & 0xFF);
			 OutBuf[11] = (byte)((T0[2] >> 24) & 0xFF);
			 OutBuf[12] = (byte)(T0[3] & 0xFF);
			 OutBuf[13] = (byte)((T0[3] >> 8) & 0xFF);
			 OutBuf[14] = (byte)((T0[3] >> 16) & 0xFF);
			 OutBuf[15] = (byte)((T0[3] >> 24) & 0xFF);
	}
	

	

	/**
	 * Encrypts the buffered block and forwards OutBuf to the next converter, using the length of
	 * OutBuf as the size. It returns the next converter's result, or 0 when there is no next
	 * converter, in which case the block only stays in OutBuf.
	 */
	int _AES128EncodeWrite(TConverterRunData rd, TAES128CommonData data) {
		int Result = 0;

		_EncryptAES128(rd, data.InBuf, data.OutBuf);
		if (rd.next != null )
		{
			Result = rd.next.write.ConverterWrite(rd.next, data.OutBuf, data.OutBuf.length);
		}
		return Result;

	}


	/**
	 * Fills the rest of the block with bytes equal to the number of bytes added, then encrypts and
	 * forwards it. With 11 bytes buffered, five bytes of value 5 are appended. With an empty
	 * buffer a whole block of sixteen bytes of value 16 is written, so this always emits one
	 * block.
	 */
	int _AES128EncodeConverterPadding(TConverterRunData rd) {
		byte PaddingValue;

		TAES128CommonData data = (TAES128CommonData)rd.data;
		PaddingValue = (byte)(16 - data.InPtr) ;
		while (data.InPtr < 16) {
			data.InBuf[data.InPtr++] = PaddingValue;
		}
		// InPtr is cleared before the write, so the buffer counts as empty whatever the next
		// converter returns.
		data.InPtr = 0;
		return _AES128EncodeWrite(rd, data);
	}


	/**
	 * Starts a run with an empty input buffer; the expanded key and the Passthrough flag are left
	 * untouched.
	 */
	class AES128EncodeConverterInit implements ConvTypes.TConverterInit {

		@Override
		public int ConverterInit(TConverterRunData rd) {

			// Relies on rd.data having been set by AES128EncodeConverterCreate.
			TAES128CommonData  data = (TAES128CommonData)rd.data;
			data.InPtr = 0;

			return 0;
		}
	}

	/**
	 * Has nothing to release and always reports success.
	 */
	class AES128EncodeConverterExit implements ConvTypes.TConverterExit {

		@Override
		public int ConverterExit(TConverterRunData rd) {

			return 0;
		}

	}


	/**
	 * Copies incoming bytes into the block buffer one at a time and encrypts each block as soon as
	 * it fills. A partial block stays buffered until later writes or close complete it.
	 */
	class AES128EncodeConverterWrite implements ConvTypes.TConverterWrite {

		@Override
		public int ConverterWrite(TConverterRunData rd, byte[] buf, int size) {
			int Count, Result = 0;
			
			TAES128CommonData data = (TAES128CommonData)rd.data;

			if (rd.Passthrough == 0) {
				Count = size;
				while (Count != 0) {
					// buf[size - Count] walks buf from index 0 upward while Count falls from size
					// to 1; a size of 0 copies nothing.
					data.InBuf[data.InPtr++] = buf[size-Count];
					Count = Count - 1;
					// A full block is encrypted and passed on at once, and InPtr returns to 0 for
					// the next block.
					if (data.InPtr >= 16) 
					{
						Result =_AES128EncodeWrite(rd, data);
						data.InPtr = 0;
						// A non-zero result from the next converter ends the loop and is returned
						// immediately, and the bytes of buf not yet copied are not buffered.
						if (Result != 0)
							return Result;
					}
				}
			} else 
			{
				// In passthrough mode the bytes go to the next converter unchanged and the block
				// buffer is left as it is. Without a next converter they go nowhere and 0 is
				// returned.
				if (rd.next != null) {
					Result = rd.next.write.ConverterWrite(rd.next, buf, size);
				}
			}
			return Result;
		}
		
	}
	
	

	/**
	 * Finishes a stream. Outside passthrough, the buffered bytes are padded and emitted as a final
	 * block; the next converter is then closed, and on success this converter is reset through
	 * rd.reset, which also resets the chain below.
	 */
	class AES128EncodeConverterClose implements ConvTypes.TConverterClose {

		@Override
		public int ConverterClose(TConverterRunData rd) {
			int Result = 0;
			
			if (rd.Passthrough == 0) {
				Result = _AES128EncodeConverterPadding(rd);
				// A padding failure returns before the next converter is closed or anything is
				// reset.
				if (Result != 0)
					return Result;
			}
			if (rd.next != null ) {
				Result = rd.next.close.ConverterClose(rd.next);
			}
			// The reset runs only when every earlier step returned 0, so a failed close skips it.
			if (Result == 0) {
				Result = rd.reset.ConverterReset(rd);
			}
			return Result;
		}
	}
	
	

	/**
	 * Handles control commands, returning 0 on success, the padding write's result, or
	 * ConverterError_InvalidCtrl for any other command.
	 */
	class AES128EncodeConverterCtrl implements ConvTypes.TConverterCtrl {

		@Override
		public int ConverterCtrl(TConverterRunData rd, byte[] params, int Cmd) {
				int Result = 0;
				
				switch (Cmd) {
					// params carries the key bytes and is expanded at once into the run data; it
					// must be non-null.
					case AESSetKey : /* set key */
						_AES128EncodeConverterInit(rd, params);
						break;
					// Turning passthrough on with non-null params first flushes the buffered bytes
					// as a padded block. The block is still encrypted, because _AES128EncodeWrite
					// does not check the flag. With null params the buffered bytes stay in InBuf.
					case ConverterCmd_EnablePassthrough : /* passthrough begin */
						rd.Passthrough = 1;
						if (params != null) {
							Result = _AES128EncodeConverterPadding(rd);
						}
						break;
					// Turning passthrough off resumes buffering, and any bytes still in InBuf
					// count toward the next block.
					case ConverterCmd_DisablePassthrough : /* passthrough end */
						rd.Passthrough = 0;
						break;
					default: 
					{ 
						/* unknown command */
						Result = ConverterError_InvalidCtrl;
					}
				}
				return Result;
			}


	}



	/**
	 * Empties the block buffer and passes the reset down the chain. It returns the next
	 * converter's result, or 0 at the end of the chain.
	 */
	class AES128EncodeConverterReset implements ConvTypes.TConverterReset {

		@Override
		public int ConverterReset(TConverterRunData rd) {
			int Result = 0;
			
			TAES128CommonData data = (TAES128CommonData)rd.data;
			data.InPtr = 0;
			if (rd.next != null ) {
					Result = rd.next.reset.ConverterReset(rd.next);
			}
			return Result;
		}


	}
	

	
	/**
	 * Wires the handlers into rd and links it to next, which may be null to end the chain. It
	 * always returns 0. No key is set here, so AESSetKey has to follow before data is written.
	 */
	public int AES128EncodeConverterCreate(TConverterRunData  rd, TConverterRunData next)
	{
		rd.init = new AES128EncodeConverterInit();
		rd.exit = new AES128EncodeConverterExit();
		rd.close = new AES128EncodeConverterClose();
		rd.write = new AES128EncodeConverterWrite();
		rd.ctrl = new AES128EncodeConverterCtrl();
		rd.reset = new AES128EncodeConverterReset();
		rd.next = next;
		// Each run gets its own TAES128CommonData, so the block buffers and expanded keys of
		// converters created this way stay separate.
		rd.data = new TAES128CommonData();

		return 0;
	}

}
