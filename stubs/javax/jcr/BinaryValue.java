package javax.jcr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public class BinaryValue extends BaseValue {
	private final byte[] bytes;

	/** Reads the stream to its end, so that the value can be read again and again. */
	public BinaryValue(InputStream stream) {
		super(2, null);
		try {
			bytes = stream.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getString() {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public InputStream getStream() {
		return new ByteArrayInputStream(bytes);
	}

	public String toString() {
		return "binary, " + bytes.length + " bytes";
	}
}
