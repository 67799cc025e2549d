/*
 * Feeds an info grid with one entry for each conjugation form of a parsed word. The constructor
 * collects the forms for every word class of the word, keeps each form once in the order it was
 * first seen, and pairs each one, index by index, with a Deinflector for the class that added it.
 * Rendered values are built on first request and cached for each index. Pin state is the
 * pinnedConjugators setting in the session's user-data store, and an observer registered there
 * calls changed(1) when that setting changes or is invalidated.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.dict.loader.DictionarySession;
import app.settings2.StringSet;
import app.settings2.setting.SettingKeys;
import app.backup.ConjugationForm;
import app.backup.KanjiReadingsSource;
import app.backup.ParsedWordInfo;
import app.grammar.WordType;
import app.honorific.Deinflector;
import text.furigana.WordKey;
import app.dialog.ConjugateDialog;
import app.util.AppUtils;
import app.observable.ObservableBase;
import app.observable.Observer;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.ConjugationInfoDialog;
import com.melnofen.akebifree.views.holo.InfoGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

public class ConjugationAdapter extends ObservableBase implements InfoGridView.IndexedInfoSource
{
   /**
    * Reacts only when the sender is the pinnedConjugators key; changes to other settings are
    * ignored.
    */
   private final Observer listener = new Observer()
   {
      @Override
      public void onChanged2( final Object sender, final Object key )
      {
         if ( sender == SettingKeys.pinnedConjugators )
            changed( 1 );
      }

      @Override
      public void onInvalidated2( final Object sender, final Object key )
      {
         onChanged2( sender, key );
      }
   };

   protected final Context context;

   protected final DictionarySession session;

   /**
    * items, cache, loaded and renderers are parallel arrays of the same length, all addressed by
    * the same index.
    */
   protected final ConjugationForm[] items;
   private final SpannableStringBuilder[] cache;
   private final boolean[] loaded;
   private final Deinflector[] renderers;

   public ConjugationAdapter( final DictionarySession session, final Context context, final ParsedWordInfo verbInfo )
   {
      this.session = session;
      this.context = context;

      final KanjiReadingsSource readings = new KanjiReadingsSource( session );

      final LinkedHashSet<ConjugationForm> set = new LinkedHashSet<ConjugationForm>();
      final ArrayList<Deinflector> renderers = new ArrayList<Deinflector>();
      for ( final WordType type : verbInfo.wordClasses )
      {
         // Comparing set sizes finds the forms this class adds for the first time. Example: the
         // first class adds 5 forms (indices 0-4); a second class offers 7 forms, 3 of them
         // already present, so the size goes from 5 to 9 and indices 5-8 get the second class's
         // deinflector. A duplicate form keeps the deinflector of the class that added it first.
         final int prevSize = set.size();
         Collections.addAll( set, ConjugationForm.formsFor( type ) );
         final int size = set.size();
         if ( prevSize != size )
         {
            // One Deinflector is made for each word class that adds forms, and all of them share
            // the same readings source.
            final Deinflector deinflector = new Deinflector( new WordKey( verbInfo.form, type ) );
            deinflector.setLookup( readings );

            renderers.ensureCapacity( size );
            for ( int i = prevSize; i < size; i++ )
               renderers.add( deinflector );
         }
      }

      items = set.toArray( new ConjugationForm[set.size()] );
      this.renderers = renderers.toArray( new Deinflector[renderers.size()] );

      loaded = new boolean[items.length];
      cache = new SpannableStringBuilder[items.length];
      session.getUserData().getStoreProvider().register( listener );
   }

   @Override
   public int getCount()
   {
      return items.length;
   }

   @Override
   public int getIndexAt( final int pos )
   {
      // Grid positions and item indices are the same here.
      return pos;
   }

   @Override
   public String getName( final int index )
   {
      return context.getString( items[index].longTitle );
   }

   @Override
   public String getLabel( final int index )
   {
      return context.getString( items[index].shortTitle );
   }

   @Override
   public CharSequence getValue( final int index )
   {
      // A separate loaded flag is used instead of a null check, so a value is built only once,
      // even if the builder returns null.
      if ( !loaded[index] )
      {
         cache[index] = ConjugateDialog.buildWordsText( context, renderers[index], items[index] );
         loaded[index] = true;
      }

      return cache[index];
   }

   @Override
   public CharSequence getHint( final int index )
   {
      return AppUtils.htmlFromResource( context, items[index].description );
   }

   protected StringSet getState()
   {
      return session.getUserData().getStoreProvider().get( SettingKeys.pinnedConjugators );
   }

   @Override
   public boolean isPinned( final int index )
   {
      return getState().containsAny( items[index] );
   }

   @Override
   public void setPinned( final int index, final boolean pinned )
   {
      // The updated set is computed from the current setting and written back. This method does
      // not call changed itself; listeners hear of the change only through the store observer.
      register( pinned ? getState().with( items[index] ) : getState().without( items[index] ) );
   }

   /**
    * Writes the setting value; this is unrelated to the observer registration in the constructor.
    */
   protected void register( final StringSet value )
   {
      session.getUserData().getStoreProvider().set( SettingKeys.pinnedConjugators, value );
   }

   @Override
   public int getTitleResId()
   {
      return R.string.conjugation_info_null;
   }

   @Override
   public void onItemClick( final Context host, final int index )
   {
      new ConjugationInfoDialog( host, index, this, null ).show();
   }
}
