/*
 * Subclasses only turn the file's text into a value; load reads it through AppUtils.readText.
 */
package app.store.file;

import android.content.Context;

import app.util.AppUtils;

import java.io.IOException;

/**
 * Text file read whole and handed to parse.
 */
public abstract class TextFileLoader<T> extends FallbackLoader<T> {
	protected TextFileLoader(Context owner, String fileName) {
		super(owner, fileName);
	}

	protected abstract T parse(String value);

	@Override
	protected T load() throws IOException {
		String text = AppUtils.readText(getPath());
		// A null read becomes an IOException naming the file, which loadFirst wraps as
		// DeserializationException.
		if (text == null)
			throw new IOException(fileName);
		return parse(text);
	}
}
