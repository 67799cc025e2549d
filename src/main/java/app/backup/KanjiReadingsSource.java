/*
 * Looks up a kanji's dictionary page and splits the readings stored in its layers into on and kun
 * lists. Each native wrapper is deleted or released once its text has been taken, so only Java
 * strings are returned.
 */
package app.backup;

import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.GlyphList;
import com.melnofen.akebimodel.swig.NativeDescriptor;
import com.melnofen.akebimodel.swig.NativeLayerArray;
import com.melnofen.akebimodel.swig.ReadingType;

import app.dict.loader.DictionarySession;
import app.honorific.TextLookup;

import java.util.ArrayList;

public class KanjiReadingsSource implements TextLookup {

    final private DictionarySession sourceProvider;

    public KanjiReadingsSource(DictionarySession sourceProvider)
    {
        this.sourceProvider = sourceProvider;
    }

    // Returns { on readings, kun readings }, or null when the kanji has none
    @Override
    public String [] [] lookup(String kanji)
    {
        Document3 doc = sourceProvider.getDictionary().getIndex().findPage(kanji);
        // Null comes only from a missing or invalid page or one without layers; a page whose
        // layers hold no readings gives two empty arrays.
        if (doc == null || !doc.isValid()) return null;
        NativeLayerArray mLayerArr = doc.getBody().getFont();
        if (mLayerArr == null || mLayerArr.size() <= 0) return null;
        ArrayList<String> on = new ArrayList<>();
        ArrayList<String> kun = new ArrayList<>();
        int len = mLayerArr.size();
        for (int i = 0; i < len; i++) {
            GlyphList readings = mLayerArr.get(i).getMeta();
            if (readings != null) {
                for (int j = 0, rlen = readings.size(); j < rlen; j++) {
                    NativeDescriptor value = readings.getItem(j);
                    // Only kKunyomi entries count as kun; every other reading type lands in the on
                    // list.
                    if (value.getRecord() == ReadingType.kKunyomi)
                        kun.add(value.getText());
                    else
                        on.add(value.getText());
                    value.delete();
                }
                readings.release();
            }
        }
        mLayerArr.delete();
        doc.delete();
        return new String[][]{on.toArray(new String [on.size()]), kun.toArray(new String[kun.size()])};
    }
}
