/*
 * extractFields must return one value per input entry, with the same count for every format, as
 * buildResult asserts.
 */
package app.anki.add;

import androidx.annotation.NonNull;

import app.anki.model.FieldFormat;

public interface NoteFieldExtractor<T>
{
	String extractText(@NonNull IdentityCache cache, @NonNull T input);

	String[] extractFields(@NonNull FieldFormat format, @NonNull IdentityCache cache,
			@NonNull T input);

	String extractDeck(@NonNull IdentityCache cache, @NonNull T input);
}
