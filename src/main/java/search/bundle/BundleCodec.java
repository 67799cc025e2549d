/*
 * Stores a Writable's serialized bytes in a Bundle under one fixed key and reads them back with a
 * given reader. Reading fails with an AssertionError when the key holds no bytes.
 */
package search.bundle;

import android.os.Bundle;

import app.stream.ObjectReader;
import app.stream.Writable;

public class BundleCodec {

    public static Bundle toBundle(Writable resultDocument) {
        Bundle bundle = new Bundle();

        byte[] data = Serializer.encode(resultDocument);

        bundle.putByteArray("bbsk", data);

        return bundle;
    }

    public static <T extends Writable> T readFromBundle(Bundle bundle, ObjectReader<T> objectReader) {
        byte[] data = bundle.getByteArray("bbsk");

        if (data == null) {
            throw new AssertionError("z");
        }

        return Serializer.decode(data, objectReader);
    }
}
