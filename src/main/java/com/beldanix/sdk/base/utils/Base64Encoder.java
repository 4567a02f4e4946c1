/*
 * Encodes bytes as standard Base64 text with '=' padding, using an alphabet table that the static
 * block fills once when the class loads; the static block also fills a reverse table from
 * character code to 6-bit value.
 */
package com.beldanix.sdk.base.utils;

public final class Base64Encoder {
    private static final byte[] decodeTable;

    private static final char[] encodeTable;

    /**
     * Each full group of three bytes becomes four characters, and a trailing group of one or two
     * bytes becomes four characters padded with '='; null returns null and an empty array returns
     * "". For example, the bytes of "Man" (77, 97, 110) give "TWFu", "Ma" gives "TWE=" and "M"
     * gives "TQ==".
     */
    public static String encode(byte decoded[])
    {
        if(decoded == null)
            return null;
        int bits = decoded.length * 8;
        if(bits == 0)
            return "";
        int left = bits % 24;
        bits /= 24;
        char encoded[] = new char[bits * 4 + (left == 0 ? 0 : 4)];
        int decodedIndex = 0;
        int encodeIndex = 0;
        for(int idx = 0; idx < bits; idx++)
        {
            byte b1 = decoded[decodedIndex++];
            byte b2 = decoded[decodedIndex++];
            byte b3 = decoded[decodedIndex++];
            byte b4 = (byte)(b2 & 15);
            byte b5 = (byte)(b1 & 3);
            // Java's >> keeps the sign, so for a negative byte the XOR clears the copied sign
            // bits: for 0xFF, (b1 >> 2) is -1, and XOR 0xc0 leaves 63 after the byte cast, which
            // is a valid table index.
            byte b6 = (b1 & 128) != 0 ? (byte)((b1 >> 2) ^ 0xc0) : (byte)(b1 >> 2);
            byte b7 = (b2 & 128) != 0 ? (byte)((b2 >> 4) ^ 0xf0) : (byte)(b2 >> 4);
            byte b8 = (b3 & 128) != 0 ? (byte)((b3 >> 6) ^ 0xfc) : (byte)(b3 >> 6);
            encoded[encodeIndex++] = encodeTable[b6];
            // The second character joins the low 2 bits of the first byte with the high 4 bits of
            // the second; for "Man", (1 << 4) | 6 = 22, which is 'W'.
            encoded[encodeIndex++] = encodeTable[b7 | b5 << 4];
            encoded[encodeIndex++] = encodeTable[b8 | b4 << 2];
            encoded[encodeIndex++] = encodeTable[b3 & 63];
        }

        if(left == 8)
        {
            byte b1 = decoded[decodedIndex];
            byte b2 = (byte)(b1 & 3);
            byte b3 = (b1 & 128) != 0 ? (byte)((b1 >> 2) ^ 0xc0) : (byte)(b1 >> 2);
            encoded[encodeIndex++] = encodeTable[b3];
            encoded[encodeIndex++] = encodeTable[b2 << 4];
            encoded[encodeIndex++] = '=';
            encoded[encodeIndex++] = '=';
        } else
        if(left == 16)
        {
            byte b1 = decoded[decodedIndex];
            byte b2 = decoded[decodedIndex + 1];
            byte b3 = (byte)(b2 & 15);
            byte b4 = (byte)(b1 & 3);
            byte b5 = (b1 & 128) != 0 ? (byte)((b1 >> 2) ^ 0xc0) : (byte)(b1 >> 2);
            byte b6 = (b2 & 128) != 0 ? (byte)((b2 >> 4) ^ 0xf0) : (byte)(b2 >> 4);
            encoded[encodeIndex++] = encodeTable[b5];
            encoded[encodeIndex++] = encodeTable[b6 | b4 << 4];
            encoded[encodeIndex++] = encodeTable[b3 << 2];
            encoded[encodeIndex++] = '=';
        }
        return new String(encoded);
    }

    static
    {
        decodeTable = new byte[128];
        encodeTable = new char[64];
        for(int j = 0; j < 128; j++)
            decodeTable[j] = -1;

        for(int j = 90; j >= 65; j--)
            decodeTable[j] = (byte)(j - 65);

        for(int j = 122; j >= 97; j--)
            decodeTable[j] = (byte)(26 + (j - 97));

        for(int j = 57; j >= 48; j--)
            decodeTable[j] = (byte)(52 + (j - 48));

        decodeTable[43] = 62;
        decodeTable[47] = 63;
        for(int j = 0; j <= 25; j++)
            encodeTable[j] = (char)(65 + j);

        int l = 0;
        for(int j = 26; j <= 51; j++)
            encodeTable[j] = (char)(97 + l++);

        l = 0;
        for(int j = 52; j <= 61; j++)
            encodeTable[j] = (char)(48 + l++);

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }
}
