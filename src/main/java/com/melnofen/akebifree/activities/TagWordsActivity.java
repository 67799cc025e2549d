/*
 * Lists the dictionary entries for one tag, chosen by the intent extra "t", and relies on
 * WordListActivity for display. getTagIndex checks that extra against the schema from
 * ServiceProvider. The title, the selection state and the items all follow from it, and search is
 * turned off.
 */
package com.melnofen.akebifree.activities;

import android.content.Context;
import android.content.Intent;

import app.handwriting.ServiceProvider;
import app.dict.loader.NativeDictionary;
import app.data.ref.BaseRef;
import app.cache.view.ModelView;
import app.cache.view.SchemaIndex;
import app.cache.view.TagValue;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.DictionaryList;

/**
 * List of definitions for some tag.
 */
public class TagWordsActivity extends WordListActivity
{
	/**
	 * Get the selected tag index.
	 */
	private int getTagIndex()
	{
		// -1 means there is no usable tag: no schema, no extra, or an index outside 0 to size - 1.
		SchemaIndex schema = ServiceProvider.getRecords(this);
		if (schema == null)
			return -1;
		int index = getIntent().getIntExtra("t", -1);
		if (index < 0 || index >= schema.size())
			return -1;
		return index;
	}
	/**
	 * Helper to create an intent to the activity.
	 */
	public static Intent createIntent(Context context, TagValue pTag)
	{
		Intent intent = new Intent(context, TagWordsActivity.class);
		// The tag's code is stored here and later read back as a schema index.
		intent.putExtra("t", pTag.getCode());
		return intent;
	}

	@Override
	protected int getAccentColor()
	{
		return R.attr.akebiTagWordsAccentColour;
	}

	@Override
	protected int getAccentColorDark()
	{
		return R.attr.akebiTagWordsAccentColourDark;
	}
	
	@Override
	protected String getListTitle()
	{
		SchemaIndex schema = ServiceProvider.getRecords(this);
		int index = getTagIndex();
		if (schema == null || index < 0)
			return null;
		return schema.getIndex(index).getDisplayTitle(this);
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.tag_words;
	}
	
	@Override
	protected boolean isTagSelected()
	{
		return getTagIndex() >= 0;
	}
	
	@Override
	protected boolean hasSearch()
	{
		return false;
	}
	
	@Override
	protected BaseRef[] buildItems(NativeDictionary dictionary)
	{
		int tag = getTagIndex();
		if (tag < 0)
			return new BaseRef[0];
		// Each result is wrapped in a ModelView, and its first entry becomes one list item; an
		// invalid tag gives an empty list.
		DictionaryList list = dictionary.getDictionary().addRange(tag, 5000);
		BaseRef[] refs = new BaseRef[list.size()];
		for (int i = 0; i < refs.length; i++)
			refs[i] = new ModelView(dictionary, list.getDictionary(i)).getFirstEntry();
		return refs;
	}
}
