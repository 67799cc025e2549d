/*
 * Redraws the format preview from the sample words whenever a spinner selection changes. Every
 * option is read again from the dialog view, not taken from the spinner that changed.
 */
package app.kanji.dialog.listio;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.settings.EntryOrdering;
import app.wordlist.WordList;

class PreviewUpdater implements AdapterView.OnItemSelectedListener
{
	private final View optionsView;
	private final TextView previewView;
	private final WordList wordList;
	private final EntryOrdering ordering;
	
	public PreviewUpdater(View optionsView, TextView previewView, WordList wordList, EntryOrdering ordering)
	{
		this.optionsView = optionsView;
		this.previewView = previewView;
		this.wordList = wordList;
		this.ordering = ordering;
	}
	
	/**
	 * The clicked position is ignored. Incomplete options hide the preview instead of formatting
	 * it.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		ImportOptions options = ImportOptions.readOptions(this.optionsView);
		
		if (options == null)
		{
			previewView.setVisibility(View.GONE);
		}
		else
		{
			previewView.setVisibility(View.VISIBLE);
			previewView.setText(ExportFormatter.formatExport(wordList, options, ordering));
		}
	}
	/**
	 * A cleared selection makes the options incomplete, so the preview hides.
	 */
	public void onNothingSelected(AdapterView<?> parent)
	{
		previewView.setVisibility(View.GONE);
	}
}
