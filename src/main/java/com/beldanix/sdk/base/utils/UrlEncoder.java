/*
 * Percent-encodes text in the form style. Letters, digits and - _ . * stay as they are, and a
 * space becomes '+'. Every other character is turned into bytes in the chosen charset, and each
 * byte is written as %XX with uppercase hex. The static block fills the safe-character table and
 * sets the default charset to UTF-8.
 */
package com.beldanix.sdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class UrlEncoder {
	private static String defaultCharset = "";
	public UrlEncoder(){
		
	}
	
	private static boolean safeChars[] = new boolean[256];
	static {
		int c;
		for (c = 'a'; c <= 'z'; c++) {
			safeChars[c] = true;
		}
		for (c = 'A'; c <= 'Z'; c++) {
			safeChars[c] = true;
		}
		for (c = '0'; c <= '9'; c++) {
			safeChars[c] = true;
		}
		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
		if ((defaultCharset == null) || (defaultCharset.trim().length() == 0)) {
			defaultCharset = "UTF-8";
		}
	}

	public static String encode(String str) {
		return encode(str, defaultCharset);
	}
	
	/**
	 * For example, "a b" becomes "a+b" and "é" in UTF-8 becomes "%C3%A9"; if no character needed
	 * changing, the original string object is returned.
	 */
	public static String encode(String str, String strEncoding) {
		StringBuffer buf = new StringBuffer(str.length());
		OutputStreamWriter writer = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(10);

		// An unknown charset name falls back to the default one; if the writer can't be allocated,
		// the input comes back unencoded.
		try {
			writer = new OutputStreamWriter(buffer, strEncoding);
		} catch (UnsupportedEncodingException e) {
			try {
				writer = new OutputStreamWriter(buffer, defaultCharset);
			} catch (UnsupportedEncodingException uee) {
				writer = null;
			}
		} catch (java.lang.OutOfMemoryError oome) {
			return str;
		}

		boolean wroteUnencoded = false;
		boolean needToChange = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			// The c < 256 check keeps the lookup inside the 256-entry table; any char above that
			// is always encoded.
			if (c < 256 && safeChars[c]) {
				if(c == ' '){
					buf.append('+');
					needToChange = true;
				}else{
					buf.append(c);
				}
				wroteUnencoded = true;
			} else {
				boolean exception = false;
				// plain characters were appended since the last encoding, so start a fresh writer
				if (wroteUnencoded) {
					try {
						writer = new OutputStreamWriter(buffer, strEncoding);
						wroteUnencoded = false;
					} catch (java.lang.OutOfMemoryError oome) {
						return "";
					} catch (UnsupportedEncodingException e) {
						exception = true;
					}
				}
				if (!exception) {
					try {
						if (writer != null) {
							writer.write(c);
						}

						// A high surrogate followed by a low surrogate is written as one pair and
						// i skips the second, so the charset encodes the whole code point instead
						// of two separate halves.
						if (c >= 0xd800
								&& c <= 0xdbff
								&& (i + 1) < str.length()) {
							char d = str.charAt(i + 1);

							if (d >= 0xdc00
									&& d <= 0xdfff) {
								writer.write(d);
								i++;
							}
						}

						writer.flush();
					} catch (IOException e) {
						exception = true;
					}
				}
				if (!exception) {
					byte ba[] = buffer.toByteArray();

					for (int j = 0; j < ba.length; j++) {
						buf.append('%');
						// toDigit gives lowercase hex, which is shifted to uppercase: a byte of
						// 0xA9 gives 'a' then '9', appended as "A9".
						char ch = toDigit(ba[j] >> 4 & 0xf, 16);

						if (isAsciiLetter(ch)) {
							ch -= ('a' - 'A');
						}

						buf.append(ch);
						ch = toDigit(ba[j] & 0xf, 16);

						if (isAsciiLetter(ch)) {
							ch -= ('a' - 'A');
						}

						buf.append(ch);
					}

					needToChange = true;
				}
				// Resetting the buffer keeps one character's bytes from being emitted again with
				// the next character.
				buffer.reset();
			}
		}

		if (needToChange) {
			return buf.toString();
		} else {
			return str;
		}
	}

	private static char toDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0) || (radix < 2) || (radix > 36)) {
			return 0;
		}
		if (digit < 10) {
			return (char) (digit + '0');
		} else {
			return (char) ((digit - 10) + 'a');
		}
	}

	private static boolean isAsciiLetter(char ch) {
		if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))) {
			return true;
		}
		return false;
	}
}
