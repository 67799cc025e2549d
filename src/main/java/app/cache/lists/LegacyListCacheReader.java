/*
 * Loads the list cache from its older binary layout into a ListData. parse reads three things in
 * order: the selected column and row, an array of key documents decoded by a ResultCodec, and the
 * folders. Each folder holds named lists, each list holds entries, and each entry is a reference
 * followed by its stored state. The static readers nest in that order, from columnReader to
 * rowReader to cellReader, with flagsReader feeding cellReader.
 */
package app.cache.lists;

import android.content.Context;

import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.dict.loader.NativeDictionary;
import app.store.file.BinaryFileLoader;
import app.stream.DataReader;
import app.stream.ObjectReader;
import app.stream.Writable;
import app.wordlist.WordEntry;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import search.bundle.ResultCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

class LegacyListCacheReader extends BinaryFileLoader<ListData> {
	/**
	 * The four bytes spell LIST, the same marker ListCacheReader checks; unlike that class, this
	 * one overrides getFile.
	 */
	private static final byte[] magic = new byte[] { 'L', 'I', 'S', 'T' };
	private final ResultCodec keyMapper;

	public LegacyListCacheReader(Context owner, NativeDictionary store) {
		super(owner, "lists");
		// The codec is built around the dictionary store and decodes the key documents in parse.
		this.keyMapper = new ResultCodec(store);
	}

	@Override
	protected byte[] getFile() {
		return LEGACY_HEADER;
	}
	@Override
	protected byte[] getMagic() {
		return magic;
	}

	@Override
	protected ListData parse(DataReader reader) throws IOException {
		// A stored column of -1 means no selection, and then no row value follows. For a stream
		// starting 2, 0 the selection is column 2, row 0.
		int
			selectedColumn = reader.readInt(),
			selectedRow = (-1 == selectedColumn) ? -1 : reader.readInt();
		Document[]
			keys = reader.readArray(keyMapper);

		ArrayList<WordFolder> columns = new ArrayList<WordFolder>();
		for (WordFolder entry : reader.readArray(columnReader))
			columns.add(entry);

		WordList activeList = null;
		// An out-of-range column or row leaves activeList null rather than failing.
		if (selectedColumn >= 0 && selectedColumn < columns.size()) {
			WordFolder list = columns.get(selectedColumn);
			if (selectedRow >= 0 && selectedRow < list.size())
				activeList = list.get(selectedRow);
		}

		// The keys array is copied into a new ArrayList, so the returned list can grow, unlike the
		// fixed-size Arrays.asList view.
		return new ListData(new ArrayList<Document>(Arrays.asList(keys)), columns, activeList);
	}

	/**
	 * Each folder is a name string followed by an array of lists, and each list is a name followed
	 * by an array of entries.
	 */
	private final static ObjectReader<WordFolder> columnReader = new ObjectReader<WordFolder>() {
		@Override
		public WordFolder read(DataReader reader) throws IOException {
			WordFolder list = new WordFolder(reader.readString());
			for (WordList row : reader.readArray(rowReader))
				list.add(row);
			return list;
		}

		@Override
		public WordFolder[] newArray(int capacity) {
			return new WordFolder[capacity];
		}
	};
	private final static ObjectReader<WordList> rowReader = new ObjectReader<WordList>() {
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
	private final static ObjectReader<WordEntry> cellReader = new ObjectReader<WordEntry>() {
		@Override
		public WordEntry read(DataReader reader) throws IOException {
			// Each entry's reference is decoded with the shared static ResultCodec.refReader, not
			// the instance keyMapper.
			BaseRef ref = reader.readObject(ResultCodec.refReader);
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
	/**
	 * Reads six fields in fixed order: a boolean, three ints and two longs. The stream must match
	 * this order exactly.
	 */
	private final static ObjectReader<ListRecordState> flagsReader = new ObjectReader<ListRecordState>() {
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
}
