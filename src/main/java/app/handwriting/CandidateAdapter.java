/*
 * Adds lookup results for the typed text at the top of a suggestion list, each drawn as a centred
 * text cell that can be marked unavailable. When suggestions are ready, the session's history
 * store maps the constraint to ids; each id inside the dictionary's layout range becomes a
 * candidate item showing that layout's text. Two arrays set from outside drive the display:
 * disabledIndices decides which candidates can be chosen, and selectedIndices picks a deselect or
 * select label. getView and isEnabled handle candidate items and pass every other item to the base
 * adapter.
 */
package app.handwriting;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dict.loader.DictionarySession;
import app.nickname.cache.RadicalNicknameCache;
import app.ui.view.TextLocale;
import app.ui.TypefaceCache;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.LayoutList;

import java.util.ArrayList;

public class CandidateAdapter extends SuggestionAdapter {
	/**
	 * A suggestion tied to a layout index, with a flag fixed when it is built that controls its
	 * look and whether it can be clicked.
	 */
	protected class CandidateItem extends Suggestion {
		public CandidateItem(String display, String word, int candidateIndex, boolean disabled ) {
			super(display, word);
			this.candidateIndex = candidateIndex;
			this.disabled = disabled;
		}
		public int candidateIndex;
		public boolean disabled;
	}
	// when set, only candidates whose index is listed here stay selectable
	int [] disabledIndices = null;
	/**
	 * Indices shown with the deselect label instead of the select label; null means none are
	 * selected.
	 */
	int selectedIndices[] = null;
	public CandidateAdapter(Context context, boolean fixedSize) {
		super(context, fixedSize);
	}
	@Override
	protected void onSuggestionsReady( CharSequence constraint, ArrayList<Suggestion> suggestions ) {
		// With no session there is nothing to look up, so the list keeps only the base
		// suggestions.
		DictionarySession settings = ServiceProvider.provider.getSession( context );
		if( settings == null ) {
			return;
		}
		RadicalNicknameCache cache = settings.getUserData().getHistoryStore();
		Document2 doc = settings.getDictionary().getIndex();
		LayoutList layouts = doc.getLayouts();
		int layoutCount = layouts.size();
		/* We first look to see if there's a match in the radical cache */
		int []nicknames = cache.getIdsForNickname( constraint.toString(), doc );
		// Ids outside 0 to layoutCount-1 are skipped. Each kept id is inserted at position 0, so
		// candidates come before the earlier suggestions and in reverse lookup order: ids 3 then 7
		// end up as 7, 3, then the rest.
		for( Integer candidateIndex : nicknames ) {
			if( candidateIndex >= 0 && candidateIndex < layoutCount ) {
				boolean disabled = false;
				if( null != disabledIndices ) {
					disabled = true;
					for( int index : disabledIndices ) {
						if( candidateIndex == index ) {
							disabled = false;
							break;
						}
					}
				}
				String text = layouts.getItem( candidateIndex ).getText();
				// The display string is the fixed character followed by the index, so an index of
				// 12 gives that character plus "12".
				suggestions.add( 0, new CandidateItem( '\uFFF0'+String.valueOf(candidateIndex), text, candidateIndex, disabled ) );
			}
		}
	}
	public void setDisabledIndices(int[] indices) {
		this.disabledIndices = indices;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return super.areAllItemsEnabled();
	}
	public void setSelectedIndices(int[] indices) {
		this.selectedIndices = indices;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( items.get(position) instanceof CandidateItem ) {
			CandidateItem candidateItem = (CandidateItem) items.get( position );
			// A view is reused only if its class is exactly TextView, because the styling below
			// assumes a plain text cell.
			convertView = convertView != null && convertView.getClass() == TextView.class ? (TextView)convertView : new TextView(parent.getContext());
			TextView textView = (TextView)convertView;
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface( TypefaceCache.getRadicalTypeface( parent.getContext() ) );
			int height = ViewUtils.dpToPx( 8.0f , parent.getContext() );
			int dpmargin = ViewUtils.dpToPx( 10.0f , parent.getContext() );
			// Disabled cells use half the padding and text size, with integer division: 32 becomes
			// 16, and 8dp and 10dp of padding become half their pixel values.
			int dpLand = candidateItem.disabled ? 2 : 1;
			textView.setPadding( 0, height/dpLand, 0, dpmargin/dpLand );
			textView.setTextSize( 32/dpLand );
			TextLocale.setViewLocale( textView );
			if( candidateItem.disabled ) {
				textView.setTextColor( parent.getContext().getResources().getColor( R.color.grey_accent_colour ) );
				textView.setPaintFlags( textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
				textView.setText(new StringBuilder().append(parent.getContext().getResources().getString( R.string.rh2pk_impossible )).append(candidateItem.word).toString());
			}
			else {
				textView.setTextColor( parent.getContext().getResources().getColor( R.color.cyan_accent_colour ) );
				// The strike flag is cleared because a reused view may still carry it from a
				// disabled cell.
				textView.setPaintFlags( textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG );
				boolean checked = false;
				if( this.selectedIndices != null ) {
					for( int i = 0 ; i < selectedIndices.length; i++ ) {
						if( selectedIndices[i] == candidateItem.candidateIndex ) {
							checked = true;
							break;
						}
					}
				}
				textView.setText(new StringBuilder().append(parent.getContext().getResources().getString(checked ? R.string.rh2pk_deselect : R.string.rh2pk_select)).append(candidateItem.word).toString());
			}
			return textView;
		}
		return super.getView(position, convertView, parent);
	}
	@Override
	public boolean isEnabled( int position ) {
		if( items.get(position) instanceof CandidateItem ) {
			CandidateItem candidateItem = (CandidateItem) items.get( position );
			// Disabled candidates cannot be clicked, matching their greyed, struck-through look.
			return !candidateItem.disabled;
		}
		return super.isEnabled(position);
	}
}
