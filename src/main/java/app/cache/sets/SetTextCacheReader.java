/*
 * Parses kanji sets from text whose content is a string array of encoded sets. parse decodes the
 * outer array and hands each element to parseSet, keeping only the sets it returns.
 */
package app.cache.sets;

import android.content.Context;

import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.store.file.TextFileLoader;
import app.util.AppUtils;

import lombok.SneakyThrows;

import java.util.ArrayList;

class SetTextCacheReader extends TextFileLoader<SetCacheResult> {
	public SetTextCacheReader(Context owner) {
		super(owner, "sets");
	}

	/**
	 * SneakyThrows lets the checked InvalidSetException escape without a throws clause. That
	 * exception is thrown when the outer array does not parse.
	 */
	@Override
	@SneakyThrows
	protected SetCacheResult parse(String value) {
		String[]
			array = AppUtils.parseStringArray(value);
		if (null == array)
			throw new InvalidSetException();

		ArrayList<KanjiSet>
			result = new ArrayList<KanjiSet>();

		// A null from parseSet drops just that element, but a NullPointerException from it aborts
		// the whole parse.
		for (String data : array) {
			KanjiSet entry = parseSet(data);
			if (null != entry)
				result.add(entry);
		}
		return new SetCacheResult(result.toArray(new KanjiSet[result.size()]));
	}

		public static class InvalidSetException extends Exception {
	}

	public KanjiSet parseSet(String data) {
		String[]
			pieces = AppUtils.parseStringArray(data);
		if (null == pieces)
			throw new NullPointerException();

		// A set needs exactly three pieces: name, front array and back array. A front of 2 and a
		// back of 2 give two items, while 2 and 3 give null.
		if (pieces.length != 3)
			return null;
		String[]
			front = AppUtils.parseStringArray(pieces[1]),
			back = AppUtils.parseStringArray(pieces[2]);
		if (null == front || null == back || back.length != front.length)
			return null;
		KanjiSet list = new KanjiSet();
		list.setName(pieces[0]);
		for (int i = 0; i < back.length; ++i)
			list.addItem(new KanjiItem(front[i], back[i]));
		return list;
	}
}
