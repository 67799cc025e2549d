/*
 * Edits a Rate made of a numeric value and a time unit. Binding fills the number field and unit
 * spinner from the current rate. A positive close parses the text, reads the unit from the spinner
 * position, and persists the new rate and notifies the listener only when it differs. The initial
 * value comes from the persisted string or the XML default, falling back to zero per day.
 */
package com.melnofen.akebifree.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.ui.ViewHelper;
import app.backup.NameProvider;
import app.settings.Rate;
import app.util.AppUtils;

import com.melnofen.akebifree.R;

/**
 * Displays a dialog, with which the user can input a numeric rate and select a unit.
 */
public class RatePreference extends DialogPreference implements NameProvider {

  /**
   * Fallback whenever parsing yields no rate.
   */
  private static final Rate DEFAULT_RATE = new Rate(0.0, Rate.TimeUnit.Day);
  private EditText       numberInput;
  private Spinner        unitSpinner;
  private Rate           rate        = DEFAULT_RATE;
  
  public RatePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupDialogLayout();
  }

  public RatePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupDialogLayout();
  }
  
  private void setupDialogLayout() {
    setDialogLayoutResource(R.layout.rate_preference_dialog);
  }
  
  @Override
  public String getName() {
    return rate.format(getContext());
  }
  
  @Override
  protected void onBindDialogView(View view) {
    view.setBackgroundColor(ViewHelper.getWhiteColor());
    
    numberInput = (EditText) view.findViewById(R.id.rate_preference_dialog_number);
    numberInput.setText(AppUtils.formatNumber(rate.value));
    
    unitSpinner = (Spinner) view.findViewById(R.id.rate_preference_dialog_spinner);
    unitSpinner.setSelection(rate.unit.index);
    
    super.onBindDialogView(view);
  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      // Validate UI inputs
      if (numberInput == null || unitSpinner == null) {
        super.onDialogClosed(true);
        return;
      }
      
      double newValue;
      try {
        // Text that does not parse, such as an empty field or "abc", leaves the rate unchanged.
        newValue = Double.parseDouble(numberInput.getText().toString());
      }
      catch (NumberFormatException e) {
        super.onDialogClosed(true);
        return;
      }
      
      Rate newRate = new Rate(newValue, Rate.TimeUnit.fromIndex(unitSpinner.getSelectedItemPosition()));
      // An equal rate skips both persisting and the listener call.
      if (!newRate.equals(rate)) {
        persistString(newRate.toString());
        rate = newRate;
        callChangeListener(newRate);
      }
    }
    
    super.onDialogClosed(positiveResult);
  }
  
  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return Rate.parse(a.getString(index));
  }
  
  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    // When not restoring, defaultValue is the Rate.parse result from onGetDefaultValue, which may
    // be null.
    Rate newRate = restorePersistedValue
        ? Rate.parse(getPersistedString(""))
        : (Rate) defaultValue;
    
    rate = newRate != null ? newRate : DEFAULT_RATE;
  }
}
