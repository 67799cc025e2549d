/*
 * One BinaryFileLoader in the current layout over the file named "kanji", with its own block
 * version; load runs it through loadFirst, and parse reads the fields in file order.
 */
package app.store.file.kanji;

import android.content.Context;

import app.kanji.cache.KanjiEntry;
import app.store.file.BinaryFileLoader;
import app.store.file.DeserializationException;
import app.store.file.FallbackLoader;
import app.stream.DataReader;
import app.stream.ObjectReader;

import java.io.IOException;
import java.util.Date;

/**
 * Old "kanji" file: the two schedule dates (0 when unset), then an array of entries, each a key,
 * level, active flag and date.
 */
public class KanjiStore extends BinaryFileLoader<KanjiData> {
	private static final byte[] magic = new byte[] { 'K', 'N', 'J', 'I' };

	private KanjiStore(Context owner) {
		super(owner, "kanji");
	}

	/**
	 * Returns null when there is no kanji file.
	 */
	public static KanjiData load(Context owner) throws DeserializationException {
		return FallbackLoader.loadFirst(owner, new KanjiStore[] { new KanjiStore(owner) });
	}

	@Override
	protected byte[] getMagic() {
		return magic;
	}

	@Override
	protected KanjiData parse(DataReader reader) throws IOException {
		// Both dates are read before the array because that is their position in the file;
		// swapping the reads would misparse it.
		long start = reader.readLong(), end = reader.readLong();
		KanjiEntry[] entries = reader.readArray(entryReader);
		// 0 stands for unset and becomes null; any other value is milliseconds for Date.
		return new KanjiData(entries, start == 0 ? null : new Date(start), end == 0 ? null : new Date(end));
	}

	private final static ObjectReader<KanjiEntry> entryReader = new ObjectReader<KanjiEntry>() {
		@Override
		public KanjiEntry read(DataReader reader) throws IOException {
			String key = reader.readString();
			int level = reader.readInt();
			boolean active = reader.readBoolean();
			// Unlike the schedule dates, an entry's date of 0 is kept as a Date at that instant,
			// not turned into null.
			return new KanjiEntry(key, level, active, new Date(reader.readLong()));
		}

		@Override
		public KanjiEntry[] newArray(int size) {
			return new KanjiEntry[size];
		}
	};
}
