/*
 * An in-memory output stream that writes at a movable position. seek moves the position anywhere
 * within the bytes written so far; writes there overwrite, and writes past count extend it,
 * growing the buffer as needed. getBuffer returns the live array, valid up to getCount, while
 * toByteArray copies just that part.
 */
package widget.util.data;

import java.io.IOException;
import java.io.OutputStream;

public class GrowableByteArrayOutputStream extends OutputStream {

    private byte[] buffer;
    private int count = 0, position;

    public GrowableByteArrayOutputStream(int initialSize) {
        // At least one byte, so the doubling in write(int) never stays at zero.
        buffer = new byte[Math.max(1, initialSize)];
    }

    public void seek(int position) throws IOException {
        this.position = position;
        if (this.position > count || this.position < 0) {
            throw new IOException();
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void close() {
    }

    public byte[] toByteArray() {
        byte[] b = new byte[count];
        System.arraycopy(buffer, 0, b, 0, count);
        return b;
    }

    @Override
    public void flush() {
    }

    @Override
    public void write(int oneByte) {
        if (position == count) {
            count++;
            if (count > buffer.length) {
                byte[] newbuf = new byte[2 * buffer.length];
                System.arraycopy(buffer, 0, newbuf, 0, buffer.length);
                buffer = newbuf;
            }
        }
        buffer[position++] = (byte) oneByte;
    }

    @Override
    public void write(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int len) {
        if (len <= 0) {
            return;
        }

        int destIndex = position;
        // A range that runs past the source array is dropped without writing or throwing.
        if (offset + len > buffer.length) {
            return;
        }

        int endIndex = offset + len;
        for (int srcIndex = offset; srcIndex < endIndex; srcIndex++) {
            if (destIndex >= this.buffer.length) {
                // Grows to double the size or to exactly fit the bytes still to copy, whichever is
                // larger: a full 16-byte buffer with 40 bytes pending becomes 56 bytes.
                byte[] newbuffer = new byte[Math.max(2 * this.buffer.length, this.buffer.length + len - (srcIndex - offset))];
                System.arraycopy(this.buffer, 0, newbuffer, 0, this.buffer.length);
                this.buffer = newbuffer;
            }
            this.buffer[destIndex] = buffer[srcIndex];
            destIndex++;
        }

        position = destIndex;
        if (position > count) {
            count = position;
        }
    }
}
