/*
 * Wraps a UUID as a writable Key, and a new instance with no argument gets a random UUID.
 */
package app.data.ref;

import app.stream.DataWriter;
import app.stream.Writable;
import app.ui.model.Key;
import java.util.UUID;

public class UuidRef implements Key, Writable {
    private UUID uuid;

    public UuidRef() {
        this(UUID.randomUUID());
    }

    public UuidRef(UUID id) {
        this.uuid = id;
    }

    @Override
    public void write(DataWriter writer) {
        writer.writeUUID(this.uuid);
    }

    public UUID getUuid() {
        return this.uuid;
    }

    @Override
    public boolean equals(Object second) {
        // Any UuidRef, including a subclass, with an equal UUID is equal; a null UUID held inside
        // throws NullPointerException here.
        return second instanceof UuidRef && this.uuid.equals(((UuidRef)second).uuid);
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }
}
