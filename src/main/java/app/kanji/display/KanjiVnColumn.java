/*
 * Exposes an element's transform list as an indexed column. The count and each item come from that
 * list, and the display text at the same position comes from the element's shape, so the shape
 * needs an item for every transform index.
 */
package app.kanji.display;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.CharacterSet2;
import com.melnofen.akebimodel.swig.Element;

public class KanjiVnColumn extends IndexedListInfo<CharacterSet2> {
    public KanjiVnColumn(
            int key,
            int labelID,
            int helpID,
            CharacterSet2 kind) {
        super(key, labelID, helpID, R.string.kanji_info_vn_help,
                kind);
    }

    /**
     * Passes the vn help string in the slot where the four-argument form passes helpID.
     */
    public KanjiVnColumn(
            int key,
            int labelID,
            CharacterSet2 kind) {
        super(key, labelID, R.string.kanji_info_vn_help, kind);
    }

    @Override
    public int getCount(Element element) {
        return element.getTransform().size();
    }

    @Override
    public CharacterSet2 getItem(Element element, int position) {
        return element.getTransform().get(position);
    }

    @Override
    public String getText(Element element, int position) {
        return element.getShape().getItem(position);
    }
}
