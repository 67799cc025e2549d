/*
 * Watches search box edits and, once the service provider is ready, reapplies the text on the UI
 * thread through TextChangeRunnable and SearchUpdateRunnable. Text starting with U+FFF0 carries a
 * radical id: that radical is toggled and the text erased. Any other text is looked up, and a
 * found page's radical list becomes the radical view's highlighted set.
 */
package com.melnofen.akebifree.activities.search;

import android.text.Editable;
import android.text.TextWatcher;

import app.handwriting.ServiceProvider;
import app.util.AppUtils;

import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.NativeScalar;

class SearchTextWatcher implements TextWatcher {
    final SearchInputController controller;

    SearchTextWatcher(SearchInputController controller) {
        this.controller = controller;
    }

    final void updateSearchFromText(Editable s) {
        int[] radicalSet = null;
        
        if (s.length() >= 1) {
            if (AppUtils.regionMatches(s, 0, "\uFFF0")) {
                // radical
                this.controller.radicalsView.toggleRadical(Integer
                  .parseInt(s.toString().substring(1)));
                // Clearing starts another pass with empty text, which resets the set.
                s.clear();
            } else {
                // query
                String qtext = s.toString();
                if (this.controller.activity.shouldLowerCase()) {
                    qtext = qtext.toLowerCase();
                }

                Document2 lookup = ServiceProvider.getWordLookup(this.controller.activity);
                if (lookup != null) {
                    Document3 doc = lookup.findPage(qtext);
                    if (doc.isValid()) {
                        NativeScalar radicals = doc.getRoot().getChild().getSelection();

                        // The array is sized from the selection's count and filled index by index.
                        radicalSet = new int[(int) radicals.getLongValue()];

                        for (int i = 0; i < radicals.getLongValue(); i++) {
                            radicalSet[i] = radicals.getIntValue(i);
                        }
                    }
                }
            }
        }

        this.controller.radicalsView.setSelectionSet(
          this.controller.currentRadicalId, radicalSet);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The edit is applied later, when the service provider is ready.
        ServiceProvider.provider.runWhenReady(new TextChangeRunnable(this, s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
