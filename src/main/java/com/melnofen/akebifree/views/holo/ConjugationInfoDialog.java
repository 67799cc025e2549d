/*
 * Dialog that hands its start index, info source and click callback to BasicInfoDialog, adding the
 * conjugation item-type string resource as the final argument.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;

import app.dialog.BasicInfoDialog;
import com.melnofen.akebifree.R;

public class ConjugationInfoDialog extends BasicInfoDialog
{
    public ConjugationInfoDialog(Context context,
            int initialIndex,
            InfoGridView.InfoSource source,
            Runnable infoClickedCallback)
    {
        super(context, initialIndex, source, infoClickedCallback, R.string.conjugation_info_dialog_item_type);
    }
}
