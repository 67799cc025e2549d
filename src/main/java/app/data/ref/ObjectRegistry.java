/*
 * Collects UUID-to-object mappings that documents and word folders report through onResolved, then
 * serves them to reference loading through findNode. attach drives the collection: each document
 * visits the registry, then each folder applies its update to it. nodesById holds the documents
 * that reported items. A successful findNode removes that item's document, so getNodes afterwards
 * yields only documents none of whose items were looked up.
 */
package app.data.ref;

import app.backup.HasUuid;
import app.dict.loader.NativeDictionary;
import app.wordlist.WordFolder;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

public class ObjectRegistry implements RefSource, RefListener {

    private NativeDictionary owner;
    private HashMap<UUID, Slot> slotsById = new HashMap<>();
    private HashMap<UUID, Document> nodesById = new HashMap<>();

    public ObjectRegistry(NativeDictionary owner) {
        this.owner = owner;
    }

    @Override
    public NativeDictionary getDatabase() {
        return owner;
    }

    @Override
    public HasUuid findNode(UUID uuid) {
        Slot slot = slotsById.get(uuid);
        if (slot == null) {
            return null;
        }
        nodesById.remove(slot.node.getUuid());
        return slot.item;
    }

    @Override
    public void onResolved(Document node, HasUuid item) {
        UUID uuid = item.getUuid();
        // A later report with the same UUID replaces the earlier slot.
        slotsById.put(uuid, new Slot(node, item));
        nodesById.put(node.getUuid(), node);
    }

    public void attach(Iterable<Document> documents, Iterable<WordFolder> folders) {
        for (Document document : documents) {
            document.visit(this);
        }
        for (WordFolder folder : folders) {
            folder.applyUpdate(this);
        }
    }

    public Collection<Document> getNodes() {
        return nodesById.values();
    }

    private static class Slot {

        Document node;
        HasUuid item;

        public Slot(Document node, HasUuid item) {
            this.node = node;
            this.item = item;
        }
    }
}
