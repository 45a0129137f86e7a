/*
 * Decrypts a stream of 16-byte blocks with an AES-128 key schedule and passes the plaintext to the
 * next converter in a chain, removing block padding when the stream is closed.
 * AES128DecodeConverterCreate installs handler objects in a TConverterRunData. Its data field
 * holds the shared TAES128CommonData: the input buffer and its fill count InPtr, the held output
 * block and its OutBufFilled flag, and both key schedules. A key has to be installed through the
 * control handler before encrypted data are written, because _AES128DecodeConverterInit has
 * AES128Encode fill the encryption schedule and then derives the decryption schedule from it.
 * Writes collect bytes into blocks and decrypt each full block with _DecryptAES128, holding the
 * result back by one block so that close can check and strip the padding of the last one. A
 * pass-through flag bypasses all of this and forwards bytes unchanged.
 */
package com.fenrovia.common.convert;

/**
 * The handler classes are inner classes so that they can call this instance's package-private
 * helpers. The class has no instance fields, so every handler reads and writes state only through
 * the TConverterRunData passed to it.
 */
public class AES128Decode implements ConvConst, ConvTypes {

    // Combined InvSubBytes/InvMixColumns table for the inner decryption rounds
    static final long[] InverseTable = {
            1353184337L, 1399144830L, 3282310938L, 2522752826L,
            3412831035L, 4047871263L, 2874735276L, 2466505547L,
            1442459680L, 4134368941L, 2440481928L, 625738485L,
            4242007375L, 3620416197L, 2151953702L, 2409849525L,
            1230680542L, 1729870373L, 2551114309L, 3787521629L,
            41234371L, 317738113L, 2744600205L, 3338261355L,
            3881799427L, 2510066197L, 3950669247L, 3663286933L,
            763608788L, 3542185048L, 694804553L, 1154009486L,
            1787413109L, 2021232372L, 1799248025L, 3715217703L,
            3058688446L, 397248752L, 1722556617L, 3023752829L,
            407560035L, 2184256229L, 1613975959L, 1165972322L,
            3765920945L, 2226023355L, 480281086L, 2485848313L,
            1483229296L, 436028815L, 2272059028L, 3086515026L,
            601060267L, 3791801202L, 1468997603L, 715871590L,
            120122290L, 63092015L, 2591802758L, 2768779219L,
            4068943920L, 2997206819L, 3127509762L, 1552029421L,
            723308426L, 2461301159L, 4042393587L, 2715969870L,
            3455375973L, 3586000134L, 526529745L, 2331944644L,
            2639474228L, 2689987490L, 853641733L, 1978398372L,
            971801355L, 2867814464L, 111112542L, 1360031421L,
            4186579262L, 1023860118L, 2919579357L, 1186850381L,
            3045938321L, 90031217L, 1876166148L, 4279586912L,
            620468249L, 2548678102L, 3426959497L, 2006899047L,
            3175278768L, 2290845959L, 945494503L, 3689859193L,
            1191869601L, 3910091388L, 3374220536L, 0L,
            2206629897L, 1223502642L, 2893025566L, 1316117100L,
            4227796733L, 1446544655L, 517320253L, 658058550L,
            1691946762L, 564550760L, 3511966619L, 976107044L,
            2976320012L, 266819475L, 3533106868L, 2660342555L,
            1338359936L, 2720062561L, 1766553434L, 370807324L,
            179999714L, 3844776128L, 1138762300L, 488053522L,
            185403662L, 2915535858L, 3114841645L, 3366526484L,
            2233069911L, 1275557295L, 3151862254L, 4250959779L,
            2670068215L, 3170202204L, 3309004356L, 880737115L,
            1982415755L, 3703972811L, 1761406390L, 1676797112L,
            3403428311L, 277177154L, 1076008723L, 538035844L,
            2099530373L, 4164795346L, 288553390L, 1839278535L,
            1261411869L, 4080055004L, 3964831245L, 3504587127L,
            1813426987L, 2579067049L, 4199060497L, 577038663L,
            3297574056L, 440397984L, 3626794326L, 4019204898L,
            3343796615L, 3251714265L, 4272081548L, 906744984L,
            3481400742L, 685669029L, 646887386L, 2764025151L,
            3835509292L, 227702864L, 2613862250L, 1648787028L,
            3256061430L, 3904428176L, 1593260334L, 4121936770L,
            3196083615L, 2090061929L, 2838353263L, 3004310991L,
            999926984L, 2809993232L, 1852021992L, 2075868123L,
            158869197L, 4095236462L, 28809964L, 2828685187L,
            1701746150L, 2129067946L, 147831841L, 3873969647L,
            3650873274L, 3459673930L, 3557400554L, 3598495785L,
            2947720241L, 824393514L, 815048134L, 3227951669L,
            935087732L, 2798289660L, 2966458592L, 366520115L,
            1251476721L, 4158319681L, 240176511L, 804688151L,
            2379631990L, 1303441219L, 1414376140L, 3741619940L,
            3820343710L, 461924940L, 3089050817L, 2136040774L,
            82468509L, 1563790337L, 1937016826L, 776014843L,
            1511876531L, 1389550482L, 861278441L, 323475053L,
            2355222426L, 2047648055L, 2383738969L, 2302415851L,
            3995576782L, 902390199L, 3991215329L, 1018251130L,
            1507840668L, 1064563285L, 2043548696L, 3208103795L,
            3939366739L, 1537932639L, 342834655L, 2262516856L,
            2180231114L, 1053059257L, 741614648L, 1598071746L,
            1925389590L, 203809468L, 2336832552L, 1100287487L,
            1895934009L, 3736275976L, 2632234200L, 2428589668L,
            1636092795L, 1890988757L, 1952214088L, 1113045200L};

    /**
     * Byte-wide lookup used only by the final round of _DecryptAES128, indexed by a value 0..255
     * from uByte. Every entry fits in one byte, so after the rotations in that round each
     * looked-up value lands in its own byte lane of the output word. The InverseTable words, by
     * contrast, spread over all four lanes.
     */
    static final int[] LastInverseTable = {
            0x52, 0x09, 0x6a, 0xd5, 0x30, 0x36, 0xa5, 0x38,
            0xbf, 0x40, 0xa3, 0x9e, 0x81, 0xf3, 0xd7, 0xfb,
            0x7c, 0xe3, 0x39, 0x82, 0x9b, 0x2f, 0xff, 0x87,
            0x34, 0x8e, 0x43, 0x44, 0xc4, 0xde, 0xe9, 0xcb,
            0x54, 0x7b, 0x94, 0x32, 0xa6, 0xc2, 0x23, 0x3d,
            0xee, 0x4c, 0x95, 0x0b, 0x42, 0xfa, 0xc3, 0x4e,
            0x08, 0x2e, 0xa1, 0x66, 0x28, 0xd9, 0x24, 0xb2,
            0x76, 0x5b, 0xa2, 0x49, 0x6d, 0x8b, 0xd1, 0x25,
            0x72, 0xf8, 0xf6, 0x64, 0x86, 0x68, 0x98, 0x16,
            0xd4, 0xa4, 0x5c, 0xcc, 0x5d, 0x65, 0xb6, 0x92,
            0x6c, 0x70, 0x48, 0x50, 0xfd, 0xed, 0xb9, 0xda,
            0x5e, 0x15, 0x46, 0x57, 0xa7, 0x8d, 0x9d, 0x84,
            0x90, 0xd8, 0xab, 0x00, 0x8c, 0xbc, 0xd3, 0x0a,
            0xf7, 0xe4, 0x58, 0x05, 0xb8, 0xb3, 0x45, 0x06,
            0xd0, 0x2c, 0x1e, 0x8f, 0xca, 0x3f, 0x0f, 0x02,
            0xc1, 0xaf, 0xbd, 0x03, 0x01, 0x13, 0x8a, 0x6b,
            0x3a, 0x91, 0x11, 0x41, 0x4f, 0x67, 0xdc, 0xea,
            0x97, 0xf2, 0xcf, 0xce, 0xf0, 0xb4, 0xe6, 0x73,
            0x96, 0xac, 0x74, 0x22, 0xe7, 0xad, 0x35, 0x85,
            0xe2, 0xf9, 0x37, 0xe8, 0x1c, 0x75, 0xdf, 0x6e,
            0x47, 0xf1, 0x1a, 0x71, 0x1d, 0x29, 0xc5, 0x89,
            0x6f, 0xb7, 0x62, 0x0e, 0xaa, 0x18, 0xbe, 0x1b,
            0xfc, 0x56, 0x3e, 0x4b, 0xc6, 0xd2, 0x79, 0x20,
            0x9a, 0xdb, 0xc0, 0xfe, 0x78, 0xcd, 0x5a, 0xf4,
            0x1f, 0xdd, 0xa8, 0x33, 0x88, 0x07, 0xc7, 0x31,
            0xb1, 0x12, 0x10, 0x59, 0x27, 0x80, 0xec, 0x5f,
            0x60, 0x51, 0x7f, 0xa9, 0x19, 0xb5, 0x4a, 0x0d,
            0x2d, 0xe5, 0x7a, 0x9f, 0x93, 0xc9, 0x9c, 0xef,
            0xa0, 0xe0, 0x3b, 0x4d, 0xae, 0x2a, 0xf5, 0xb0,
            0xc8, 0xeb, 0xbb, 0x3c, 0x83, 0x53, 0x99, 0x61,
            0x17, 0x2b, 0x04, 0x7e, 0xba, 0x77, 0xd6, 0x26,
            0xe1, 0x69, 0x14, 0x63, 0x55, 0x21, 0x0c, 0x7d
    };

    /**
     * Widens a byte to its unsigned value so it can index the 256-entry tables and be shifted into
     * a word without sign extension; for example, byte -1 (0xff) gives 255 rather than -1.
     */
    short uByte(byte b) {

        return (short) (b & 0xff);
    }

    /**
     * Masks an int to its low 32 bits as a non-negative long. In _DecryptAES128 it only receives
     * values 0..255 from uByte, so there it simply widens the value before the shifts by 8, 16 and
     * 24.
     */
    long uInt(int i) {

        return (long) (i & 0xFFFFFFFFl);
    }

    /**
     * Builds DExpandedKey128 from EExpandedKey128 in the same TAES128CommonData, which therefore
     * must already be filled. Words 0..3 and 40..43 are copied unchanged, since _DecryptAES128
     * XORs them outside the combined table step. Words 4..39, the keys of rounds 1..9, are
     * transformed so they can be XORed directly after the InverseTable lookups of the inner
     * rounds.
     */
    void _ExpandAESKeyForDecryption128(TConverterRunData rd) {
        int i;
        long F9, U, F2, F4, F8;
        TAES128CommonData data = (TAES128CommonData) (rd.data);

        // Copies the whole schedule first, so the loop below only has to rewrite the inner round
        // keys while the outermost ones keep their encryption values.
        System.arraycopy(data.EExpandedKey128, 0, data.DExpandedKey128, 0, data.EExpandedKey128.length);
        // Apply InvMixColumns to the inner round keys (multiples by 2, 4, 8 and 9 in GF(2^8))
        for (i = 1; i < 10; i++) {
            // Each xtime step doubles all four byte lanes at once. Masking with 0x7f7f7f7f before
            // the shift keeps a carry from crossing into the next lane. U - (U >> 7) turns each
            // set top bit 0x80 into 0x7f, which, ANDed with 0x1b1b1b1b, adds the reduction 0x1b
            // only in lanes that overflowed. Java binds & tighter than ^, so the mask applies only
            // to the reduction term. Example: a lane holding 0x80 gives (0x00 << 1) ^ 0x1b = 0x1b
            // in F2.
            F9 = data.DExpandedKey128[i * 4];
            U = F9 & 0x80808080l;
            F2 = (0x7f7f7f7fl & F9) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F2 & 0x80808080l;
            F4 = (0x7f7f7f7fl & F2) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F4 & 0x80808080l;
            F8 = (0x7f7f7f7fl & F4) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            // After this XOR, F9 holds 9 times the original word (8x ^ x), while F2 ^ F4 ^ F8 is
            // 14 times it.
            F9 ^= F8;
            // Combines the multiples into one word: 14x in place, 11x (F2 ^ F9) rotated right by
            // 8, 13x (F4 ^ F9) rotated by 16, and 9x rotated right by 24. Each rotation is built
            // from a masked left shift ORed with a right shift of the 32-bit value.
            data.DExpandedKey128[i * 4] = F2 ^ F4 ^ F8 ^ (((F2 ^ F9) & 0xffl) << 24 | (F2 ^ F9) >> 8)
                    ^ (((F4 ^ F9) & 0xffffl) << 16 | (F4 ^ F9) >> 16) ^ ((0xffffffl & F9) << 8 | F9 >> 24);
            // Same multiply-and-rotate steps for the second word of round key i. F9, U, F2, F4 and
            // F8 are recomputed from the stored word, so nothing carries over from the word
            // before.
            F9 = data.DExpandedKey128[i * 4 + 1];
            U = F9 & 0x80808080l;
            F2 = (0x7f7f7f7fl & F9) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F2 & 0x80808080l;
            F4 = (0x7f7f7f7fl & F2) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F4 & 0x80808080l;
            F8 = (0x7f7f7f7fl & F4) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            F9 ^= F8;
            data.DExpandedKey128[i * 4 + 1] = F2 ^ F4 ^ F8 ^ (((F2 ^ F9) & 0xffl) << 24 | (F2 ^ F9) >> 8)
                    ^ (((F4 ^ F9) & 0xffffl) << 16 | (F4 ^ F9) >> 16) ^ ((0xffffffl & F9) << 8 | F9 >> 24);
            // Third word of round key i, handled identically.
            F9 = data.DExpandedKey128[i * 4 + 2];
            U = F9 & 0x80808080l;
            F2 = (0x7f7f7f7fl & F9) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F2 & 0x80808080l;
            F4 = (0x7f7f7f7fl & F2) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F4 & 0x80808080l;
            F8 = (0x7f7f7f7fl & F4) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            F9 ^= F8;
            data.DExpandedKey128[i * 4 + 2] = F2 ^ F4 ^ F8 ^ (((F2 ^ F9) & 0xffl) << 24 | (F2 ^ F9) >> 8)
                    ^ (((F4 ^ F9) & 0xffffl) << 16 | (F4 ^ F9) >> 16) ^ ((0xffffffl & F9) << 8 | F9 >> 24);
            // Fourth word of round key i; after the loop, the inner keys 4..39 are in their
            // decryption form.
            F9 = data.DExpandedKey128[i * 4 + 3];
            U = F9 & 0x80808080l;
            F2 = (0x7f7f7f7fl & F9) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F2 & 0x80808080l;
            F4 = (0x7f7f7f7fl & F2) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            U = F4 & 0x80808080l;
            F8 = (0x7f7f7f7fl & F4) << 1 ^ U - (U >> 7) & 0x1b1b1b1bl;
            F9 ^= F8;
            data.DExpandedKey128[i * 4 + 3] = F2 ^ F4 ^ F8 ^ (((F2 ^ F9) & 0xffl) << 24 | (F2 ^ F9) >> 8)
                    ^ (((F4 ^ F9) & 0xffffl) << 16 | (F4 ^ F9) >> 16) ^ ((0xffffffl & F9) << 8 | F9 >> 24);
        }
    }

    /**
     * Installs a key from the given bytes. AES128Encode's init runs on the same rd first, so that
     * EExpandedKey128 is filled from Key before the decryption schedule is copied and transformed
     * from it. In the reverse order the derivation would start from whatever EExpandedKey128 held
     * before. rd.data must already be a TAES128CommonData, as AES128DecodeConverterCreate sets it.
     * Anything the key set-up throws reaches the caller.
     */
    void _AES128DecodeConverterInit(TConverterRunData rd, byte[] Key) {
        try {
            AES128Encode AES128enc = new AES128Encode();
            AES128enc._AES128EncodeConverterInit(rd, Key);
            this._ExpandAESKeyForDecryption128(rd);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Decrypts one 16-byte block from InBuf[0..15] into OutBuf[0..15] with DExpandedKey128,
     * walking the schedule backwards. Key words 40..43 are XORed first, then nine inner rounds run
     * with keys 36..39 down to 4..7, then a final byte-table round uses words 0..3. The state is
     * four 32-bit columns packed little-endian, and Temp and newTemp swap roles each round. All
     * input bytes are read before any output byte is written, so InBuf and OutBuf may be the same
     * array.
     */
    void _DecryptAES128(TConverterRunData rd, byte[] InBuf, byte[] OutBuf) {
        TAES128CommonData data = (TAES128CommonData) (rd.data);
        int Temp[] = new int[4];
        int newTemp[] = new int[4];
        long Col1, Col2, Col3, Col4;
        // Packs bytes 0..3 into Temp[0] with InBuf[0] lowest and XORs key word 40. uByte and uInt
        // stop a negative byte from sign-extending into the higher bytes, and the cast to int
        // keeps the low 32 bits of the long result.
        Temp[0] = (int) (((uInt(uByte(InBuf[0])) | (uInt(uByte(InBuf[1])) << 8) | (uInt(uByte(InBuf[2])) << 16) | (uInt(uByte(InBuf[3])) << 24)) ^ data.DExpandedKey128[10 * 4 + 0]));
        Temp[1] = (int) (((uInt(uByte(InBuf[4])) | (uInt(uByte(InBuf[5])) << 8) | (uInt(uByte(InBuf[6])) << 16) | (uInt(uByte(InBuf[7])) << 24)) ^ data.DExpandedKey128[10 * 4 + 1]));
        Temp[2] = (int) (((uInt(uByte(InBuf[8])) | (uInt(uByte(InBuf[9])) << 8) | (uInt(uByte(InBuf[10])) << 16) | (uInt(uByte(InBuf[11])) << 24)) ^ data.DExpandedKey128[10 * 4 + 2]));
        Temp[3] = (int) (((uInt(uByte(InBuf[12])) | (uInt(uByte(InBuf[13])) << 8) | (uInt(uByte(InBuf[14])) << 16) | (uInt(uByte(InBuf[15])) << 24)) ^ data.DExpandedKey128[10 * 4 + 3]));

        // Each new column takes byte 0 of its own column, byte 1 of the column one behind, byte 2
        // of the column two behind and byte 3 of the column three behind (indices mod 4); that
        // shifts the rows back. Casting to byte after a right shift keeps only the wanted 8 bits,
        // so the arithmetic shift's sign fill never reaches the table index.
        Col1 = InverseTable[uByte((byte) Temp[0])];
        Col2 = InverseTable[uByte((byte) (Temp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[1] >> 24))];
        // Rotates the second, third and fourth lookups left by 8, 16 and 24 bits, so one table
        // serves all four byte positions, then XORs them with the first lookup and key word 36.
        // For instance, Col2 = 0xAABBCCDD contributes 0xBBCCDDAA.
        newTemp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ ((Col3 & 0xffff) << 16 | (Col3 >> 16)) ^ ((Col4 & 0xff) << 24 | Col4 >> 8) ^ data.DExpandedKey128[9 * 4 + 0]);

        // Second column of the same round: its own byte 0, then bytes 1, 2 and 3 from columns 0, 3
        // and 2.
        Col1 = InverseTable[uByte((byte) Temp[1])];
        Col2 = InverseTable[uByte((byte) (Temp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[2] >> 24))];
        newTemp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | Col3 >> 16) ^ ((Col4 & 0xff) << 24 | Col4 >> 8) ^ data.DExpandedKey128[9 * 4 + 1]);

        // Third column: its own byte 0, then bytes 1, 2 and 3 from columns 1, 0 and 3.
        Col1 = InverseTable[uByte((byte) Temp[2])];
        Col2 = InverseTable[uByte((byte) (Temp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[3] >> 24))];
        newTemp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ ((Col3 & 0xffff) << 16 | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[9 * 4 + 2]);

        // Fourth column; afterwards newTemp holds the full state of this round, and Temp is free
        // to receive the next round's result.
        Col1 = InverseTable[uByte((byte) Temp[3])];
        Col2 = InverseTable[uByte((byte) (Temp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[0] >> 24))];
        newTemp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[9 * 4 + 3]);

        // Round with key words 32..35 reads newTemp and writes into Temp with the same byte
        // pattern. Reading and writing must use different arrays within a round, because every
        // output column needs bytes from all four input columns.
        Col1 = InverseTable[uByte((byte) newTemp[0])];
        Col2 = InverseTable[uByte((byte) (newTemp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[1] >> 24))];
        Temp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[8 * 4 + 0]);

        Col1 = InverseTable[uByte((byte) newTemp[1])];
        Col2 = InverseTable[uByte((byte) (newTemp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[2] >> 24))];
        Temp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[8 * 4 + 1]);

        Col1 = InverseTable[uByte((byte) newTemp[2])];
        Col2 = InverseTable[uByte((byte) (newTemp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[3] >> 24))];
        Temp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[8 * 4 + 2]);

        Col1 = InverseTable[uByte((byte) newTemp[3])];
        Col2 = InverseTable[uByte((byte) (newTemp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[0] >> 24))];
        Temp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[8 * 4 + 3]);

        // Round with key words 28..31, from Temp into newTemp again.
        Col1 = InverseTable[uByte((byte) Temp[0])];
        Col2 = InverseTable[uByte((byte) (Temp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[1] >> 24))];

        newTemp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[7 * 4 + 0]);

        Col1 = InverseTable[uByte((byte) Temp[1])];
        Col2 = InverseTable[uByte((byte) (Temp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[2] >> 24))];
        newTemp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[7 * 4 + 1]);
        Col1 = InverseTable[uByte((byte) Temp[2])];
        Col2 = InverseTable[uByte((byte) (Temp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[3] >> 24))];
        newTemp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[7 * 4 + 2]);
        Col1 = InverseTable[uByte((byte) Temp[3])];
        Col2 = InverseTable[uByte((byte) (Temp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[0] >> 24))];
        newTemp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[7 * 4 + 3]);

        // Round with key words 24..27, newTemp into Temp.
        Col1 = InverseTable[uByte((byte) newTemp[0])];
        Col2 = InverseTable[uByte((byte) (newTemp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[1] >> 24))];
        Temp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[6 * 4 + 0]);
        Col1 = InverseTable[uByte((byte) newTemp[1])];
        Col2 = InverseTable[uByte((byte) (newTemp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[2] >> 24))];
        Temp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[6 * 4 + 1]);
        Col1 = InverseTable[uByte((byte) newTemp[2])];
        Col2 = InverseTable[uByte((byte) (newTemp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[3] >> 24))];
        Temp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[6 * 4 + 2]);
        Col1 = InverseTable[uByte((byte) newTemp[3])];
        Col2 = InverseTable[uByte((byte) (newTemp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[0] >> 24))];
        Temp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[6 * 4 + 3]);
        // Round with key words 20..23, Temp into newTemp.
        Col1 = InverseTable[uByte((byte) Temp[0])];
        Col2 = InverseTable[uByte((byte) (Temp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[1] >> 24))];
        newTemp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[5 * 4 + 0]);

        Col1 = InverseTable[uByte((byte) Temp[1])];
        Col2 = InverseTable[uByte((byte) (Temp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[2] >> 24))];
        newTemp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[5 * 4 + 1]);
        Col1 = InverseTable[uByte((byte) Temp[2])];
        Col2 = InverseTable[uByte((byte) (Temp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[3] >> 24))];
        newTemp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[5 * 4 + 2]);
        Col1 = InverseTable[uByte((byte) Temp[3])];
        Col2 = InverseTable[uByte((byte) (Temp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[0] >> 24))];
        newTemp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[5 * 4 + 3]);
        // Round with key words 16..19, newTemp into Temp.
        Col1 = InverseTable[uByte((byte) newTemp[0])];
        Col2 = InverseTable[uByte((byte) (newTemp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[1] >> 24))];
        Temp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[4 * 4 + 0]);
        Col1 = InverseTable[uByte((byte) newTemp[1])];
        Col2 = InverseTable[uByte((byte) (newTemp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[2] >> 24))];
        Temp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[4 * 4 + 1]);
        Col1 = InverseTable[uByte((byte) newTemp[2])];
        Col2 = InverseTable[uByte((byte) (newTemp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[3] >> 24))];
        Temp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[4 * 4 + 2]);
        Col1 = InverseTable[uByte((byte) newTemp[3])];
        Col2 = InverseTable[uByte((byte) (newTemp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[0] >> 24))];
        Temp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[4 * 4 + 3]);
        // Round with key words 12..15, Temp into newTemp.
        Col1 = InverseTable[uByte((byte) Temp[0])];
        Col2 = InverseTable[uByte((byte) (Temp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[1] >> 24))];
        newTemp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[3 * 4 + 0]);
        Col1 = InverseTable[uByte((byte) Temp[1])];
        Col2 = InverseTable[uByte((byte) (Temp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[2] >> 24))];
        newTemp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[3 * 4 + 1]);
        Col1 = InverseTable[uByte((byte) Temp[2])];
        Col2 = InverseTable[uByte((byte) (Temp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[3] >> 24))];
        newTemp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[3 * 4 + 2]);
        Col1 = InverseTable[uByte((byte) Temp[3])];
        Col2 = InverseTable[uByte((byte) (Temp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[0] >> 24))];
        newTemp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[3 * 4 + 3]);
        // Round with key words 8..11, newTemp into Temp.
        Col1 = InverseTable[uByte((byte) newTemp[0])];
        Col2 = InverseTable[uByte((byte) (newTemp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[1] >> 24))];
        Temp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[2 * 4 + 0]);
        Col1 = InverseTable[uByte((byte) newTemp[1])];
        Col2 = InverseTable[uByte((byte) (newTemp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[2] >> 24))];
        Temp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[2 * 4 + 1]);
        Col1 = InverseTable[uByte((byte) newTemp[2])];
        Col2 = InverseTable[uByte((byte) (newTemp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[3] >> 24))];
        Temp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[2 * 4 + 2]);
        Col1 = InverseTable[uByte((byte) newTemp[3])];
        Col2 = InverseTable[uByte((byte) (newTemp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (newTemp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (newTemp[0] >> 24))];
        Temp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[2 * 4 + 3]);
        // Last inner round with key words 4..7, leaving the state in newTemp for the final round.
        Col1 = InverseTable[uByte((byte) Temp[0])];
        Col2 = InverseTable[uByte((byte) (Temp[3] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[2] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[1] >> 24))];
        newTemp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[1 * 4 + 0]);
        Col1 = InverseTable[uByte((byte) Temp[1])];
        Col2 = InverseTable[uByte((byte) (Temp[0] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[3] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[2] >> 24))];
        newTemp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[1 * 4 + 1]);
        Col1 = InverseTable[uByte((byte) Temp[2])];
        Col2 = InverseTable[uByte((byte) (Temp[1] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[0] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[3] >> 24))];
        newTemp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[1 * 4 + 2]);
        Col1 = InverseTable[uByte((byte) Temp[3])];
        Col2 = InverseTable[uByte((byte) (Temp[2] >> 8))];
        Col3 = InverseTable[uByte((byte) (Temp[1] >> 16))];
        Col4 = InverseTable[uByte((byte) (Temp[0] >> 24))];
        newTemp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[1 * 4 + 3]);
        // Final round uses LastInverseTable instead of InverseTable, plus key words 0..3, which
        // the key expansion left untransformed. Each lookup is a single byte, so the rotations by
        // 8, 16 and 24 only move it into byte 1, 2 or 3 of the word; for example, Col2 = 0x5A
        // becomes 0x5A00.
        Col1 = LastInverseTable[uByte((byte) newTemp[0])];
        Col2 = LastInverseTable[uByte((byte) (newTemp[3] >> 8))];
        Col3 = LastInverseTable[uByte((byte) (newTemp[2] >> 16))];
        Col4 = LastInverseTable[uByte((byte) (newTemp[1] >> 24))];
        Temp[0] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[0 * 4 + 0]);
        Col1 = LastInverseTable[uByte((byte) newTemp[1])];
        Col2 = LastInverseTable[uByte((byte) (newTemp[0] >> 8))];
        Col3 = LastInverseTable[uByte((byte) (newTemp[3] >> 16))];
        Col4 = LastInverseTable[uByte((byte) (newTemp[2] >> 24))];
        Temp[1] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[0 * 4 + 1]);
        Col1 = LastInverseTable[uByte((byte) newTemp[2])];
        Col2 = LastInverseTable[uByte((byte) (newTemp[1] >> 8))];
        Col3 = LastInverseTable[uByte((byte) (newTemp[0] >> 16))];
        Col4 = LastInverseTable[uByte((byte) (newTemp[3] >> 24))];
        Temp[2] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[0 * 4 + 2]);
        Col1 = LastInverseTable[uByte((byte) newTemp[3])];
        Col2 = LastInverseTable[uByte((byte) (newTemp[2] >> 8))];
        Col3 = LastInverseTable[uByte((byte) (newTemp[1] >> 16))];
        Col4 = LastInverseTable[uByte((byte) (newTemp[0] >> 24))];
        Temp[3] = (int) ((((Col2 & 0xffffff) << 8) | (Col2 >> 24)) ^ Col1 ^ (((Col3 & 0xffff) << 16) | (Col3 >> 16)) ^ (((Col4 & 0xff) << 24) | Col4 >> 8) ^ data.DExpandedKey128[0 * 4 + 3]);
        // Unpacks little-endian to match the input packing, so OutBuf[0] is the low byte of
        // Temp[0] and OutBuf[15] the high byte of Temp[3]. The mask after each shift discards the
        // sign fill.
        OutBuf[0] = (byte) (Temp[0] & (0xff));
        OutBuf[1] = (byte) ((Temp[0] >> 8) & (0xff));
        OutBuf[2] = (byte) ((Temp[0] >> 16) & (0xff));
        OutBuf[3] = (byte) ((Temp[0] >> 24) & (0xff));
        OutBuf[4] = (byte) (Temp[1] & (0xff));
        OutBuf[5] = (byte) ((Temp[1] >> 8) & (0xff));
        OutBuf[6] = (byte) ((Temp[1] >> 16) & (0xff));
        OutBuf[7] = (byte) ((Temp[1] >> 24) & (0xff));
        OutBuf[8] = (byte) (Temp[2] & (0xff));
        OutBuf[9] = (byte) ((Temp[2] >> 8) & (0xff));
        OutBuf[10] = (byte) ((Temp[2] >> 16) & (0xff));
        OutBuf[11] = (byte) ((Temp[2] >> 24) & (0xff));
        OutBuf[12] = (byte) (Temp[3] & (0xff));
        OutBuf[13] = (byte) ((Temp[3] >> 8) & (0xff));
        OutBuf[14] = (byte) ((Temp[3] >> 16) & (0xff));
        OutBuf[15] = (byte) ((Temp[3] >> 24) & (0xff));
    }


    /**
     * Ends the stream. mode 0 is the full close used by the close handler: it checks and strips
     * the padding, writes the last plaintext on, closes the next converter and resets this one
     * through rd.reset. mode 1 comes from enabling pass-through: the same padding step runs, but
     * afterwards only InPtr and OutBufFilled are cleared and the next converter is left open.
     */
    int _AES128DecodeConverterClose(TConverterRunData rd, int mode) {
        int i;
        TAES128CommonData data = (TAES128CommonData) (rd.data);
        int j;
        int rc = 0;
        byte ch;

        // In pass-through state the padding step is skipped, and a held block is neither checked
        // nor written; only the closing steps below run.
        if (rd.Passthrough != 0) {}
        else {
            // Bytes that never completed a 16-byte block mean the ciphertext length was not a
            // multiple of 16, which is reported as a padding error.
            if (data.InPtr != 0) {
                return ConverterError_Padding;
            }
            // No block was ever decrypted, so there is nothing to unpad; the function returns 0 at
            // once and the closing steps below are not reached.
            if (data.OutBufFilled == 0) {
                return 0;
            }
            // The last byte of the final block holds the padding length
            if (uByte(data.OutBuf[15]) > 16) {
                return ConverterError_Padding;
            }
            // Pad length n is taken from the last byte of the held block.
            ch = data.OutBuf[15];

            // Every one of the last n bytes, indices 15 down to 16 - n, must equal n; the bound of
            // 16 checked above keeps 16 - j from going below 0. For n = 4, OutBuf[12..15] must
            // each be 4.
            for (j = 1; j <= uByte(ch); j++)
                if (data.OutBuf[16 - j] != ch)
                    return ConverterError_Padding;
            // A pad of 16 fills the whole block, so nothing is written. Otherwise the first 16 - n
            // bytes go on, for example 12 bytes for n = 4. Without a next converter, rc stays 0.
            if (uByte(ch) < 16) {
                if (rd.next != null) {
                    rc = rd.next.write.ConverterWrite(rd.next, data.OutBuf, 16 - uByte(ch));
                }
                if (rc != 0)
                    return rc;
            }
        }
        // Full close: an error from closing the next converter is returned as is. Only if that
        // close succeeded is this converter reset, which also resets the next one.
        if (mode == 0) {
            if (rd.next != null) {
                rc = rd.next.close.ConverterClose(rd.next);
            }
            i = (rc != 0) ? rc : rd.reset.ConverterReset(rd);
        } else {
            // Pass-through switch-over: clears the input count and the held-block flag, so writes
            // after pass-through ends start on fresh block boundaries. The installed key schedule
            // stays.
            data.InPtr = 0;
            data.OutBufFilled = 0;
            i = 0;
        }
        return i;
    }

    /**
     * Constructor of AES128DecodeConverter.
     *
     * @param rd   Pointer to special converter run time data structure.
     * @param next Next converter in the chain.
     * @return Error code.
     */

    public int AES128DecodeConverterCreate(TConverterRunData rd, TConverterRunData next) {
        // Each handler is a new inner-class object bound to this instance. No key is installed
        // here, so AESSetKey has to be sent through rd.ctrl before encrypted data are written. The
        // method always returns 0.
        rd.init = new AES128DecodeConverterInit();
        rd.exit = new AES128DecodeConverterExit();
        rd.close = new AES128DecodeConverterClose();
        rd.write = new AES128DecodeConverterWrite();
        rd.ctrl = new AES128DecodeConverterCtrl();
        rd.reset = new AES128DecodeConverterReset();
        rd.next = next;
        rd.data = new TAES128CommonData();
        return 0;
    }

    /**
     * Flush converter.<BR>
     * The remaining bufferd data are flushed to the next converter.
     *
     * @param rd Pointer to converter run data.
     * @return Error code.
     */
    class AES128DecodeConverterClose implements ConvTypes.TConverterClose {
        /**
         * Delegates with mode 0, the variant that also closes the next converter and resets this
         * one.
         */
        public int ConverterClose(TConverterRunData rd) {
            return _AES128DecodeConverterClose(rd, 0);
        }
    }

    /**
     * Control converter.<BR>
     * Command 5001 sets the key given in <CODE>params</CODE>, 9100 activates
     * the pass through state, 9101 deactivates it.
     *
     * @param rd     Pointer to converter run data.
     * @param params Pointer to control parameters.
     * @param Cmd    Control command
     * @return Error code.
     */
    class AES128DecodeConverterCtrl implements ConvTypes.TConverterCtrl {
        /**
         * AESSetKey builds both key schedules from params and returns 0. Enabling pass-through
         * with non-null params first flushes through close mode 1, so the held block is checked,
         * unpadded and written; that result is returned, and the flag is set either way. With null
         * params the flag is set without any flush. Disabling only clears the flag.
         */
        public int ConverterCtrl(TConverterRunData rd, byte[] params, int Cmd) {
            int rc = 0;
            switch (Cmd) {
                case AESSetKey:
                    _AES128DecodeConverterInit(rd, (params));
                    break;
                case ConverterCmd_EnablePassthrough:
                    if (params != null) {
                        rc = _AES128DecodeConverterClose(rd, 1);
                    }
                    rd.Passthrough = 1;
                    break;
                case ConverterCmd_DisablePassthrough:
                    rd.Passthrough = 0;
                    break;
                default:
                    rc = ConverterError_InvalidCtrl;
                    break;
            }
            return rc;
        }
    }

    /**
     * Destructor of AES128DecodeConverter.
     *
     * @param rd Pointer to special converter run time data structure.
     * @return Error code.
     */
    class AES128DecodeConverterExit implements ConvTypes.TConverterExit {

        /**
         * Nothing to release; returns 0 and leaves rd as it is.
         */
        public int ConverterExit(TConverterRunData rd) {
            return 0;
        }
    }

    /**
     * Initialize converter.<BR>
     * Initialize converter parameters.
     *
     * @param rd Pointer to converter run data.
     * @return Error code.
     */
    class AES128DecodeConverterInit implements ConvTypes.TConverterInit {
        /**
         * Clears the input count and the held-block flag. The key schedules and the next converter
         * are left untouched, and no call goes down the chain.
         */
        public int ConverterInit(TConverterRunData rd) {
            TAES128CommonData data = (TAES128CommonData) (rd.data);
            data.InPtr = 0;
            data.OutBufFilled = 0;
            return 0;
        }
    }

    /**
     * Reset converter.<BR>
     * Skip any not processed data.
     *
     * @param rd Pointer to converter run data.
     * @return Error code.
     */
    class AES128DecodeConverterReset implements ConvTypes.TConverterReset {
        /**
         * Discards a partly filled input block and any held plaintext block but keeps the
         * installed key, then resets the next converter and returns its code. Without a next
         * converter it returns 0.
         */
        public int ConverterReset(TConverterRunData rd) {
            int rc;

            TAES128CommonData data = (TAES128CommonData) (rd.data);
            data.InPtr = 0;
            data.OutBufFilled = 0;
            if (rd.next != null) {
                rc = rd.next.reset.ConverterReset(rd.next);
            } else rc = 0;
            return rc;
        }
    }


    /**
     * Writes data to converter.<BR>
     * The input is decrypted in blocks of 16 bytes; each decrypted block is passed
     * to the next converter once the following block is complete. In pass through
     * state the data are passed directly to the next converter.
     *
     * @param rd   Pointer to converter run data.
     * @param buf  Pointer to source buffer.
     * @param size Size of source buffer.
     * @return Error code.
     */
    class AES128DecodeConverterWrite implements ConvTypes.TConverterWrite {
        /**
         * For example, one write of 32 bytes decrypts block 1 on the 16th byte; on the 32nd byte
         * it writes block 1 on and decrypts block 2, which stays held until close or more data. A
         * write of 10 bytes only fills InBuf[0..9] and sends nothing.
         */
        public int ConverterWrite(TConverterRunData rd, byte[] buf, int size) {

            int rc = 0;
            int ptr = 0;

            TAES128CommonData data = (TAES128CommonData) (rd.data);
            // Forwards buf unchanged; with no next converter the data are dropped and 0 is
            // returned.
            if (rd.Passthrough != 0) {
                if (rd.next != null) {
                    rc = rd.next.write.ConverterWrite(rd.next, buf, size);
                }
            } else {
                // Copies one byte at a time into InBuf, with InPtr counting how many of the 16
                // positions are filled.
                while (size != 0) {
                    data.InBuf[data.InPtr++] = buf[ptr++];
                    size--;
                    if (data.InPtr < 16) continue;
                    // The previously held block must go out before _DecryptAES128 overwrites
                    // OutBuf. On a write error the method returns at once, with the rest of buf
                    // left unconsumed.
                    if (data.OutBufFilled != 0) {

                        if (rd.next != null) {
                            rc = rd.next.write.ConverterWrite(rd.next, data.OutBuf, 16);
                        }
                        if (rc != 0)
                            return rc;
                    }

                    // Decrypts the complete block into OutBuf, marks it as held and starts a new
                    // input block at position 0.
                    _DecryptAES128(rd, data.InBuf, data.OutBuf);
                    data.OutBufFilled = 1;
                    data.InPtr = 0;
                }
            }
            return rc;
        }
    }
}
