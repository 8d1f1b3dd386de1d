package com.talvetro.gc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the OK button of the input dialog based on the entered text length.
 */
final class PasswordLengthWatcher
  implements TextWatcher
{
  private DGCInternal internal;

  PasswordLengthWatcher(DGCInternal paramDGCInternal)
  {
    this.internal = paramDGCInternal;
  }

  @Override
  public final void afterTextChanged(Editable paramEditable)
  {
    // The positive button is enabled only for input of at least 8 characters
    if (this.internal.inputDialog != null)
      this.internal.inputDialog.getButton(-1).setEnabled(paramEditable.toString().length() >= 8);
  }

  @Override
  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
