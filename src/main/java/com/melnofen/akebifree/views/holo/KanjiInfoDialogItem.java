/*
 * A BasicInfoDialog set up with the kanji item type string; every other behaviour comes from the
 * base class.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;

import com.melnofen.akebifree.R;

import app.dialog.BasicInfoDialog;

public class KanjiInfoDialogItem extends BasicInfoDialog {
	public KanjiInfoDialogItem (Context context, int itemNumber, InfoGridView.InfoSource dataSource, Runnable onDoneListener) {
		super(context, itemNumber, dataSource, onDoneListener, R.string.kanji_info_dialog_item_type);
	}
}
