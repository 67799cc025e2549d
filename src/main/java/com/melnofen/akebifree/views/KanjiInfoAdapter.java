/*
 * Presents the registry of kanji info kinds as info-grid entries for one kanji entry. getIndexAt
 * turns a grid position into a registry code, and every other per-index method takes that code and
 * looks the info up through KanjiInfoRegistry.getInfo. Pinned entries are an IntSet of codes in
 * the kanjiViewInfosPinned setting; the observer registered in the constructor calls changed(1)
 * when that setting changes or is invalidated.
 */
package com.melnofen.akebifree.views;

import android.content.Context;

import app.dict.loader.DictionarySession;
import app.kanji.cache.KanjiEntry;
import app.kanji.display.KanjiInfoRegistry;
import app.settings2.IntSet;
import app.settings2.setting.SettingKeys;
import app.observable.ObservableBase;
import app.observable.Observer;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.InfoGridView;
import com.melnofen.akebifree.views.holo.KanjiInfoDialogItem;

public class KanjiInfoAdapter extends ObservableBase implements InfoGridView.IndexedInfoSource
{
   protected final Context context;
   protected final KanjiEntry source;

   protected final DictionarySession session;

   /**
    * Holds the registered observer for the adapter's lifetime.
    */
   private final Observer listener;

   public KanjiInfoAdapter( final KanjiEntry source, final Context context, final DictionarySession session )
   {
      this.source = source;
      this.context = context;
      this.session = session;

      session.getUserData().getStoreProvider().register( listener = new Observer()
      {
         @Override public void onChanged2( final Object sender, final Object key )
         {
            if ( sender == SettingKeys.kanjiViewInfosPinned )
               changed( 1 );
         }

         @Override public void onInvalidated2( final Object sender, final Object key )
         {
            onChanged2( sender, key );
         }
      } );
   }

   @Override
   public int getCount()
   {
      return KanjiInfoRegistry.infos.length;
   }

   @Override
   public int getIndexAt( final int pos )
   {
      // Returns a registry code rather than the position, and the other methods expect this code
      // as their index.
      return KanjiInfoRegistry.infos[pos].getCode();
   }

   @Override
   public String getName( final int index )
   {
      return KanjiInfoRegistry.getInfo( index ).getName( context );
   }

   @Override
   public String getLabel( final int index )
   {
      return KanjiInfoRegistry.getInfo( index ).getShortName( context );
   }

   @Override
   public CharSequence getValue( final int index )
   {
      // Computed again on every call; nothing is cached.
      return KanjiInfoRegistry.getInfo( index ).getDescription( context, session, source );
   }

   @Override
   public CharSequence getHint( final int index )
   {
      return KanjiInfoRegistry.getInfo( index ).getHelp( context );
   }

   private IntSet getState()
   {
      return session.getUserData().getStoreProvider().get( SettingKeys.kanjiViewInfosPinned );
   }

   @Override
   public boolean isPinned( final int index )
   {
      return getState().contains( index );
   }

   private void setState( final IntSet value )
   {
      session.getUserData().getStoreProvider().set( SettingKeys.kanjiViewInfosPinned, value );
   }

   @Override
   public void setPinned( final int index, final boolean pinned )
   {
      // The updated set is computed from the current setting and stored through setState; changed
      // is not called here.
      setState( pinned ? getState().add( index ) : getState().remove( index ) );
   }

   @Override
   public int getTitleResId()
   {
      return R.string.kanji_view_unset;
   }

   @Override
   public void onItemClick( final Context host, final int index )
   {
      // The dialog receives the registry code and this adapter as its data source.
      new KanjiInfoDialogItem( host, index, this, null ).show();
   }
}
