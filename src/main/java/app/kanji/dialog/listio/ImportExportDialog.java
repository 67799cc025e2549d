/*
 * Builds and shows the list import/export dialog once storage permission is granted. The inflated
 * view holds the filename box, the option spinners, the format preview and the import and export
 * buttons. The click listeners and the preview updater read their settings back from this one
 * view. Closing through the shared dismiss callback stores the current options, and the next
 * dialog writes them back before it is shown.
 */
package app.kanji.dialog.listio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import java.io.File;
import java.io.IOException;

import app.data.ref.Document;
import app.data.ref.NodeBinding;
import app.data.ref.Page;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.settings.EntryOrdering;
import app.ui.ViewHelper;
import app.ui.view.PermissionRequester.PermissionListener;
import app.util.AppUtils;
import app.util.ViewUtils;
import app.wordlist.WordList;

public class ImportExportDialog {

	/**
	 * Shared by every dialog instance. It builds its help alert from the clicked view's context,
	 * so it holds no reference to any dialog.
	 */
	private static View.OnClickListener backslashHelpListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle(R.string.list_backslashes_title)
				.setMessage(R.string.list_backslashes_message)
				.create()
				.show();
		}
	};
	
	/**
	 * Two made-up entries that exist only to show the chosen format in the preview. They are kept
	 * apart from the word list passed in.
	 */
	private static WordList createSampleCards(NativeDictionary dict)
	{
		WordList list = new WordList();
		Document doc1 = Document.create(dict, "Kanji1", "Kana1", "Translation1");
		Document doc2 = Document.create(dict, "Kanji2", "Kana2", "Translation2");
		list.addItem(new NodeBinding((Page)doc1.getLeafAt(0), null, null));
		list.addItem(new NodeBinding((Page)doc2.getLeafAt(0), null, null));
		return list;
	}
	
	/**
	 * Resolves a path typed by the user against the storage directory. It returns null if the
	 * canonical form lies outside that directory or canonicalisation throws. The directory itself
	 * is accepted, which the empty path used for the file adapter relies on. Appending the
	 * separator before the prefix test rejects a sibling whose name merely begins with the
	 * directory's name. The returned file keeps the path that was not canonicalised.
	 */
	static File resolveSafeFile(String path)
	{
		File file = new File(AppUtils.getStorageDir().getAbsoluteFile() + "/" + path);
		
		// Verify that the file is inside of the allowed directory.
		boolean prefix;
		try
		{
			String dir = AppUtils.getStorageDir().getCanonicalPath();
			String canonical = file.getCanonicalPath();
			prefix = canonical.equals(dir) || canonical.startsWith(dir + File.separator);
		}
		catch (IOException e)
		{
			return null;
		}
		
		if (!prefix)
			return null;
		
		return file;
	}
	
	/**
	 * Permission results arrive through this callback. Only a grant opens the dialog; a refusal
	 * does nothing.
	 */
	public static PermissionListener createImportFinishedListener(final Context context, final WordList wordList)
	{
		return new PermissionListener()
		{
			@Override
			public void onResult(boolean granted)
			{
				if (granted)
					showImportExportDialog(context, wordList);
			}
		};
	}
	
	/**
	 * Nothing is shown without a dictionary session. The dialog is created before the callback and
	 * listeners so that they can capture it.
	 */
	private static void showImportExportDialog(final Context context, WordList wordList)
	{
		final DictionarySession session = ServiceProvider.provider.getSession(context);
		if (session == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.list_import_export);	
		final View view = LayoutInflater.from(context).inflate(R.layout.import_export_dialog, null);
		view.setBackgroundColor(ViewHelper.getWhiteColor());
		builder.setView(view);
		
		final Dialog dialog = builder.create();
		
		// Callback that saves the chosen options and dismisses the dialog.
		DismissCallback dismissCallback = new DismissCallback()
		{
			@Override
			public void onDismiss()
			{
				ImportOptionsStore.saveOptions(view);
				dialog.dismiss();
			}
		};
		
		view.findViewById(R.id.list_backslashes).setOnClickListener(backslashHelpListener);

		final AutoCompleteTextView tv = (AutoCompleteTextView)view.findViewById(R.id.list_filename);
		final FileListAdapter adapter = new FileListAdapter(context, resolveSafeFile(""));
		tv.setAdapter(adapter);
		tv.setSingleLine();
		tv.setThreshold(1);
		// Picking a file closes the keyboard. Picking any other entry sets the same text again
		// after 50 ms, so the box reacts to the new text. The selection, which that reset would
		// lose, is then restored.
		tv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
			{
				if (adapter.isFileAt(position))
				{
					ViewUtils.hideKeyboard(context, tv);
				}
				else
				{
					// Re-apply the text after a short delay, keeping the cursor position.
					view.getHandler().postDelayed(new Runnable()
					{
						public void run()
						{
							int start = tv.getSelectionStart();
							int end = tv.getSelectionEnd();
							tv.setText(tv.getText());
							tv.setSelection(end, start);
						}
					}, 50);
				}
			}
		});
		
		View.OnClickListener importListener = new ImportClickListener(view, session, wordList, dismissCallback);
		view.findViewById(R.id.list_import).setOnClickListener(importListener);
		view.findViewById(R.id.list_import_append).setOnClickListener(importListener);

		View.OnClickListener exportListener = new ExportClickListener(view, session, wordList, dismissCallback);
		view.findViewById(R.id.list_export).setOnClickListener(exportListener);
		
		// Watch the filename and update the status and file content views.
		TextView filenameStatus = (TextView)view.findViewById(R.id.list_filename_status);
		TextView contentView = (TextView)view.findViewById(R.id.list_file_content);
		TextView contentTitle = (TextView)view.findViewById(R.id.list_file_content_title);
		tv.addTextChangedListener(new PathTextWatcher(filenameStatus, tv, context, contentView, contentTitle));

		// Preview of the format, using sample cards.
		WordList sampleCards = createSampleCards(session.getDictionary());
		final EntryOrdering ordering = session.getUserData().createSearchOptions();
		final TextView previewTextView = (TextView)view.findViewById(R.id.list_example_format);
		final PreviewUpdater previewUpdater = new PreviewUpdater(view, previewTextView, sampleCards, ordering );
		
		// Update the preview whenever an option changes.
		Spinner orderSpinner = (Spinner)view.findViewById(R.id.list_ordering);
		Spinner groupSpinner = (Spinner)view.findViewById(R.id.list_grouping);
		Spinner separatorSpinner = (Spinner)view.findViewById(R.id.list_word_separator);
		Spinner attrSeparatorSpinner = (Spinner)view.findViewById(R.id.list_attr_separator);
		Spinner strategySpinner = (Spinner)view.findViewById(R.id.list_import_strategy);
		
		// Every option spinner feeds the preview, because readOptions reads them all and returns
		// null if any has no selection.
		orderSpinner.setOnItemSelectedListener(previewUpdater);
		groupSpinner.setOnItemSelectedListener(previewUpdater);
		attrSeparatorSpinner.setOnItemSelectedListener(previewUpdater);
		separatorSpinner.setOnItemSelectedListener(previewUpdater);
		strategySpinner.setOnItemSelectedListener(previewUpdater);
		
		// Restore the previously used options.
		ImportOptionsStore.restoreOptions(view);
		
		// The dialog is shown only after the previous options were written into the view, so it
		// opens with them.
		dialog.show();
	}
}
