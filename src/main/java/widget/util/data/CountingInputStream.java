/*
 * Wraps another stream and counts the bytes it actually delivers or skips. It can also cap reads
 * at a limit set with setLimit. Once the count reaches the limit, any further read throws
 * EOFException instead of returning -1. A negative limit, the default, means no cap. Mark and
 * reset are not supported.
 */
package widget.util.data;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

    private long bytesRead = 0;
    private long limit = -1;
    private InputStream source;

    public CountingInputStream(InputStream source) {
        this.source = source;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public void mark(int readlimit) {
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        if (limit >= 0 && bytesRead >= limit) {
            throw new EOFException();
        }
        int value = source.read();
        if (value >= 0) {
            bytesRead++;
        }
        return value;
    }

    @Override
    public int read(byte[] b) throws IOException {
        final int buflimit;
        // Shrinks the request to what is left under the limit: with a limit of 100, 90 bytes
        // already read and a 64-byte array, only 10 bytes are requested. bytesRead grows only by
        // the count the source actually returned.
        if (limit >= 0 && bytesRead + b.length >= limit) {
            buflimit = (int) (limit - bytesRead);
            if (buflimit <= 0) {
                throw new EOFException();
            }
        } else {
            buflimit = b.length;
        }
        int count = source.read(b, 0, buflimit);
        if (count > 0) {
            bytesRead += count;
        }
        return count;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        final int buflimit;
        if (limit >= 0 && bytesRead + len >= limit) {
            buflimit = (int) (limit - bytesRead);
            if (buflimit <= 0) {
                throw new EOFException();
            }
        } else {
            buflimit = len;
        }
        int count = source.read(b, off, buflimit);
        if (count > 0) {
            bytesRead += count;
        }
        return count;
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes count toward bytesRead, but skip is not capped by the limit.
        long skipCount = source.skip(byteCount);
        bytesRead += skipCount;
        return skipCount;
    }
}
