package app.stream;

import widget.util.data.GrowableByteArrayOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;
import java.util.Stack;
import java.util.UUID;

/**
 * Everything is buffered in memory so endBlock can seek back and patch sizes. The layout is MAGIC,
 * then one root block holding the 4-byte version and every later write; getBuffer closes that root
 * block.
 */
public class DataWriter {
	
	static final byte[] MAGIC = new byte[] { 'O', 'T', 'S', '1' };
	
	private GrowableByteArrayOutputStream buffer;
	private DataOutputStream out;
    
    private Stack<Integer> offsets;
	
	public DataWriter(byte[] expectedVersion) {
        // Readers compare exactly 4 version bytes, so any other length is rejected here.
        if (expectedVersion.length != 4)
            throw new RuntimeException();
		buffer = new GrowableByteArrayOutputStream(128);
		out = new DataOutputStream(buffer);
        offsets = new Stack<Integer>();
        writeBytes(MAGIC);
        // This root block stays open until getBuffer ends it.
        beginBlock();
        writeBytes(expectedVersion);
	}

    private boolean closed = false;

    private void checkOpen() {
        if (closed)
            throw new RuntimeException();
    }
	
	/**
     * Finish the latest block by writing its size at its start.
     */
    public void endBlock() {
        checkOpen();
        // An endBlock without a matching beginBlock throws EmptyStackException.
        int begin = offsets.pop();
        int end = buffer.getPosition();
        // The size excludes its own 4-byte field. For example, a block begun at 10 and ending at
        // 22 stores 8.
        int size = end - begin - 4;
        try {
            // Flush so every pending byte reaches the buffer before its position moves.
            out.flush();
            buffer.seek(begin);
            out.writeInt(size);
            out.flush();
            // Restore the end position so later writes append after the block instead of
            // overwriting it.
            buffer.seek(end);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	/**
     * Write a single byte to the output stream.
     *
     * @param n The byte to write.
     */
    public void writeByte(byte n) {
        checkOpen();
        try {
            out.write(n);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	/**
     * Write a 32-bit integer to the output stream.
     *
     * @param n The int to write.
     */
    public void writeInt(int n) {
        checkOpen();
        try {
            out.writeInt(n);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	public void writeLong(long n) {
        checkOpen();
        try {
            out.writeLong(n);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	public void writeObject(Writable object) {
        beginBlock();
        object.write(this);
        endBlock();
    }
	
	/**
     * Write a string to the output stream.
     *
     * @param s The string to write.
     */
    public void writeString(String s) {
        checkOpen();
        try {
            // writeUTF writes a 2-byte length and then modified UTF-8. Strings longer than 65535
            // encoded bytes throw, and the exception is wrapped below.
            out.writeUTF(s);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	/**
     * Write a sequence of objects to the output stream.
     *
     * @param items The items to write.
     */
    public void writeObjects(Collection<? extends Writable> items) {
        // The count comes first and each item gets its own block, which is the layout readArray
        // expects.
        writeInt(items.size());
        for (Writable item : items) {
            beginBlock();
            item.write(this);
            endBlock();
        }
    }
	
	/**
     * Write a UUID to the output stream.
     *
     * @param uuid The UUID to write.
     */
    public void writeUUID(UUID uuid) {
        // 16 bytes, most significant half first, matching readUUID.
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
    }
	
	/**
     * Write a boolean to the output stream.
     */
    public void writeBoolean(boolean b) {
        checkOpen();
        try {
            out.writeBoolean(b);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	/**
     * Write an array of bytes to the output stream.
     *
     * @param bytes The array.
     */
    public void writeBytes(byte[] bytes) {
        checkOpen();
        try {
            out.write(bytes);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	/**
     * Write a sequence of 32-bit integers to the output stream.
     *
     * @param data The int array.
     */
    public void writeIntArray(int[] data) {
        checkOpen();
        try {
            // Length prefix, then raw ints with no block, matching readIntArray.
            out.writeInt(data.length);
            for (int n : data)
                out.writeInt(n);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }
	
	/**
     * Write an array of objects to the output stream.
     *
     * @param items The items to write.
     */
	public <T extends Writable> void writeArray(T[] items) {
        writeInt(items.length);
        for (Writable item : items) {
            beginBlock();
            item.write(this);
            endBlock();
        }
    }
	
	/**
     * End all writes and output the buffered contents.
     * @return The buffered writes.
     */
    public GrowableByteArrayOutputStream getBuffer() {
        // The first call closes the root block and marks the writer closed, so later writes throw.
        // Repeated calls return the same buffer.
        if (!closed) {
            endBlock();
            closed = true;
        }
        return buffer;
    }
	
	/**
     * Write a sequence of strings to the output stream.
     *
     * @param strings The strings to write.
     */
    public void writeStrings(Collection<String> strings) {
        int size = strings.size();
        writeInt(size);
        // Random-access lists are indexed directly; other collections are iterated.
        if (strings instanceof RandomAccess && strings instanceof List) {
            List<String> list = (List<String>) strings;
            for (int i = 0; i < size; i++) {
                writeString(list.get(i));
            }
        }
        else {
            for (String s : strings)
                writeString(s);
        }
    }
	
	/**
     * Start writing an object.
     */
    public void beginBlock() {
        checkOpen();
        try {
            out.flush();
            offsets.push(buffer.getPosition());
            // Placeholder that endBlock overwrites with the real size.
            out.writeInt(0);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }

	/**
     * Write a sequence of UUIDs to the output stream.
     *
     * @param uuids The UUIDs to write.
     */
    public void writeUUIDs(Collection<UUID> uuids) {
        final int size = uuids.size();
        writeInt(size);
        if (uuids instanceof RandomAccess && uuids instanceof List) {
            List<UUID> list = (List<UUID>) uuids;
            for (int i = 0; i < size; i++) {
                writeUUID(list.get(i));
            }
        }
        else {
            for (UUID uuid : uuids)
                writeUUID(uuid);
        }
    }
}
