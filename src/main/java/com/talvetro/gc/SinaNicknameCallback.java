/*
 * Completes a status update that mentions users. A nickname reply becomes a string of @-mentions,
 * which is passed with the stored suffix to DGCInternal.updateSinaStatus. A request failure or a
 * reply that cannot be parsed is reported as onSinaStatusUpdateFailed to the internal listener, if
 * one is set.
 */
package com.talvetro.gc;

import android.text.TextUtils;
import android.util.Log;

import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.lib.debug.DebugFlags;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

import java.util.Iterator;

import org.json.JSONObject;

final class SinaNicknameCallback
  implements RequestCallback
{
  private final String suffix;
  private DGCInternal internal;

  SinaNicknameCallback(DGCInternal internal, String suffix)
  {
    this.internal = internal;
    this.suffix = suffix;
  }

  @Override
  public final void onFail(RequestError error)
  {
    ActiveWrapper.logError("DGCInternal", "request sns/get_sns_nickname error");
    if (this.internal.listener != null)
      this.internal.listener.onSinaStatusUpdateFailed(error.message);
  }

  @Override
  public final void onSuccess(Object result)
  {
    try
    {
      // Mentions every returned nickname in front of the status text
      JSONObject nicknames = new JSONObject(String.valueOf(result)).getJSONObject("result").getJSONObject("nickname");
      // A missing result or nickname key throws JSONException and lands in the catch below.
      Iterator iterator = nicknames.keys();
      String mentions = "";
      while (iterator.hasNext())
      {
        String nickname = nicknames.getString((String)iterator.next());
        if (TextUtils.isEmpty(nickname))
          continue;
        // For example, nicknames a and b give "@a @b ", which is sent as "@a @b  " plus the
        // suffix, in key-iteration order; with no nicknames only a space comes before the suffix.
        mentions = mentions + "@" + nickname + " ";
      }
      this.internal.updateSinaStatus(mentions + " " + this.suffix);
      return;
    }
    catch (Exception e)
    {
      String message = e.getMessage();
      if ((DebugFlags.enabled) && (message != null))
        Log.e("DGCInternal", message, e);
      if (this.internal.listener != null)
        this.internal.listener.onSinaStatusUpdateFailed(e.getMessage());
    }
  }
}
