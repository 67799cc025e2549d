/*
 * Frames encoded objects with a fixed four-byte magic prefix. encode writes the prefix and object
 * through DataWriter. decode gives the prefix and the bytes to ValidatingReader and turns any
 * IOException into an AssertionError.
 */
package search.bundle;

import app.stream.DataWriter;
import app.stream.ObjectReader;
import app.stream.ValidatingReader;
import app.stream.Writable;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Encodes objects into a byte array with a magic header and decodes them back
 */
public final class Serializer {

    private static final byte[] magic = new byte[]{(byte)'B', (byte)'A', (byte)'I', (byte)'M'};

    public static <T extends Writable> T decode(byte[] data, ObjectReader<T> reader) {

        ByteArrayInputStream stream = new ByteArrayInputStream(data);

        try {
            return new ValidatingReader(magic, stream).readObject(reader);
        } catch (IOException e) {
            // AssertionError is an Error, so callers that catch Exception will not catch a failed
            // decode.
            throw new AssertionError(e);
        }
    }

    public static <T extends Writable> byte[] encode(T object) {
        DataWriter dv = new DataWriter(magic);

        dv.writeObject(object);

        return dv.getBuffer().toByteArray();
    }
}
