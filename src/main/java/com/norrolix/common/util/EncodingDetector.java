package com.norrolix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the encoding of a text file from its first bytes: a UTF-16 byte order mark, otherwise
 * UTF-8 when the bytes decode as UTF-8, otherwise GB18030 (the usual encoding of Chinese logs and
 * scripts that are not UTF-8).
 */
public class EncodingDetector {

	/**
	 * Returns an index into {@link Encoding#javaname}, judged from at most maxBytesToRead bytes.
	 */
	public int detectEncoding(File file, int maxBytesToRead) throws IOException {
		byte[] bytes;
		try (InputStream in = new FileInputStream(file)) {
			bytes = in.readNBytes(maxBytesToRead);
		}
		if (bytes.length >= 2 && ((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE
				|| (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF)) {
			return Encoding.UTF16;
		}
		return isUtf8(bytes) ? Encoding.UTF8 : Encoding.GB18030;
	}

	/** True when the bytes are valid UTF-8, allowing a sequence cut off by the read limit. */
	private static boolean isUtf8(byte[] bytes) {
		int end = bytes.length;
		// step back over a multi-byte sequence that the read limit may have cut
		int back = 0;
		while (back < 3 && end - back > 0 && (bytes[end - back - 1] & 0xC0) == 0x80) {
			back++;
		}
		if (end - back > 0 && (bytes[end - back - 1] & 0xC0) == 0xC0) {
			end = end - back - 1;
		}
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes, 0, end));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
