/*
 * Builds the items shown in the results view: four-line text frames for a dictionary selection and
 * full-width text blocks. createFrame lets the script mode supply every line from the selection.
 * createFrameWithText starts from given text and derives the kana and romanised lines from
 * furigana segments. Each built item carries its selection or given tag, which ResultsView hands
 * to its click listener.
 */
package com.melnofen.akebifree.views.results;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;

import androidx.core.content.ContextCompat;

import app.backup.FuriganaSplitter;
import app.backup.PartOfSpeechMapper;
import app.backup.VerbFormResolver;
import app.grammar.WordType;
import app.settings.EntryOrdering;
import app.settings.ScriptMode;
import app.ui.model.Element;
import app.ui.model.Group;
import app.ui.model.Selection;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;

// 用于创建条目显示的item
public class ResultFactory {

    // 创建一个文本框
    public static ResultTextFrame createFrame(Context context, Selection selection, ScriptMode itemType, EntryOrdering ordering, int highlightBackground, int bgColor) {
        return createFrameWithText(context, selection, null, itemType, ordering, ContextCompat.getDrawable(context, R.drawable.result_highlighter), highlightBackground, bgColor, false);
    }

    // 创建一个文本框，指定其内容
    public static ResultTextFrame createFrameWithText(Context context, Selection selection, String text, ScriptMode itemType, EntryOrdering ordering, Drawable drawable, int highlightBackground, int bgColor, boolean hideParticle) {
        // The lines map to the frame's rows from top to bottom: romanised hint, kana, main text,
        // an alternative shown beside it, and the part-of-speech line, which stays empty if no
        // selection is given or if it is hidden.
        String line1 = null;
        String line2 = null;
        String line3 = text;
        String line3alt = null;
        String line4 = "";
        if (selection != null) {
            boolean showPos = true;
            if (hideParticle) {
                // 父节点含有助词时不显示最后一行
                Element node = selection.getNode();
                if (node != null) {
                    Group parent = node.getParent();
                    if (parent != null) {
                        // Any particle among the parent group's parts of speech hides the whole
                        // last line.
                        WordType[] types = PartOfSpeechMapper.collectPos(parent);
                        for (WordType type : types) {
                            if (type == WordType.Particle) {
                                showPos = false;
                                break;
                            }
                        }
                    }
                }
            }

            // 获取显示文本
            if (text == null) {
                line1 = itemType.romajiHint(selection);
                line2 = itemType.kanaText(selection);
                line3 = itemType.pickText(selection);
                line3alt = itemType.readingHint(selection);
            } else {
                StringBuilder builder = null;
                // 先检查读音
                if (itemType.allowsKana() || itemType.allowsRomaji()) {
                    // 获取连续的读音
                    builder = new StringBuilder();
                    // Segments with a reading contribute that reading and the others their own
                    // text, so the result is the full reading of the text in one string.
                    for (FuriganaSplitter.Segment segment : FuriganaSplitter.buildSegments(selection, text)) {
                        if (segment.reading == null) {
                            builder.append(segment.text);
                        } else {
                            builder.append(segment.reading);
                        }
                    }
                    String kanaText = builder.toString();
                    // The kana line is dropped when it matches the text, as happens for text
                    // written only in kana.
                    boolean printLine2 = itemType.allowsKana() && !kanaText.equals(text);

                    line2 = printLine2 ? kanaText : null;
                    if (itemType.allowsRomaji()) {
                        line1 = VerbFormResolver.resolveVerbForm(selection, kanaText, text);
                        // A romanised form equal to the kana line adds nothing, so it is removed.
                        if (kanaText.equals(line1)) {
                            line1 = null;
                        }
                    } else {
                        line1 = null;
                    }
                }

                line3 = text;
                line3alt = null;
            }

            if (showPos) {
                line4 = selection.formatRange(25, 3, 15, ordering);
            }
        }

        ResultTextFrame item = new ResultTextFrame(context, line1, line2, line3, line3alt, line4, drawable, highlightBackground, bgColor);
        item.setTag(selection);
        return item;
    }

    /**
     * Only items with a tag get the highlighter drawable, so untagged text shows no press
     * feedback, because DrawableResultItem ignores touches when it has no drawable.
     */
    public static LayoutResultItem createLayoutItem(Context context, CharSequence text, Object tag, int fillColor, int bgColor) {
        Drawable drawable = null;
        if (tag != null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.result_highlighter);
        }
        int paddingpx = ViewUtils.dpToPx(16.0f, context);
        // The same 16 dp pixel value serves as the text size and both paddings; bgColor becomes
        // the spacing colour, and fillColor, set below, fills the text area.
        LayoutResultItem item = new LayoutResultItem(text, paddingpx, paddingpx, paddingpx, drawable, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, 0, bgColor);
        // Full width makes measureWidth return -1, which ResultsView turns into the whole width
        // limit.
        item.setFillWidth(true);
        item.setBackgroundColor(fillColor);
        item.setTag(tag);
        return item;
    }
}
