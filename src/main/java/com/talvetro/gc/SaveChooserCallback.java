/*
 * Stores a successful result string in the given SharedPreferences under p_list_chooser, and a
 * failure changes nothing; commit writes synchronously on the calling thread.
 */
package com.talvetro.gc;

import android.content.SharedPreferences;

import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class SaveChooserCallback
  implements RequestCallback
{
  private final SharedPreferences preferences;
  private DGCInternal internal;

  SaveChooserCallback(DGCInternal internal, SharedPreferences preferences)
  {
    this.preferences = preferences;
  }

  @Override
  public final void onFail(RequestError error)
  {
  }

  @Override
  public final void onSuccess(Object result)
  {
    // The cast assumes a String result, and a null result removes the key, since putString with
    // null acts as remove.
    this.preferences.edit().putString("p_list_chooser", (String)result).commit();
  }
}
