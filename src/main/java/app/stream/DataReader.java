package app.stream;

import widget.util.data.CountingInputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.UUID;

/**
 * Reads blocked streams. Each block's absolute end offset is pushed on blockEnds, and counter's
 * limit is set to the innermost open end.
 */
public class DataReader {
	
	protected final CountingInputStream counter;
    protected final DataInputStream data;
    protected final Stack<Long> blockEnds;
	
	public DataReader(byte[] expectedVersion, InputStream input) throws IOException {
        // A version that is not 4 bytes long is rejected before any byte is read.
        if (expectedVersion.length != 4)
            throw new MagicMismatchException(null, expectedVersion);
        this.counter = new CountingInputStream(input);
        this.data = new DataInputStream(counter);
        this.blockEnds = new Stack<Long>();
        this.readHeader(expectedVersion);
    }
	
	/**
     * Close current block and advance to the end of it
     * in case it was not consumed previously.
     */
    protected void endBlock() throws IOException {
        // Skip whatever the nested reader left unread, so the next read starts right after this
        // block.
        long toSkip = blockEnds.pop() - counter.getBytesRead();
        if (counter.skip(toSkip) != toSkip)
            throw new EOFException();
        // readHeader leaves its block open, so an enclosing end is still on the stack when a
        // nested block closes.
        counter.setLimit(blockEnds.peek());
    }
    
    protected void readHeader(byte[] expectedVersion) throws IOException {
        final int HEADER_VERSION = 0;

        if (beginBlock() != HEADER_VERSION)
            throw new VersionException();
        byte[] version = new byte[4];
        data.readFully(version);
        for (int i = 0; i < version.length; i++)
            if (version[i] != expectedVersion[i])
                throw new MagicMismatchException(version, expectedVersion);
    }
	
	/**
     * Read an array of objects from the stream.
     * @param reader The reader to use for each object.
     * @return The array of objects.
     */
    public <T> T[] readArray(ObjectReader<T> reader) throws IOException {
        // Each element costs at least its 4-byte block field, so 3 elements need at least 12 bytes
        // left in the block.
        int size = checkCount(readInt(), 4);
        T[] array = reader.newArray(size);
        for (int i = 0; i < size; i++) {
            beginBlock();
            array[i] = reader.read(this);
            endBlock();
        }
        return array;
    }
	
	/**
     * Read up to buffer.length bytes from the stream.
     *
     * @param buffer The buffer to read into.   
     * @return The number of bytes read.
     */
    public int readInto(byte[] buffer) throws IOException {
        // Like InputStream.read, this may fill less than the buffer or return -1 at end of stream.
        return data.read(buffer);
    }
	
	/**
     * Read an object from the stream.
     * @param reader The object reader.
     * @return The object read.
     */
    public <T> T readObject(ObjectReader<T> reader) throws IOException {
        beginBlock();
        T object = reader.read(this);
        endBlock();
        return object;
    }
	
	/**
     * Read a boolean from the stream.
     * @return The boolean.
     */
    public boolean readBoolean() throws IOException {
        return data.readBoolean();
    }
	
	/**
     * Read a single byte from the stream.
     * @return The byte.
     */
    public byte readByte() throws IOException {
        return data.readByte();
    }
	
	/**
     * Read a 32-bit integer from the stream.
     *
     * @return The integer.
     */
    public int readInt() throws IOException {
        return data.readInt();
    }
	
	/**
     * Read a sequence of 32-bit integers from the stream.
     *
     * @return The integer array.
     */
    public int[] readIntArray() throws IOException {
        int size = checkCount(data.readInt(), 4);
        int[] array = new int[size];
        for (int i = 0; i < size; i++)
            array[i] = data.readInt();
        return array;
    }
	
	public long readLong() throws IOException {
        return data.readLong();
    }
	
	/**
     * Read a string from the stream.
     *
     * @return The string.
     */
    public String readString() throws IOException {
        return data.readUTF();
    }
	
	/**
     * Read an array of strings from the stream.
     *
     * @return The array of strings
     */
    public String[] readStrings() throws IOException {
        // Each string costs at least its 2-byte length prefix.
        int size = checkCount(readInt(), 2);
        String[] strings = new String[size];
        for (int i = 0; i < size; i++)
            strings[i] = readString();
        return strings;
    }
	
	/**
     * Read an UUID from the stream.
     *
     * @return The UUID.
     */
    public UUID readUUID() throws IOException
    {
        final long most = readLong();
        final long least = readLong();
        return new UUID(most, least);
    }
	
	/**
     * Read an array of UUIDs from the stream.
     *
     * @return The UUIDs
     */
    public UUID[] readUUIDs() throws IOException
    {
        // Each UUID is exactly two longs, 16 bytes.
        int size = checkCount(readInt(), 16);
        UUID[] uuids = new UUID[size];
        for (int i = 0; i < size; i++)
            uuids[i] = readUUID();
        return uuids;
    }

    /**
     * Ensure an element count read from the stream fits in the rest of the current block.
     */
    private int checkCount(int size, int minElementBytes) throws IOException {
        // A corrupt count is rejected here before it can size an allocation.
        if (size < 0)
            throw new IOException("Negative element count: " + size);
        if (!blockEnds.isEmpty()
                && (long) size * minElementBytes > blockEnds.peek() - counter.getBytesRead())
            throw new EOFException();
        return size;
    }

    /**
     * Open the next block to read in the stream.
     */
    protected int beginBlock() throws IOException {
        // The base format stores a version int before the size.
        int version = data.readInt();
        int size = data.readInt();
        // The end is measured after the size field, matching DataWriter, whose stored size
        // excludes that field.
        blockEnds.push(counter.getBytesRead() + size);
        counter.setLimit(blockEnds.peek());
        return version;
    }
	
	/**
	 * These are non-static inner classes, so each instance holds a reference to its reader. The
	 * constructor arguments are not stored.
	 */
	public class MagicMismatchException extends IOException {

        public MagicMismatchException(byte[] actual, byte[] expected) {

        }
    }

    public class VersionException extends IOException {
    }
}
