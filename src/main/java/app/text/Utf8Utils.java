/*
 * Static text helpers that work on chars and bytes directly. They include a hand-written UTF-8
 * encoder (writeUtf8, wrapped by encodeUtf8 and toUtf8Bytes) and decoder (decodeUtf8), Latin-1
 * conversions that map each byte to one char and back, a single-character split, and case changes
 * limited to ASCII letters. The methods share no state.
 */
package app.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class Utf8Utils {
	public static String latin1ToString(byte input[]) {
		return new String(bytesToChars(input));
	}
	
	public static char []bytesToChars(byte input[]) {
		char ret[] = new char[input.length];
		for (int i = 0; i != ret.length; i++) {
			// Masking with 0xff undoes sign extension. Byte 0xE9 is -23 in Java, and -23 & 0xff
			// gives 233, the char é.
			ret[i] = (char)(input[i] & 0xff);
		}
		return ret;
	}
	
	public static byte[] toUtf8Bytes(String input) {
		return encodeUtf8(input.toCharArray());	
	}

	public static byte[] encodeUtf8(char input[]) {
		ByteArrayOutputStream st = new ByteArrayOutputStream();
		try {
			writeUtf8(input, st);
		} catch (IOException err) {
			// Writing to a ByteArrayOutputStream does not throw IOException. The
			// IllegalStateException that writeUtf8 throws for broken surrogates passes through
			// this catch untouched.
			throw new IllegalStateException("cannot encode string to byte array!");
		}
		return st.toByteArray();
	}

	public static String decodeUtf8(byte[] bytes) {
		// The first pass only counts the chars the result needs, so the array can be sized exactly
		// before the second pass fills it.
		int extra = 0;
		
		for (int i = 0; i < bytes.length;) {
			extra++;
			
			// The tests must run in this order because the masks overlap: an F0 lead byte also
			// passes the 0xe0, 0xd0 and 0xc0 tests. A four-byte sequence decodes to a surrogate
			// pair, which needs one extra char.
			if ((bytes[i] & 0xf0) == 0xf0) {
				extra++;
				i += 4;
			}
			else if ((bytes[i] & 0xe0) == 0xe0) {
				i += 3;
			}
			else if ((bytes[i] & 0xd0) == 0xd0) {
				i += 2;
			}
			else if ((bytes[i] & 0xc0) == 0xc0) {
				i += 2;
			}
			else {
				i += 1;
			}
		}

		final char[] chars = new char[extra];
		int i = 0;

		int index = 0;
		// The second pass decodes each sequence at i. A lead byte whose sequence runs past the end
		// of the array makes the reads throw ArrayIndexOutOfBoundsException.
		while (i < bytes.length) {
			char ch = 0;
			int codePoint = 0;

			if ((bytes[i] & 0xf0) == 0xf0) {
				/* 4 bytes, surrogate pair */
				codePoint |= (bytes[i++] & 0x07) << 18;
				codePoint |= (bytes[i++] & 0x3f) << 12;
				codePoint |= (bytes[i++] & 0x3f) << 6;
				codePoint |= bytes[i++] & 0x3f;
				// Subtracting 0x10000 leaves 20 bits to split. For example, F0 9F 98 80 gives
				// 0x1F600, which becomes 0xF600; its top ten bits, 0x3D, make 0xD83D and its low
				// ten bits, 0x200, make 0xDE00.
				codePoint -= 0x0010000;
				ch = (char) (0xd800 | ((codePoint >> 10) & 0xffff));
				// The high surrogate is stored here and the low one by the shared store after the
				// branches, so this case fills two slots.
				chars[index++] = ch;
				ch = (char) (0xdc00 | (codePoint & 0x3ff));
			}
			else if ((bytes[i] & 0xe0) == 0xe0) {
				/* 3 bytes, 16 bits */
				codePoint |= (bytes[i++] & 0x0f) << 12;
				codePoint |= (bytes[i++] & 0x3f) << 6;
				codePoint |= bytes[i++] & 0x3f;
				ch = (char) codePoint;
			}
			else if ((bytes[i] & 0xd0) == 0xd0) {
				/* 2 bytes, 11 bits */
				codePoint |= (bytes[i++] & 0x1f) << 6;
				codePoint |= bytes[i++] & 0x3f;
 				ch = (char) codePoint;
			}
			else if ((bytes[i] & 0xc0) == 0xc0) {
				/* 2 bytes, 11 bits */
				codePoint |= (bytes[i++] & 0x1f) << 6;
				codePoint |= bytes[i++] & 0x3f;
				ch = (char) codePoint;
			}
			else {
				/* 1 byte */
				ch = (char) (bytes[i++] & 0xff);
			}

			chars[index++] = ch;
		}

		return new String(chars);
	}

	/**
	 * Writes each UTF-16 char, or surrogate pair, as one to four UTF-8 bytes straight to the
	 * stream. If a bad surrogate throws partway, the bytes already written stay in the stream.
	 */
	public static void writeUtf8(char input[], OutputStream outStream) throws IOException {
		for (int i = 0; i < input.length; i++) {
			char ch = input[i];

			if (ch < 0x80) {
				outStream.write(ch); // Ascii range.
			}
			else if (ch < 0x800) {
				/**
				 * 1100|0000 110|xxxx - byte a 10|xxxxxx - byte b
				 * 
				 * a = 0xc0 | high bits b = 0x80 | low six bits
				 */
				outStream.write((ch >> 6) | 0xc0);
				// For é, 0xE9, the previous write gave 3 | 0xC0 = 0xC3, and this one gives 0x29 |
				// 0x80 = 0xA9.
				outStream.write((ch & 0x3f) | 0x80);
			}
			else if (ch >= 0xd800 && ch <= 0xdfff) {
				if (i + 1 >= input.length) {
					throw new IllegalStateException("invalid UTF-16 codepoint");
				}
				char next = input[++i];

				// Surrogates.
				if (ch <= 0xdbff) {
					// Takes ten bits from each half. D83D and DE00 give 0x3D << 10 | 0x200 =
					// 0xF600, and adding 0x10000 gives 0x1F600, which is written as F0 9F 98 80.
					int codePoint = ((ch & 0x03ff) << 10) | (next & 0x03ff);
					// add offset.
					codePoint += 0x00010000;

					/**
					 * 4 bytes:
					 * 
					 * 1111|0xxx - byte a 10|xxxxxx - byte b 10|xxxxxx - byte c 10|xxxxxx -
					 * byte d
					 * 
					 * a = 0xf0 | bits 18-20 b = 0x80 | high 6 bits from low 16 bits c = 0x80 |
					 * middle 6 bits from low 16 bits d = 0x80 | low 6 bits from low 16 bits
					 */
					outStream.write((codePoint >> 18) | 0xf0);
					outStream.write(((codePoint >> 12) & 0x3f) | 0x80);
					outStream.write(((codePoint >> 6) & 0x3f) | 0x80);
					outStream.write((codePoint & 0x3f) | 0x80);
				}
				else {
					throw new IllegalStateException("invalid UTF-16 codepoint");
				}
			}
			else {
				/**
				 * 1110|xxxx - byte a 10|xxxxxx - byte b 10|xxxxxx - byte c
				 * 
				 * a = 0xe0 | high bits b = 0x80 | middle six bits c = 0x80 | low six bits
				 */
				outStream.write((ch >> 12) | 0xe0);
				outStream.write(((ch >> 6) & 0x3f) | 0x80);
				outStream.write((ch & 0x3f) | 0x80);
			}
		}
	}

	/**
	 * Splits at every delimiter and keeps empty pieces. For example, "a,,b" gives a, an empty
	 * string and b, and "a," ends with an empty string. Input with no delimiter, including the
	 * empty string, gives a one-element array.
	 */
	public static String[] split(String input, char delimiter) {
		Vector<String> v = new Vector<String>();
		boolean moreTokens = true;
		while (moreTokens) {
			int tokenLocation = input.indexOf(delimiter);
			if (tokenLocation >= 0) {
				String subString = input.substring(0, tokenLocation);
				v.addElement(subString);
				input = input.substring(tokenLocation + 1);
			}
			else {
				moreTokens = false;
				v.addElement(input);
			}
		}
		String[] res = new String[v.size()];
		for (int i = 0; i != res.length; i++) {
			res[i] = v.elementAt(i);
		}
		return res;
	}
	
	public static String asciiLowerCase(String string) {
		char[] chars = string.toCharArray();
		boolean changed = false;
		
		for (int i = 0; i != chars.length; i++) {
			int ch = (int)chars[i];
			
			if ('A' <= ch && 'Z' >= ch) {
				ch -= 'A';
				ch += 'a';
				chars[i] = (char)ch;
				
				changed = true;
			}
		}
		
		return changed ? new String(chars) : string;
	}
	
	public static String asciiUpperCase(String string) {
		char []chars = string.toCharArray();
		boolean changed = false;
		for (int i = 0; i != chars.length; i++) {
			int ch = (int)chars[i];
			
			if ('a' <= ch && 'z' >= ch) {
				ch -= 'a';
				ch += 'A';
				chars[i] = (char)ch;
				changed = true;
			}
		}
		
		return changed ? new String(chars) : string;
	}
	
	/**
	 * Keeps only the low eight bits of each char, so chars up to 0xFF round-trip through
	 * latin1ToString, while € (0x20AC) becomes byte 0xAC.
	 */
	public static byte []toLatin1Bytes(String string) {
		byte []buf = new byte[string.length()];
		for (int i = 0; i != buf.length; i++) {
			buf[i] = (byte)string.charAt(i);
		}
		return buf;
	}
}
