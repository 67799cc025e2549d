/*
 * Callback that reads one T and allocates T arrays for DataReader.
 */
package app.stream;

import java.io.IOException;

public interface ObjectReader<T> {
    T read(DataReader reader) throws IOException;

    T[] newArray(int size);
}
