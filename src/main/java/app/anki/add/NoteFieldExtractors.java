/*
 * Supplies four extractor instances, one each for a single Selection, an array of Selection, a
 * Stroke and a KanjiEntry. Each delegates the formatting to FieldFormat, using TRANSLATION for
 * extractText and KANJI for extractDeck. The single-input extractors return one-element arrays, so
 * their batch has at most one row, while the array extractor yields one row per selection.
 */
package app.anki.add;

import androidx.annotation.NonNull;

import com.melnofen.akebimodel.swig.Stroke;

import app.anki.model.FieldFormat;
import app.anki.model.FieldFormats;
import app.kanji.cache.KanjiEntry;
import app.ui.model.Selection;

public final class NoteFieldExtractors
{
	public static final NoteFieldExtractor<Selection> noteExtractor =
			new NoteFieldExtractor<Selection>() {
				@Override
				public String extractText(@NonNull IdentityCache cache, @NonNull Selection input)
				{
					return FieldFormats.TRANSLATION.format(cache, input);
				}

				@Override
				public String[] extractFields(@NonNull FieldFormat format, @NonNull IdentityCache cache,
						@NonNull Selection input)
				{
					// A single value, so buildResult builds at most one row from this input.
					return new String[] { format.format(cache, input) };
				}

				@Override
				public String extractDeck(@NonNull IdentityCache cache, @NonNull Selection input)
				{
					return FieldFormats.KANJI.format(cache, input);
				}
			};
	public static final NoteFieldExtractor<Selection[]> noteArrayExtractor =
			new NoteFieldExtractor<Selection[]>() {
				@Override
				public String extractText(@NonNull IdentityCache cache, @NonNull Selection[] input)
				{
					// An empty or null array yields "" rather than reading input[0].
					return (input == null || input.length == 0) ? ""
							: FieldFormats.TRANSLATION.format(cache, input[0]);
				}

				@Override
				public String[] extractFields(@NonNull FieldFormat format, @NonNull IdentityCache cache,
						@NonNull Selection[] input)
				{
					// Entry i comes from selection i, so row i of the batch matches input[i]. An
					// empty array gives zero entries for every field, and buildResult then returns
					// code 3 with nothing skipped.
					String[] values = new String[input.length];
					for (int i=0; i<values.length; ++i)
						values[i] = format.format(cache, input[i]);
					return values;
				}

				@Override
				public String extractDeck(@NonNull IdentityCache cache, @NonNull Selection[] input)
				{
					return (input == null || input.length == 0) ? ""
							: FieldFormats.KANJI.format(cache, input[0]);
				}
			};
	public static final NoteFieldExtractor<Stroke> swigCardExtractor =
			new NoteFieldExtractor<Stroke>() {
				@Override
				public String extractText(@NonNull IdentityCache cache, @NonNull Stroke input)
				{
					return FieldFormats.TRANSLATION.format(cache, input, 0);
				}

				@Override
				public String[] extractFields(@NonNull FieldFormat format, @NonNull IdentityCache cache,
						@NonNull Stroke input)
				{
					// Stroke inputs use FieldFormat overloads taking an extra int, and all three
					// methods here pass 0.
					return new String[] { format.format(cache, input, 0) };
				}

				@Override
				public String extractDeck(@NonNull IdentityCache cache, @NonNull Stroke input)
				{
					return FieldFormats.KANJI.format(cache, input, 0);
				}
			};
	public static final NoteFieldExtractor<KanjiEntry> cardExtractor =
			new NoteFieldExtractor<KanjiEntry>() {
				@Override
				public String extractText(@NonNull IdentityCache cache, @NonNull KanjiEntry input)
				{
					return FieldFormats.TRANSLATION.format(cache, input);
				}

				@Override
				public String[] extractFields(@NonNull FieldFormat format, @NonNull IdentityCache cache,
						@NonNull KanjiEntry input)
				{
					// One value per field, as for a single Selection.
					return new String[] { format.format(cache, input) };
				}

				@Override
				public String extractDeck(@NonNull IdentityCache cache, @NonNull KanjiEntry input)
				{
					return FieldFormats.KANJI.format(cache, input);
				}
			};
}
