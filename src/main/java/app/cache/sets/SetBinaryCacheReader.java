/*
 * Loads kanji sets from a binary file marked SETS. The stream is an array of sets, each a name
 * string followed by an array of items, and each item is two strings stored as kanji then reading.
 * setReader drives pairReader for the items, and parse copies the decoded sets into a
 * SetCacheResult.
 */
package app.cache.sets;

import android.content.Context;

import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.store.file.BinaryFileLoader;
import app.stream.DataReader;
import app.stream.ObjectReader;
import app.stream.Writable;

import java.io.IOException;
import java.util.ArrayList;

class SetBinaryCacheReader extends BinaryFileLoader<SetCacheResult> {
	private static final byte[] magic = new byte[] { 'S', 'E', 'T', 'S' };

	public SetBinaryCacheReader(Context owner) {
		super(owner, "sets");
	}

	@Override
	protected byte[] getMagic() {
		return magic;
	}

	@Override
	protected SetCacheResult parse(DataReader reader) throws IOException {
		// An empty set array yields a result with zero sets, not null.
		ArrayList<KanjiSet> output = new ArrayList<KanjiSet>();
		for (Writable set : reader.readArray(setReader))
			output.add((KanjiSet) set);

		return new SetCacheResult(output.toArray(new KanjiSet[output.size()]));
	}

	private final static ObjectReader<KanjiSet> setReader = new ObjectReader<KanjiSet>() {
		@Override
		public KanjiSet read(DataReader reader) throws IOException {
			KanjiSet output = new KanjiSet();

			output.setName(reader.readString());
			for (Writable pair : reader.readArray(pairReader))
				output.addItem((KanjiItem) pair);

			return output;
		}

		@Override
		public KanjiSet[] newArray(int size) {
			return new KanjiSet[size];
		}
	};
	/**
	 * Order matters: the kanji string is read before the reading string.
	 */
	private final static ObjectReader<KanjiItem> pairReader = new ObjectReader<KanjiItem>() {
		@Override
		public KanjiItem read(DataReader reader) throws IOException {
			KanjiItem output = new KanjiItem();

			output.setKanji(reader.readString());
			output.setReading(reader.readString());

			return output;
		}

		@Override
		public KanjiItem[] newArray(int size) {
			return new KanjiItem[size];
		}
	};
}
