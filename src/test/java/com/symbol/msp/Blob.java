package com.symbol.msp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Builds the tag and value blobs that the native core hands MspService's setting parsers. */
public class Blob {
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public Blob b(int... bytes) {
		for (int b : bytes) {
			out.write(b);
		}
		return this;
	}

	/** A tag and its zero-terminated string. */
	public Blob s(int tag, String text) {
		out.write(tag);
		out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
		out.write(0);
		return this;
	}

	public Blob raw(byte[] bytes) {
		out.writeBytes(bytes);
		return this;
	}

	/** Ends the blob with 0xFF. */
	public byte[] end() {
		out.write(0xFF);
		return out.toByteArray();
	}

	public byte[] bytes() {
		return out.toByteArray();
	}
}
