/*
 * Turns a typed query, made of leading kanji followed by romaji, into a ranked list of
 * single-character suggestions for a list view. The Filter's worker-thread step splits off the
 * leading kanji, converts the rest to kana and searches the current dictionary session. For each
 * hit it visits every leaf in that hit's parent group and sums each leaf's rank per character,
 * then sorts the characters by total descending. Each suggestion stores the kanji prefix plus the
 * character as display text, and the bare character as the shown word. publishResults replaces the
 * list and notifies every registered observer. onSuggestionsReady is a subclass hook called during
 * filtering, before the results are published.
 */
package app.handwriting;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.backup.CharClasses;
import app.cache.view.FolderRef;
import app.dict.loader.DictionarySession;
import app.model.ModelConverter;
import app.ui.model.Group;
import app.ui.model.Leaf;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.NativeGraph;
import com.melnofen.akebimodel.swig.Segment;
import com.melnofen.akebimodel.swig.SegmentVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SuggestionAdapter
        implements ListAdapter, Filterable
{
    
    protected final Context context;
    private final boolean ignoreCase;
    /**
     * Each registered observer gets onChanged whenever setItems swaps the list.
     */
    private final HashSet<DataSetObserver> observers = new HashSet<>();
    /**
     * Null until the first filter run publishes; getCount and getItem treat null as empty.
     */
    protected ArrayList<Suggestion> items;
    
    /**
     * Sorts word entries by descending usage count, so the most frequently
     * used words appear first in the suggestion list.
     */
    private static final Comparator<Map.Entry<String, Integer>> BY_COUNT_DESC =
            new Comparator<Map.Entry<String, Integer>>()
            {
                @Override
                public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b)
                {
                    // Example: entries with counts 5 and 2 give 2 - 5 = -3, so the count-5 entry
                    // sorts first.
                    return b.getValue() - a.getValue();
                }
            };
    
    public SuggestionAdapter(Context context, boolean ignoreCase)
    {
        this.context = context;
        this.ignoreCase = ignoreCase;
    }
    
    /**
     * Reached only through publishResults, which Filter calls on the UI thread.
     */
    private void setItems(ArrayList<Suggestion> items)
    {
        this.items = items;
        
        for (DataSetObserver observer : observers)
        {
            observer.onChanged();
        }
    }
    
    /**
     * Called whenever the filter has completed
     *
     * @param query The current filter query text
     * @param items The matched items
     */
    protected void onSuggestionsReady(CharSequence query, ArrayList<Suggestion> items)
    {
        // Subclasses must override this
        throw null;
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        this.observers.add(observer);
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        this.observers.remove(observer);
    }
    
    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the display text, the typed kanji prefix plus the character, while getView shows
        // only the character.
        return items == null ? null : items.get(position).displayText;
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids are just positions and change with each new list, hence hasStableIds is false.
        return position;
    }
    
    @Override
    public boolean hasStableIds()
    {
        return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView text;
        
        // A recycled view is reused only when its class is exactly TextView, not a subclass.
        if (convertView == null || convertView.getClass() != TextView.class)
        {
            text = new TextView(parent.getContext());
        } else
        {
            text = (TextView) convertView;
        }
        
        text.setGravity(Gravity.CENTER);
        text.setTextSize(32);
        text.setTextColor(parent.getContext().getResources().getColor(R.color.text_colour));
        text.setText(items.get(position).word);
        
        return text;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }
    
    @Override
    public boolean isEmpty()
    {
        return getCount() == 0;
    }
    
    @Override
    public Filter getFilter()
    {
        // Each call builds a new filter that carries the adapter's ignoreCase setting.
        return new SuggestionFilter(ignoreCase);
    }
    
    /**
     * A displayed suggestion text paired with the word it was built from.
     */
    protected class Suggestion
    {
        public String displayText;
        public String word;
        
        public Suggestion(String text, String word)
        {
            this.displayText = text;
            this.word = word;
        }
    }
    
    private class SuggestionFilter
            extends Filter
    {
        private boolean ignoreCase;
        
        public SuggestionFilter(boolean ignoreCase)
        {
            this.ignoreCase = ignoreCase;
        }
        
        /**
         * Example: {A=3, B=7} gives [B, A]. Equal counts keep the HashMap iteration order, because
         * Collections.sort is stable.
         */
        private ArrayList<String> sortedKeys(HashMap<String, Integer> counts)
        {
            ArrayList<Map.Entry<String, Integer>> sorted =
                    new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
            Collections.sort(sorted, BY_COUNT_DESC);
            
            ArrayList<String> keys = new ArrayList<String>();
            for (Map.Entry<String, Integer> e : sorted)
            {
                keys.add(e.getKey());
            }
            return keys;
        }
        
        /**
         * Counts come from the whole parent group of each hit, so sibling leaves of a matched
         * entry also add to the totals.
         */
        private HashMap<String, Integer> collectWords(DictionarySession session,
                                                      SegmentVector results)
        {
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            int count = results.size();
            for (int i = 0; i < count; i++)
            {
                Segment textdex = results.getElement(i);
                FolderRef document = new FolderRef(session.getDictionary(), textdex);
                Group group = document.getParent();
                
                int leaves = group.getLeafCount();
                for (int k = 0; k < leaves; k++)
                {
                    countWords(counts, group.getLeafAt(k));
                }
            }
            return counts;
        }
        
        private void countWords(HashMap<String, Integer> counts, Leaf leaf)
        {
            int count = leaf.getRank();
            // The set removes repeated characters, so a leaf adds its rank only once per distinct
            // character. Example: a name with characters X, X, Y and rank 4 adds 4 to X and 4 to
            // Y.
            HashSet<String> unique = new HashSet<String>(CharClasses.splitIntoChars(leaf.getName()));
            for (String kanji : unique)
            {
                if (kanji.length() == 0)
                {
                    continue;
                }
                // A piece is kept only if it has length 2 or its first char is a kanji.
                if (kanji.length() != 2 && !CharClasses.isKanji(kanji.charAt(0)))
                {
                    continue;
                }
                // Adds the rank to the running total, starting from 0 for a new character.
                counts.put(kanji, (counts.containsKey(kanji) ? counts.get(kanji) : 0) + count);
            }
        }
        
        
        @Override
        protected FilterResults performFiltering(CharSequence query)
        {
            // A null result makes publishResults leave the current list unchanged, and every early
            // return below relies on this.
            if (query == null)
            {
                return null;
            }
            
            // Lowercasing happens before the romaji-to-kana conversion, so it affects only how the
            // romaji part is read.
            if (ignoreCase)
            {
                query = query.toString().toLowerCase();
            }
            
            DictionarySession session = ServiceProvider.provider.getSession(context);
            if (session == null)
            {
                return null;
            }
            
            // index ends at the first non-kanji char. Example: two kanji followed by "ka" gives
            // index 2, prefix = the two kanji, kana from "ka".
            int index = 0;
            while (index < query.length() && CharClasses.isKanji(query.charAt(index)))
            {
                index++;
            }
            
            // A query that is empty or all kanji has no reading to look up.
            if (index == query.length())
            {
                return null;
            }
            
            String kana = RomajiBuffer.romajiToKana(query.subSequence(index, query.length())
                                                        .toString());
            SegmentVector results = session.getDictionary().getDictionary().connect(session.getDictionary().getIndex(),
                                                                           ModelConverter.toSwigString(kana),
                                                                           NativeGraph.DEFAULT_LIMIT,
                                                                           10);
            if (results == null)
            {
                return null;
            }
            
            HashMap<String, Integer> counts = collectWords(session, results);
            ArrayList<String> keys = sortedKeys(counts);
            // The leading kanji are prepended to each display text, so choosing a suggestion keeps
            // what was already typed.
            String prefix = index == 0 ? "" : query.subSequence(0, index).toString();
            
            ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();
            for (String word : keys)
            {
                suggestions.add(new Suggestion(prefix + word, word));
            }
            
            // Runs on the filtering thread, before publishResults has swapped the list.
            onSuggestionsReady(query, suggestions);
            
            FilterResults entries = new FilterResults();
            entries.values = suggestions;
            entries.count = suggestions.size();
            
            return entries;
        }
        
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            if (results != null)
            {
                SuggestionAdapter.this.setItems((ArrayList<Suggestion>) results.values);
            }
        }
    }
}
