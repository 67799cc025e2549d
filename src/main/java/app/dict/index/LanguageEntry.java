/*
 * Captures one node's labels and three indices, plus one token id per session metadata item,
 * storing them in final fields at construction. tokenIds[k] belongs to metadata position k, the
 * same position DictionaryIndex.indexOfName returns for that name.
 */
package app.dict.index;

import com.melnofen.akebimodel.swig.NodeHandle;
import com.melnofen.akebimodel.swig.SessionHandle;

public class LanguageEntry
{
	public final String langCode;
	public final String langName;
	public final String label;
	public final String shortLabel;
	
	public final int primaryIndex;
	public final int secondaryIndex;
	public final int tertiaryIndex;
	
	private final long[] tokenIds;
	// Index across all entries
	public final int groupIndex;
	// Index within the first group, or -1 for entries of the second group
	public final int position;
	
	/**
	 * Package-private, so only code in this package, such as DictionaryIndex, can create entries.
	 */
	LanguageEntry(SessionHandle handle, NodeHandle source, int groupIndex, int groupPosition, int position)
	{
		langCode = source.getDescription();
		langName = source.getLabel();
		label = source.getText();
		shortLabel = source.getKey();
		
		source.isReady();
		
		primaryIndex = source.getCount();
		secondaryIndex = source.getFlags();
		tertiaryIndex = source.getIndex();

		int tokenCount = handle.getMetadata().size();

		tokenIds = new long[tokenCount];
		
		for (int k = 0; k < tokenCount; k++)
			tokenIds[k] = source.getValueFor(k);
		
		this.groupIndex = groupIndex;
		this.position = groupPosition;
	}

	/**
	 * Returns the internal array, so callers see and can change the stored ids.
	 */
	public long[] getTokenIds()
	{
		return tokenIds;
	}
}
