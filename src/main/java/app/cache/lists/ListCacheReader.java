/*
 * Loads the list cache from its current binary layout into a ListData. parse reads the folders
 * first and then the selection, and it derives the key documents from the folders through
 * ListLoaders.collectParents instead of reading them. A kind byte tags each entry's reference: one
 * kind resolves a tag record from the dictionary store, and the other rebuilds a user-made
 * definition into a fresh Document. The readers that touch store are instance fields, since they
 * need the store passed to the constructor; they use it only when read runs, after construction.
 */
package app.cache.lists;

import android.content.Context;

import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.data.ref.ItemRef;
import app.data.ref.NodeBinding;
import app.data.ref.Page;
import app.dict.entry.Entry;
import app.dict.loader.NativeDictionary;
import app.model.ModelFactory;
import app.store.file.BinaryFileLoader;
import app.stream.DataReader;
import app.stream.ObjectReader;
import app.stream.Writable;
import app.wordlist.WordEntry;
import app.wordlist.WordFolder;
import app.wordlist.WordList;

import com.melnofen.akebimodel.swig.Bounds;

import java.io.IOException;
import java.util.ArrayList;

class ListCacheReader extends BinaryFileLoader<ListData> {
	private static final byte[] magic = new byte[] { 'L', 'I', 'S', 'T' };
	/**
	 * Decodes a definition as an array of senses. Each sense gets a ListGroupReader bound to the
	 * new Entry, so it is attached to its parent.
	 */
	private final static ObjectReader<Entry> rootReader = new ObjectReader<Entry>() {
		@Override
		public Entry read(DataReader reader) throws IOException {
			Entry entry = new Entry();
			for (Writable sense : reader.readArray(new ListGroupReader(entry)))
				entry.addSense((Entry.Sense) sense);
			return entry;
		}

		@Override
		public Entry[] newArray(int capacity) {
			return new Entry[capacity];
		}
	};
	/**
	 * Used by sourceReader for both kinds of reference, to look up tag records and to fill models.
	 */
	private NativeDictionary store;

	public ListCacheReader(Context owner, NativeDictionary store) {
		super(owner, "lists");
		this.store = store;
	}

	@Override
	protected byte[] getMagic() {
		return magic;
	}

	@Override
	protected ListData parse(DataReader reader) throws IOException {
		ArrayList<WordFolder> columns = new ArrayList<WordFolder>();
		for (WordFolder column : reader.readArray(columnReader))
			columns.add(column);
		
		WordList activeList = null;
		int
			column = reader.readInt();
		// The row value is read only when the column is in range, so the stream holds no row
		// otherwise. An out-of-range column or row leaves activeList null.
		if (column >= 0 && column < columns.size()) {
			WordFolder entry = columns.get(column);
			int
				row = reader.readInt();
			if (row >= 0 && row < entry.size())
				activeList = entry.get(row);
		}

		return new ListData(ListLoaders.collectParents(columns), columns, activeList);
	}

	/**
	 * This is an instance field rather than static, because its chain of readers leads to
	 * sourceReader, which needs store.
	 */
	private final ObjectReader<WordFolder> columnReader = new ObjectReader<WordFolder>() {
		@Override
		public WordFolder read(DataReader reader) throws IOException {
			WordFolder entry = new WordFolder(reader.readString());
			for (WordList row : reader.readArray(rowReader))
				entry.add(row);
			return entry;
		}

		@Override
		public WordFolder[] newArray(int capacity) {
			return new WordFolder[capacity];
		}
	};
	private final ObjectReader<WordList> rowReader = new ObjectReader<WordList>() {
		@Override
		public WordList read(DataReader reader) throws IOException {
			WordList list = new WordList(reader.readString());
			for (WordEntry cell : reader.readArray(cellReader))
				list.addEntry(cell);
			return list;
		}

		@Override
		public WordList[] newArray(int capacity) {
			return new WordList[capacity];
		}
	};
	private final ObjectReader<WordEntry> cellReader = new ObjectReader<WordEntry>() {
		@Override
		public WordEntry read(DataReader reader) throws IOException {
			BaseRef ref = reader.readObject(sourceReader);
			ListRecordState flags = reader.readObject(flagsReader);

			WordEntry cell = new WordEntry(ref);
			flags.applyTo(cell);
			return cell;
		}

		@Override
		public WordEntry[] newArray(int capacity) {
			return new WordEntry[capacity];
		}
	};
	private final ObjectReader<ListRecordState> flagsReader = new ObjectReader<ListRecordState>() {
		@Override
		public ListRecordState read(DataReader reader) throws IOException {
			ListRecordState entry = new ListRecordState();
			entry.visible = reader.readBoolean();
				entry.count = reader.readInt();
			entry.total = reader.readInt();
			entry.position = reader.readInt();
			entry.createdAt = reader.readLong();
			entry.updatedAt = reader.readLong();
			return entry;
		}

		@Override
		public ListRecordState[] newArray(int capacity) {
			return new ListRecordState[capacity];
		}
	};
	private final ObjectReader<BaseRef> sourceReader = new ObjectReader<BaseRef>() {
		// Builds a one-item Document: the item is titled with the word and a new layer with the
		// layer name, then the decoded Entry fills the model through store. The returned binding
		// wraps that item, with both other parts null.
		private NodeBinding readCreatedSource(DataReader reader, int index) throws IOException {
			final String
				layer = reader.readString(),
				word = reader.readString();
			Entry definition = reader.readObject(rootReader);

			Document container = new Document();
			Page item = container.newItem();
				item.setTitle(word);
			container.newLayer().setTitle(layer);

						definition.fillModel(store, container);

			return new NodeBinding(item, null, null);
		}
		// Reads a tag index and resolves it through the store's tag set; the ModelFactory result
		// becomes the reference.
		private ItemRef readDatabaseSource(DataReader reader, int index) throws IOException {
			int
				tagIndex = reader.readInt();

			Bounds result = store.getTagSet().getRecord(tagIndex);
			return ModelFactory.create(store, result);
		}

		@Override
		public BaseRef read(DataReader reader) throws IOException {
			// Every reference starts with a kind byte and an int index, both consumed before
			// dispatch so the helpers start at their own fields.
			byte
				kind = reader.readByte();
			int
				index = reader.readInt();

			// Kind 0 is a dictionary record and kind 1 a created definition. Any other byte throws
			// a RuntimeException and stops the whole load.
			switch (kind) {
			case 0x0:
				return readDatabaseSource(reader, index);
			case 0x1:
				return readCreatedSource(reader, index);
			default:
				throw new RuntimeException("a");
			}
		}
		@Override
		public BaseRef[] newArray(int capacity) {
			return new BaseRef[capacity];
		}
	};

	/**
	 * Static nested class holding the Entry that each decoded sense belongs to; rootReader makes a
	 * fresh instance for each Entry.
	 */
	private static final class ListGroupReader implements ObjectReader<Entry.Sense> {
		Entry entry;

		public ListGroupReader(Entry entry) {
			this.entry = entry;
		}

		@Override
		public Entry.Sense read(DataReader reader) throws IOException {
			// Each sense is a part-of-speech string followed by an array of tags.
			Entry.Sense sense = new Entry.Sense(entry);
			sense.setPartOfSpeech(reader.readString());
				for (Writable entry : reader.readArray(entryReader))
					sense.addTag((Entry.Tag) entry);

			return sense;
		}

		@Override
		public Entry.Sense[] newArray(int capacity) {
			return new Entry.Sense[capacity];
		}
	}
	private final static ObjectReader<Entry.Tag> entryReader = new ObjectReader<Entry.Tag>() {
		@Override
		public Entry.Tag read(DataReader reader) throws IOException {
			// A tag is a string then an int, read in that order.
			return new Entry.Tag(reader.readString(), reader.readInt());
		}

		@Override
		public Entry.Tag[] newArray(int capacity) {
			return new Entry.Tag[capacity];
		}
	};
}
