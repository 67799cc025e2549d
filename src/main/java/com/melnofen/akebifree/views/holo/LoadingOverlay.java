package com.melnofen.akebifree.views.holo;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnofen.akebifree.R;

import app.handwriting.ServiceProvider;
import app.util.ColorUtils;

public class LoadingOverlay {

    LoadingView loadingView;

    /**
     * The loading view is added only when queueWhenReady returns false; the removal task reads loadingView
     * on the UI thread when it runs.
     */
    public LoadingOverlay(Activity activity, ViewGroup viewGroup, int backColor) {
        RemoveLoadingTask task = new RemoveLoadingTask(this, activity, viewGroup);
        boolean threadRequired = ServiceProvider.provider.queueWhenReady(task);

        if (!threadRequired) {
            loadingView = new LoadingView(viewGroup.getContext());
            loadingView.setColour(ColorUtils.getColor(activity, R.attr.akebiListsAccentColour));
            loadingView.setFlashColour(ColorUtils.getColor(activity, R.attr.akebiListsAccentColourDark));
            viewGroup.addView(loadingView);
        }
    }
}
