/*
 * Builds lookup tables over the language entries of a session: nodes become the first group and
 * roots the second, numbered consecutively across both, and all of them are also kept in one
 * concatenated array. Each entry is filed by code and by its primary, secondary and tertiary
 * index, and metadata names are mapped to their positions. Everything is built in the constructor;
 * afterwards the lookups only read the maps, except getDescriptor, which asks the session on each
 * call.
 */
package app.dict.index;

import com.melnofen.akebimodel.swig.MetadataHandle;
import com.melnofen.akebimodel.swig.MetadataList;
import com.melnofen.akebimodel.swig.NodeHandle;
import com.melnofen.akebimodel.swig.NodeHandleList;
import com.melnofen.akebimodel.swig.SessionHandle;

import java.util.HashMap;

public class DictionaryIndex
{	
	private SessionHandle source;
	private LanguageEntry[] firstGroup;
	private LanguageEntry[] secondGroup;
	
	private LanguageEntry[] allEntries;
	private LanguageEntry englishEntry;
	
	private HashMap<Integer, LanguageEntry> entriesByPrimaryIndex;
	private HashMap<String, LanguageEntry> entriesByCode;
	private HashMap<Integer, LanguageEntry> entriesBySecondaryIndex;
	private HashMap<Integer, LanguageEntry> entriesByTertiaryIndex;
	private HashMap<String, Integer> nameToIndex;
	
	public DictionaryIndex(SessionHandle source)
	{
		this.source = source;
		
		entriesByCode = new HashMap<String, LanguageEntry>();
		entriesByPrimaryIndex = new HashMap<Integer, LanguageEntry>();
		entriesBySecondaryIndex = new HashMap<Integer, LanguageEntry>();
		entriesByTertiaryIndex = new HashMap<Integer, LanguageEntry>();
		
		firstGroup = loadEntries(source.getNodes(), true, 0);		
		// Passing firstGroup.length as offset makes group indices continue; with 3 nodes and 2
		// roots, nodes get 0 to 2 and roots 3 and 4.
		secondGroup = loadEntries(source.getRoots(), false, firstGroup.length);
		
		allEntries = new LanguageEntry[firstGroup.length + secondGroup.length];
		
		System.arraycopy(firstGroup, 0, allEntries, 0, firstGroup.length);
		System.arraycopy(secondGroup, 0, allEntries, firstGroup.length, secondGroup.length);
		
		buildNameIndex();
	}
	
	private LanguageEntry[] loadEntries(NodeHandleList source, boolean isFirstGroup, int offset)
	{
		int length = source.size();
		LanguageEntry[] result = new LanguageEntry[length];
			
		for (int k = 0; k < length; k++)
		{
			NodeHandle n = source.getNode(k);
			LanguageEntry entry = new LanguageEntry(this.source, n, offset + k, isFirstGroup ? k : -1, isFirstGroup ? -1 : k);
			
			// A repeated key overwrites the earlier entry, so the last loaded entry wins, roots
			// over nodes.
			entriesByCode.put(entry.langCode, entry);
			entriesByPrimaryIndex.put(entry.primaryIndex, entry);
			entriesBySecondaryIndex.put(entry.secondaryIndex, entry);
			entriesByTertiaryIndex.put(entry.tertiaryIndex, entry);
			
			// If several entries have code "eng", the last loaded one is kept; englishEntry stays
			// null when none does.
			if (entry.langCode.equals("eng"))
			{
				englishEntry = entry;
			}
			
			result[k] = entry;
		}
		
		return result;
	}
	
	private void buildNameIndex()
	{
		nameToIndex = new HashMap<String, Integer>();
		
		MetadataList md = source.getMetadata();
		int length = md.size();
		
		for (int k = 0; k < length; k++)
		{
			MetadataHandle meta = md.getMetadata(k);
			// A repeated name keeps its last position.
			nameToIndex.put(meta.getName(), k);
		}
	}
	
	public LanguageEntry getById(int id)
	{
		return entriesByPrimaryIndex.get(id);
	}
	
	public LanguageEntry getByCode(String id)
	{
		return entriesByCode.get(id);
	}
	
	/**
	 * Returns the internal array itself, so changes made by callers alter the index.
	 */
	public LanguageEntry[] getAll()
	{
		return allEntries;
	}
	
	public int indexOfName(String name)
	{ 
		Integer i = nameToIndex.get(name);
		
		return i == null ? -1 : i;
	}
	
	public LanguageEntry getEnglishEntry()
	{
		return englishEntry;
	}
	
	/**
	 * Looks up by tertiaryIndex, not by the entry's groupIndex field; getByFieldIndex likewise
	 * uses secondaryIndex.
	 */
	public LanguageEntry getByGroupIndex(int index)
	{
		return entriesByTertiaryIndex.get(index);
	}
	
	public LanguageEntry getByFieldIndex(int index)
	{
		return entriesBySecondaryIndex.get(index);
	}
	
	public LanguageEntry[] getFirstGroup()
	{
		return firstGroup;
	}
	
	public MetadataHandle getDescriptor(int index)
	{
		return source.getMetadata().getMetadata(index);
	}
}
