/*
 * Exposes the rows of a Query2 result as an Iterable of Record values, resolving each row's name
 * through the NativeDictionary and turning its number and flag into an ItemRef via ModelFactory.
 * The row count is read once at construction, and each iterator walks indexes 0 to that count.
 * Records are refilled in place, and their furigana segments are computed only when getParts is
 * first called.
 */
package app.backup;

import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;
import app.model.ModelFactory;

import com.melnofen.akebimodel.swig.Query2;

import java.util.Iterator;

public class RecordList implements Iterable<RecordList.Record> {
   private final NativeDictionary cursor;
   private final Query2 table;
   private final long count;

   public RecordList(NativeDictionary dictionary, Query2 table) {
      this.cursor = dictionary;
      this.table = table;
      // Captured once, so rows added to the table later are not seen by iterators from this list.
      this.count = table.getTotal();
   }

   @Override
   public Iterator<RecordList.Record> iterator() {
      RecordList.RecordIterator iterator = new RecordList.RecordIterator();
      return iterator;
   }


   // Reuses one Record instance for every element.
   private class RecordIterator implements Iterator<RecordList.Record> {
      RecordList.Record current = new RecordList.Record();
      int index = 0;

      @Override
      public boolean hasNext() {
         boolean result;
         if(this.index < RecordList.this.count) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public RecordList.Record next() {
         // Returns null instead of throwing NoSuchElementException once the rows are used up.
         if(!this.hasNext()) {
            return null;
         } else {
            RecordList.Record record = this.current;
            NativeDictionary dictionary = RecordList.this.cursor;
            String name = RecordList.this.table.resolve(dictionary.getDictionary(), this.index);
            record.name = name;
            // Rows for which isSetAt is true are reported with isNull set and cleared value
            // fields; only the other rows build an ItemRef.
            if(RecordList.this.table.isSetAt(this.index)) {
               record.isNull = true;
               record.numericValue = 0L;
               record.flag = false;
               record.value = null;
            } else {
               long number = RecordList.this.table.getValueAt(this.index);
               boolean flag = RecordList.this.table.hasAt(this.index);
               record.isNull = false;
               record.numericValue = number;
               record.flag = flag;
               NativeDictionary modelDictionary = RecordList.this.cursor;
               ItemRef item = ModelFactory.create(modelDictionary, flag, number);
               record.value = item;
            }

            // Clears the cached segments so getParts recomputes them for the new row rather than
            // returning those of the previous one.
            record.parts = null;
            ++this.index;
            return record;
         }
      }

      @Override
      public void remove() {
         UnsupportedOperationException exception = new UnsupportedOperationException();
         throw exception;
      }
   }

   public static class Record {
      public String name;
      public boolean isNull;
      public long numericValue;
      public boolean flag;
      public ItemRef value;
      private FuriganaSplitter.Segment[] parts;

      /**
       * Computes the segments from value and name on first call and caches them until next() moves
       * to another row; a null ItemRef on a null row is passed to FuriganaSplitter as is.
       */
      public FuriganaSplitter.Segment[] getParts() {
         if(this.parts == null) {
            this.parts = FuriganaSplitter.buildSegments(this.value, this.name);
         }

         return this.parts;
      }
   }
}
