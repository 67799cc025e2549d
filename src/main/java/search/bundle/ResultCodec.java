/*
 * Decodes a Document from a Bundle. The stream holds the document id, then pages, then layers,
 * then frames, and each reader consumes its fields in a fixed order. The static readers handle ids
 * and references. The instance readers resolve language codes and cached tags through the
 * dictionary passed to the constructor. RecordReader and ItemReader add what they read straight
 * into the document. fromBundle then binds the document to the user's card store and returns null
 * if that fails.
 */
package search.bundle;

import android.os.Bundle;

import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.ItemRef;
import app.data.ref.Layer;
import app.data.ref.NodeBinding;
import app.data.ref.Page;
import app.data.ref.PageRef;
import app.data.ref.RefException;
import app.data.ref.ResourceKey;
import app.data.ref.Text;
import app.data.ref.UuidRef;
import app.dict.index.LanguageEntry;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.stream.DataReader;
import app.stream.ObjectReader;
import app.stream.Writable;
import app.ui.model.Descriptor;
import app.ui.model.Titled;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

/**
 * Reads serialized result documents
 */
public class ResultCodec implements ObjectReader<Document> {

    /**
     * Reads one UUID as the document identifier.
     */
    public static final ObjectReader<UuidRef> idReader =
            new ObjectReader<UuidRef>() {
                @Override
                public UuidRef read(DataReader stream) throws IOException {
                    return new UuidRef(stream.readUUID());
                }

                @Override
                public UuidRef[] newArray(int size) {
                    return new UuidRef[size];
                }
            };

    public static final ObjectReader<BaseRef> refReader =
            new ObjectReader<BaseRef>() {
                @Override
                public BaseRef read(DataReader stream) throws IOException {

                    BaseRef ref;

                    // A type byte picks the form. Type 1 is a node binding of two to four UUIDs,
                    // and type 0 an item reference with position, titles, length and hash. Any
                    // other byte fails with IOException.
                    int type = stream.readByte();
                    if (type == 1) {

                        int flags = stream.readByte();

                        UUID folderId = stream.readUUID();
                        UUID entryId = stream.readUUID();

                        UUID layerId = null;
                        // Flag bit 1 marks a layer id and bit 2 a reference id. With flags 3 both
                        // follow in that order; with flags 0 both stay null.
                        if ((flags & 1) != 0) {
                            layerId = stream.readUUID();
                        }

                        UUID refId = null;
                        if ((flags & 2) != 0) {
                            refId = stream.readUUID();
                        }

                        ref = new NodeBinding(folderId, entryId, layerId, refId);

                    } else if (type == 0) {

                        long pos = stream.readLong();

                        String title = stream.readString();

                        String refTitle = null;

                        // A zero byte means no reference title was written, leaving it null.
                        if (stream.readByte() != 0) {
                            refTitle = stream.readString();
                        }

                        long len = stream.readLong();
                        int hash = stream.readInt();

                        ref = new ItemRef(pos, title, refTitle, len, hash);
                    } else {
                        throw new IOException();
                    }

                    return ref;
                }

                @Override
                public BaseRef[] newArray(int size) {
                    return new BaseRef[size];
                }
            };

    public final ObjectReader<Frame> itemReader =
            new ObjectReader<Frame>() {
                @Override
                public Frame read(DataReader stream) throws IOException {

                    // Fields come in fixed order: id, layers, meanings, document ids, tagReader
                    // items, strings, forms, kanjiReader items. Each array is appended to the
                    // frame list named below.
                    UUID frameId = stream.readUUID();

                    BaseRef[] layers = stream.readArray(refReader);

                    PageRef[] meanings = stream.readArray(entryReader);

                    UUID[] docIds = stream.readUUIDs();

                    Titled[] styles = stream.readArray(tagReader);

                    String[] tags = stream.readStrings();

                    BaseRef[] forms = stream.readArray(refReader);

                    ResourceKey[] pages = stream.readArray(kanjiReader);

                    Frame frame = new Frame(frameId);

                    Collections.addAll(frame.getLayers(), layers);
                    Collections.addAll(frame.getSegments(), meanings);
                    Collections.addAll(frame.getIds(), docIds);
                    Collections.addAll(frame.getLinks(), styles);
                    Collections.addAll(frame.getNames(), tags);
                    Collections.addAll(frame.getElements(), forms);
                    Collections.addAll(frame.getStyles(), pages);

                    return frame;
                }

                @Override
                public Frame[] newArray(int i) {
                    return new Frame[i];
                }
            };

    public final ObjectReader<PageRef> entryReader =
            new ObjectReader<PageRef>() {
                @Override
                public PageRef read(DataReader stream) throws IOException {

                    // The first boolean is kept as is, and the string is a language code resolved
                    // by the dictionary converter. The second boolean picks Full coverage when
                    // true and Part when false.
                    boolean localExpanded = stream.readBoolean();

                    LanguageEntry local = database.getConverter().getByCode(stream.readString());

                    boolean globalExpanded = stream.readBoolean();

                    Descriptor.Coverage coverage = globalExpanded ? Descriptor.Coverage.Full : Descriptor.Coverage.Part;

                    String meaning = stream.readString();

                    return new PageRef(localExpanded, local, coverage, meaning);
                }

                @Override
                public PageRef[] newArray(int i) {
                    return new PageRef[i];
                }
            };

    public final ObjectReader<ResourceKey> kanjiReader =
            new ObjectReader<ResourceKey>() {
                @Override
                public ResourceKey read(DataReader stream) throws IOException {

                    // A language code resolved by the converter, followed by a number kept as a
                    // string.
                    LanguageEntry funValue = database.getConverter().getByCode(stream.readString());

                    String num = stream.readString();

                    return new ResourceKey(funValue, num);
                }

                @Override
                public ResourceKey[] newArray(int i) {
                    return new ResourceKey[i];
                }
            };

    private final ObjectReader<Titled> tagReader = new ObjectReader<Titled>() {
        @Override
        public Titled read(DataReader stream) throws IOException {

            Titled tag;

            // Type 1 is literal text, type 0 is two ints looked up in the dictionary's lazy cache,
            // and any other byte fails with IOException.
            int type = stream.readByte();

            if (type == 1) {
                String writtenText = stream.readString();

                tag = new Text(writtenText);
            } else if (type == 0) {

                int fstId = stream.readInt();
                int sndId = stream.readInt();

                tag = database.getLazyCache().findIndex(fstId, sndId);
            } else {
                throw new IOException();
            }

            return tag;
        }

        @Override
        public Titled[] newArray(int size) {
            return new Titled[size];
        }
    };
    /**
     * Set by the constructor, after the reader fields are built. The readers only touch it inside
     * read, so it is set by the time they use it.
     */
    private NativeDictionary database;

    public ResultCodec(NativeDictionary database)
    {
        this.database = database;
    }

    /**
     * Returns null for a missing bundle or session, or when binding fails with RefException.
     * Missing bundle bytes or a failed read throw AssertionError instead.
     */
    public static Document fromBundle(DictionarySession session, Bundle bundle) {

        if (bundle == null) {
            return null;
        }

        if (session == null) {
            return null;
        }

        ResultCodec resultCodec = new ResultCodec(session.getDictionary());

        Document document = BundleCodec.readFromBundle(bundle, resultCodec);

        try {
            // Binding to the card store comes after decoding, so a document that reads fine can
            // still be discarded here.
            document.accept(session.getUserData().getCardStore());
        } catch (RefException e) {
            return null;
        }

        return document;
    }

    @Override
    public Document read(DataReader stream) throws IOException {

        // The order must match the writer: id, pages, layers, frames.
        Document document = new Document(stream.readObject(idReader));

        // The returned arrays are dropped; each reader adds its item to document as a side effect.
        stream.readArray(new RecordReader(document));
        stream.readArray(new ItemReader(document));

        Collections.addAll(document.getFrames(), stream.readArray(itemReader));

        return document;
    }

    @Override
    public Document[] newArray(int i) {
        return new Document[i];
    }

    /**
     * Reads one page (id, title, tags), and addNode registers it in the store before the fields
     * are filled.
     */
    public static final class RecordReader implements ObjectReader<Page> {

        Document store = null;

        public RecordReader(Document store) {
            this.store = store;
        }

        @Override
        public Page read(DataReader stream) throws IOException {

            UUID docId = stream.readUUID();

            String title = stream.readString();

            String[] tags = stream.readStrings();

            Page page = store.addNode(docId);

            page.setTitle(title);

            Collections.addAll(page.getTags(), tags);

            return page;
        }

        @Override
        public Page[] newArray(int dim) {
            return new Page[dim];
        }
    }

    /**
     * Raw reader type, so readArray yields Writable arrays. Each read adds a layer to the store.
     */
    public static final class ItemReader implements ObjectReader {

        Document store;

        public ItemReader(Document store) {
            this.store = store;
        }

        @Override
        public Writable read(DataReader stream) throws IOException {

            UUID layerId = stream.readUUID();

            // This boolean becomes the layer's visibility.
            boolean toggled = stream.readBoolean();

            String title = stream.readString();

            UUID[] docIds = stream.readUUIDs();

            String[] tags = stream.readStrings();

            Layer layer = store.addLayer(layerId);

            layer.setTitle(title);
            layer.setVisible(toggled);

            Collections.addAll(layer.getIds(), docIds);
            Collections.addAll(layer.getTags(), tags);

            return layer;
        }

        @Override
        public Writable[] newArray(int dim) {
            return new Writable[dim];
        }
    }
}
