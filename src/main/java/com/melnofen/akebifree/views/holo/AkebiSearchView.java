/*
 * Extends the support-library SearchView by reaching its private members through reflection. Once,
 * at class load, it looks up the query text view field, the close button field, setImeVisibility
 * on the text view's declared type, and onCloseClicked, and makes them accessible. Each instance
 * reads the text view and close button after the superclass constructor, then replaces the close
 * button's click handler. The new handler asks the CloseClickListener first and runs SearchView's
 * own close logic only when the listener returns false. Any reflection failure is rethrown as an
 * unchecked exception.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AkebiSearchView extends SearchView {
    /**
     * Return true when the click is handled, so SearchView's default close behaviour is skipped.
     */
    public interface CloseClickListener {
        boolean onCloseClick();
    }

    private SearchAutoComplete mSearchSrcTextView;
    private ImageView mCloseButton;

    private final static Field FIELD_SEARCH_SRC_TEXTVIEW;
    private final static Field FIELD_CLOSE_BUTTON;
    private final static Method METHOD_SET_IME_VISIBILITY;
    private final static Method METHOD_ON_CLOSE_CLICKED;
    private CloseClickListener clickListener;

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // setCloseButtonClickListener must be called before the close button can be clicked,
            // because the listener is called with no null check.
            if (!clickListener.onCloseClick()) {
                try {
                    METHOD_ON_CLOSE_CLICKED.invoke(AkebiSearchView.this);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    };

    static {
        // getDeclaredField and getDeclaredMethod throw rather than return null. A member that is
        // missing surfaces as a RuntimeException during class initialisation, which makes the
        // class unusable.
        try {
            FIELD_SEARCH_SRC_TEXTVIEW = SearchView.class.getDeclaredField("mSearchSrcTextView");
            if (FIELD_SEARCH_SRC_TEXTVIEW == null) {
                throw new RuntimeException();
            }
            FIELD_SEARCH_SRC_TEXTVIEW.setAccessible(true);

            FIELD_CLOSE_BUTTON = SearchView.class.getDeclaredField("mCloseButton");
            if (FIELD_CLOSE_BUTTON == null) {
                throw new RuntimeException();
            }
            FIELD_CLOSE_BUTTON.setAccessible(true);

            // The method is looked up on the field's declared type, so it follows whatever class
            // SearchView declares for the query view.
            METHOD_SET_IME_VISIBILITY = FIELD_SEARCH_SRC_TEXTVIEW.getType().getDeclaredMethod("setImeVisibility", boolean.class);
            if(METHOD_SET_IME_VISIBILITY == null)
                throw new RuntimeException();
            METHOD_SET_IME_VISIBILITY.setAccessible(true);

            METHOD_ON_CLOSE_CLICKED = SearchView.class.getDeclaredMethod("onCloseClicked");
            if(METHOD_ON_CLOSE_CLICKED == null)
                throw new RuntimeException();
            METHOD_ON_CLOSE_CLICKED.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    public AkebiSearchView(Context context) {
        super(context);
        init();
    }

    public AkebiSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AkebiSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            // This runs after the superclass constructor, so SearchView has already created both
            // children that are read here.
            mSearchSrcTextView = (SearchAutoComplete) FIELD_SEARCH_SRC_TEXTVIEW.get(this);
            mCloseButton = (ImageView) FIELD_CLOSE_BUTTON.get(this);
            // This replaces the click listener SearchView set on its close button.
            mCloseButton.setOnClickListener(onClickListener);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public SearchAutoComplete getQueryTextView() {
        return mSearchSrcTextView;
    }

    public void setCloseButtonClickListener(CloseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setImeVisibility(boolean visibility) {
        try {
            // The call is made on the stored query view, and both reflection exceptions are
            // rethrown unchecked.
            METHOD_SET_IME_VISIBILITY.invoke(mSearchSrcTextView, visibility);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
