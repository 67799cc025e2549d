/*
 * Keeps every radical's nicknames in memory, loaded once from the DAO, together with an inverted
 * index from each nickname to the radicals that use it. setNicknames replaces one radical's set in
 * memory, rebuilds the index and then rewrites that radical's rows in one database transaction.
 * getIdsForNickname uses the index to turn a nickname into positions in a Document2. Reads never
 * touch the database after construction, so changes made directly through the DAO are not seen
 * here.
 */
package app.nickname.cache;

import android.database.sqlite.SQLiteDatabase;

import app.db.cache.Repository;

import com.melnofen.akebimodel.dao.RadicalNickname;
import com.melnofen.akebimodel.dao.RadicalNicknameDao;
import com.melnofen.akebimodel.swig.Document2;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class RadicalNicknameCache implements Repository {
   private final HashMap<String, HashSet<String>> nicknames;
   /**
    * Derived from nicknames and rebuilt in full by rebuildIndex after each change; it is never
    * edited directly.
    */
   private final HashMap<String, String[]> nicknameArrays;
   /**
    * Shared zero-length result for unknown nicknames, so no array is allocated for a miss.
    */
   int[] emptyIds = new int[0];
   private final RadicalNicknameDao dao;

   public RadicalNicknameCache(RadicalNicknameDao dao) {
      this.dao = dao;
      this.nicknames = buildNicknameMap(dao);
      this.nicknameArrays = new HashMap();
      rebuildIndex(this.nicknames, this.nicknameArrays);
   }

   // Groups the stored nicknames by radical.
   private static HashMap<String, HashSet<String>> buildNicknameMap(RadicalNicknameDao dao) {
      // Duplicate rows for the same radical and nickname collapse into one set element.
      HashMap map = new HashMap();
      Iterator iterator = dao.loadAll().iterator();

      while(iterator.hasNext()) {
         RadicalNickname entry = (RadicalNickname)iterator.next();
         String radical = entry.getRadical();
         HashSet set = (HashSet)map.get(radical);
         if(set == null) {
            set = new HashSet();
            map.put(radical, set);
         }

         set.add(entry.getNickname());
      }

      return map;
   }

   // Inverts radical -> nicknames into nickname -> radicals.
   private static void rebuildIndex(HashMap<String, HashSet<String>> nicknames, HashMap<String, String[]> index) {
      HashMap inverted = new HashMap();
      Iterator radicalIterator = nicknames.keySet().iterator();

      String key;
      while(radicalIterator.hasNext()) {
         key = (String)radicalIterator.next();
         Iterator nicknameIterator = ((HashSet)nicknames.get(key)).iterator();

         while(nicknameIterator.hasNext()) {
            String nickname = (String)nicknameIterator.next();
            ArrayList radicals = (ArrayList)inverted.get(nickname);
            if(radicals == null) {
               radicals = new ArrayList();
               inverted.put(nickname, radicals);
            }

            radicals.add(key);
         }
      }

      index.clear();
      Iterator nicknameKeys = inverted.keySet().iterator();

      while(nicknameKeys.hasNext()) {
         key = (String)nicknameKeys.next();
         ArrayList radicals = (ArrayList)inverted.get(key);
         String[] array = new String[radicals.size()];
         radicals.toArray(array);
         index.put(key, array);
      }

   }

   /**
    * Returns a read-only view of the live set, so it reflects later setNicknames calls for the
    * same radical; an unknown radical gives null rather than an empty set.
    */
   public Set<String> getNicknames(String radical) {
      HashSet set = (HashSet)this.nicknames.get(radical);
      Object result;
      if(set == null) {
         result = null;
      } else {
         result = Collections.unmodifiableSet(set);
      }

      return (Set)result;
   }

   /**
    * Reuses the existing set object, clearing and refilling it, so views from getNicknames stay
    * valid. Duplicates in the input become one element and so one row. An empty collection leaves
    * the radical mapped to an empty set and deletes all its rows.
    */
   public void setNicknames(String radical, Collection<String> newNicknames) {
      HashSet set = (HashSet)this.nicknames.get(radical);
      if(set == null) {
         set = new HashSet();
         this.nicknames.put(radical, set);
      }

      set.clear();
      set.addAll(newNicknames);
      rebuildIndex(this.nicknames, this.nicknameArrays);
      QueryBuilder queryBuilder = this.dao.queryBuilder();
      queryBuilder.where(RadicalNicknameDao.Properties.Radical.eq(radical));
      DeleteQuery deleteQuery = queryBuilder.buildDelete();
      ArrayList entries = new ArrayList();
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {
         entries.add(new RadicalNickname((Long)null, radical, (String)iterator.next()));
      }

      SQLiteDatabase database = this.dao.getDatabase();
      database.beginTransaction();

      try {
         // The delete and the inserts share one transaction, so the radical's rows are either
         // fully replaced or left as they were.
         deleteQuery.executeDeleteWithoutDetachingEntities();
         this.dao.insertInTx(entries);
         database.setTransactionSuccessful();
      } finally {
         database.endTransaction();
      }

   }

   /**
    * Returns one position per radical linked to the nickname, in the same order as the index
    * array, each found with document.indexOf; an unknown nickname returns the shared empty array.
    */
   public int[] getIdsForNickname(String nickname, Document2 document) {
      String[] radicals = this.nicknameArrays.get(nickname);
      int[] ids;
      if(radicals == null) {
         ids = this.emptyIds;
      } else {
         ids = new int[radicals.length];

         for(int index = 0; index < ids.length; ++index) {
            ids[index] = document.indexOf(radicals[index]);
         }
      }

      return ids;
   }
}
