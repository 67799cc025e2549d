/*
 * Converts between Java values and native SWIG model types. Bounds values are packed into an int
 * or compared by the same fields. Query frames become ItemRef wrappers around a FolderRef or
 * ChildRef, and strings, int arrays and id lists are copied into native holders. Every method is
 * static and keeps no state.
 */
package app.model;

import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.cache.view.RefTable;
import app.data.ref.ItemRef;
import app.dict.index.LanguageEntry;
import app.dict.loader.NativeDictionary;
import app.settings.EntryOrdering;
import app.ui.model.Element;

import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.CachedString;
import com.melnofen.akebimodel.swig.ConfigHandle;
import com.melnofen.akebimodel.swig.NativeScalar;
import com.melnofen.akebimodel.swig.NativeSelector;
import com.melnofen.akebimodel.swig.NativeStringValue;
import com.melnofen.akebimodel.swig.NativeWriter;
import com.melnofen.akebimodel.swig.ElementList;
import com.melnofen.akebimodel.swig.Query2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ModelConverter {
	
	/**
	 * Packs a Bounds into one int: 0 for null or invalid, otherwise getLeft()+1 in the low bits,
	 * with bit 31 set when isEmpty(). For example, left 5 gives 6, or 0x80000006 (a negative int)
	 * when empty; the +1 keeps a valid left of 0 apart from the invalid result 0.
	 */
	public static int toInt(Bounds match) {
        if (match == null)
            return 0;
        if (!match.isValid())
            return 0;
        int result = 0;
        if (match.isEmpty())
            result |= 1 << 31;
        result |= (int) match.getLeft() + 1;
        return result;
    }
	
	public static ItemRef build(NativeDictionary dictionary, Query2 frame, int i) {
        // hasAt picks the element kind, getValueAt gives the dictionary index, and countAt gives
        // the descriptor slot used below.
        boolean isFile = frame.hasAt(i);
        long index = frame.getValueAt(i);
        long slot = frame.countAt(i);
        Element element;
        if (isFile) {
            element = new FolderRef(dictionary, dictionary.getDictionary().getSlot(index));
        }
        else {
            element = new ChildRef(dictionary, dictionary.getDictionary().getNode(index));
        }
        RefTable descriptor = null;
        // A negative slot means no descriptor, so descriptor stays null. Otherwise the descriptor is
        // looked up through the element's parent.
        if (slot >= 0)
            descriptor = (RefTable) element.getParent().getSectionAt((int) slot);

        // FolderRef uses the two-argument ItemRef constructor; ChildRef uses the three-argument
        // one with null in the middle.
        return isFile ? new ItemRef((FolderRef) element, descriptor) : new ItemRef((ChildRef) element, null, descriptor);
    }
	
	public static ConfigHandle toSwigStrings(ArrayList<String> strings) {
        ConfigHandle result = new ConfigHandle();
        int size = strings.size();
        result.setLimit(size);
        for (int i = 0; i < size; i++)
            result.setName(strings.get(i));
        return result;
    }
	
	private static NativeScalar toSwigIntArray(int[] original) {
        NativeScalar result = new NativeScalar();
        result.setLongValue(original.length);
        for (int i = 0; i < original.length; i++)
            result.setIntValue(original[i]);
        return result;
    }
	
	public static NativeWriter toSwigCharArray(NativeStringValue[] original) {
        NativeWriter result = new NativeWriter();
        for (int i = 0; i < original.length; i++)
            result.setText(original[i]);
        return result;
    }
	
	/**
	 * Keeps only notes whose code maps, through the dictionary converter, to a language in the
	 * ordering, and joins notes of one language with "\n" in list order, so notes "a" then "b"
	 * give "a\nb". The ordering serves only as a filter; the returned HashMap has no key order.
	 */
	public static HashMap<LanguageEntry, StringBuilder> groupNotesByElement(NativeDictionary dictionary, EntryOrdering ordering, ElementList list) {
        int size = list.size();
        HashSet<LanguageEntry> orderSet = ordering.toSet();
        HashMap<LanguageEntry, StringBuilder> tempResult = new HashMap<LanguageEntry, StringBuilder>();
        for (int i = 0; i < size; i++) {
            CachedString note = list.getElement(i);
            LanguageEntry code = dictionary.getConverter().getById(note.getCode());
            if (orderSet.contains(code)) {
                String text = note.getValue();
                StringBuilder result = tempResult.get(code);
                if (result == null) {
                    result = new StringBuilder(text);
                    tempResult.put(code, result);
                }
                else
                    result.append("\n").append(text);
            }
        }

        return tempResult;
    }
	
	/**
	 * Equal when both are the same reference or both are null, when both are invalid whatever
	 * their other fields, or when both are valid with equal isEmpty() and getLeft(), the same
	 * fields toInt encodes.
	 */
	public static boolean sameValue(Bounds p1, Bounds p2) {
        if (p1 == p2)
            return true;
        if (p1 == null || p2 == null)
            return false;
        boolean isValid = p1.isValid();
        if (isValid != p2.isValid())
            return false;
        if (!isValid)
            return true;
        if (p1.isEmpty() != p2.isEmpty())
            return false;
        return p1.getLeft() == p2.getLeft();
    }
	
	public static int[] fromSwigIntArray(NativeScalar array) {
        final long length = array.getLongValue();
        final int[] result = new int[(int) length];
        for (int i = 0; i < result.length; i++)
            result[i] = array.getIntValue(i);
        return result;
    }
	
	public static NativeStringValue[] toChars(CharSequence csq) {
        ArrayList<NativeStringValue> sv = new ArrayList<NativeStringValue>();
        for (int i = 0; i < csq.length(); i++) {
            // Each UTF-16 unit is read as a short; a high surrogate followed by a low one becomes
            // one pair value and the index skips the low unit, so one supplementary character plus
            // one other character gives two entries.
            short sc = (short) csq.charAt(i);
            NativeStringValue svQuick;
            if (Character.isHighSurrogate((char) sc) && i + 1 < csq.length() && Character.isLowSurrogate(csq.charAt(i + 1)))
                svQuick = NativeStringValue.ofPair(sc, (short) csq.charAt(++i));
            else
                svQuick = NativeStringValue.ofCode(sc);
            sv.add(svQuick);
        }

        NativeStringValue[] svList = new NativeStringValue[sv.size()];
        sv.toArray(svList);
        return svList;
    }
	
	/**
     * Convert a string to a SWIG array of character codes.
     */
    public static NativeWriter toSwigString(CharSequence text) {
        return toSwigCharArray(toChars(text));
    }
	
	/**
     * Convert a list of item indices to the equivalent SWIG list
     * of SWIG item IDs.
     */
    public static NativeSelector toSwigIntSet(int[] ids)
    {
        // A null id array yields an empty selector instead of failing.
        if (ids == null)
            return new NativeSelector();
        NativeScalar keys = toSwigIntArray(ids);
        NativeSelector result = new NativeSelector();
        result.matches(keys);
        // The temporary native array is released right after matches(); only the selector is
        // returned.
        keys.delete();
        return result;
    }
}
