/*
 * Subclasses supply the block version (getMagic), the parse step and, optionally, the file header
 * via getFile; recognizes matches the header, then load picks the reader for that layout and hands
 * it to parse.
 */
package app.store.file;

import android.content.Context;

import app.stream.DataReader;
import app.stream.ValidatingReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Binary file in blocks. The first 4 bytes tell the layout: the current one (written by
 * DataWriter, read by ValidatingReader) or LEGACY_HEADER, whose blocks carry a version before
 * their size (read by DataReader). getMagic is the 4-byte version inside the first block.
 */
public abstract class BinaryFileLoader<T> extends FallbackLoader<T> {
	protected static final byte[] LEGACY_HEADER = new byte[] { 'O', 'T', 'S', '0' };
	private static final byte[] CURRENT_HEADER = new byte[] { 'O', 'T', 'S', '1' };

	protected BinaryFileLoader(Context owner, String fileName) {
		super(owner, fileName);
	}

	/**
	 * The leading bytes of the files this loader reads.
	 */
	protected byte[] getFile() {
		// Subclasses reading legacy files override this to return LEGACY_HEADER; load checks the
		// same value to choose the reader.
		return CURRENT_HEADER;
	}

	protected abstract byte[] getMagic();

	protected abstract T parse(DataReader reader) throws IOException;

	@Override
	protected boolean recognizes() throws IOException {
		if (!getPath().exists())
			return false;
		byte[] header = new byte[4];
		InputStream in = new FileInputStream(getPath());
		try {
			// A file shorter than 4 bytes gives a short read and counts as not recognised rather
			// than as an error.
			return in.read(header) == header.length && Arrays.equals(header, getFile());
		} finally {
			in.close();
		}
	}

	@Override
	protected T load() throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(getPath()));
		try {
			DataReader reader;
			if (Arrays.equals(getFile(), LEGACY_HEADER)) {
				// The legacy reader does not read the file header itself.
				in.skip(LEGACY_HEADER.length);
				reader = new DataReader(getMagic(), in);
			} else {
				// The current layout's reader gets the stream still at its start, header included.
				reader = new ValidatingReader(getMagic(), in);
			}
			return parse(reader);
		} finally {
			in.close();
		}
	}
}
