/*
 * Reads the stream layout that DataWriter produces: four magic bytes, then a header block holding
 * the version bytes, with every block prefixed by its size only.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;

public class ValidatingReader extends DataReader {
    public ValidatingReader(byte[] expectedVersion, InputStream stream) throws IOException {
        super(expectedVersion, stream);
    }

    @Override
    protected void readHeader(byte[] expectedVersion) throws IOException {
        // Runs from DataReader's constructor, after counter, data and blockEnds are set; the magic
        // must equal DataWriter.MAGIC byte for byte.
        byte[] magic = new byte[4];
        data.readFully(magic);
        for (int i = 0; i < magic.length; i++)
            if (magic[i] != DataWriter.MAGIC[i])
                throw new MagicMismatchException(magic, DataWriter.MAGIC);

        final int HEADER_VERSION = 0;

        // beginBlock here returns 0, so this only opens the header block and never throws.
        if (beginBlock() != HEADER_VERSION)
            throw new VersionException();
        byte[] version = new byte[4];
        data.readFully(version);
        for (int i = 0; i < version.length; i++)
            if (version[i] != expectedVersion[i])
                throw new MagicMismatchException(version, expectedVersion);
    }

    /**
     * Blocks in this format carry only their size, so the version is always 0.
     */
    @Override
    protected int beginBlock() throws IOException {
        int size = data.readInt();
        blockEnds.push(counter.getBytesRead() + size);
        counter.setLimit(blockEnds.peek());
        return 0;
    }
}
