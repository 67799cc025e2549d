/*
 * Base for the word view's sections: each keeps its owning WordView and reaches the context,
 * views, current word, strings and handler through it. Subclasses supply their root view through
 * getView and rebuild their contents in refresh.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.ui.model.Selection;

abstract class Section {
	protected final WordView wordView;

	/**
	 * Subclass field initializers that call findView run after this constructor, so wordView is
	 * already set for them.
	 */
	protected Section(WordView wordView) {
		this.wordView = wordView;
	}

	protected Context getContext() {
		return wordView.getContext();
	}

	protected View findView(int id) {
		return wordView.findViewById(id);
	}

	protected Selection getWord() {
		return wordView.getCurrentWord();
	}

	protected String getString(int resId) {
		return wordView.getContext().getString(resId);
	}


	public abstract View getView();
	/**
	 * Sections post work to this handler from other threads so that it runs where the word view's
	 * handler runs.
	 */
	protected Handler getHandler() { return wordView.getWordViewHandler(); }

	public abstract void refresh();
}
