/*
 * Callback through which an object writes itself into a DataWriter.
 */
package app.stream;

public interface Writable {
    void write(DataWriter writer);
}
