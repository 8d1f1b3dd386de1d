/*
 * Watches the text typed into DGCInternal's input dialog and keeps its positive button enabled
 * only while the text is long enough; the other two TextWatcher callbacks do nothing.
 */
package com.talvetro.gc;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

final class PasswordLengthWatcher
  implements TextWatcher
{
  private DGCInternal internal;

  PasswordLengthWatcher(DGCInternal internal)
  {
    this.internal = internal;
  }

  @Override
  public final void afterTextChanged(Editable s)
  {
    // The positive button is enabled only for input of at least 8 characters
    if (this.internal.inputDialog != null)
      this.internal.inputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().length() >= 8);
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
