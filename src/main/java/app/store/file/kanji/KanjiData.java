/*
 * Holder filled by KanjiStore.parse with no logic; the entry array and dates are kept as passed,
 * not copied.
 */
package app.store.file.kanji;

import app.kanji.cache.KanjiEntry;

import java.util.Date;

/**
 * Kanji study state read from the old "kanji" file. Either date may be null when it was never set.
 */
public class KanjiData {
	public final KanjiEntry[] entries;
	public final Date startDate;
	public final Date endDate;

	public KanjiData(KanjiEntry[] entries, Date startDate, Date endDate) {
		this.entries = entries;
		this.startDate = startDate;
		this.endDate = endDate;
	}
}
