package com.talvetro.gc;

import android.text.TextUtils;
import android.util.Log;

import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.lib.debug.DebugFlags;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Builds a status that mentions the returned nicknames and posts it.
 */
final class SinaNicknameCallback
  implements RequestCallback
{
  private final String suffix;
  private DGCInternal internal;

  SinaNicknameCallback(DGCInternal paramDGCInternal, String paramString)
  {
    this.internal = paramDGCInternal;
    this.suffix = paramString;
  }

  @Override
  public final void onFail(RequestError paramRequestError)
  {
    ActiveWrapper.logError("DGCInternal", "request sns/get_sns_nickname error");
    if (this.internal.listener != null)
      this.internal.listener.onSinaStatusUpdateFailed(paramRequestError.message);
  }

  @Override
  public final void onSuccess(Object paramObject)
  {
    try
    {
      // Mentions every returned nickname in front of the status text
      JSONObject localJSONObject1 = new JSONObject(String.valueOf(paramObject)).getJSONObject("result").getJSONObject("nickname");
      Iterator localIterator = localJSONObject1.keys();
      String str = "";
      while (localIterator.hasNext())
      {
        String localString = localJSONObject1.getString((String)localIterator.next());
        // Empty nicknames are skipped. Example: "a" and "b" give "@a @b " followed by a space and
        // the suffix.
        if (TextUtils.isEmpty(localString))
          continue;
        str = str + "@" + localString + " ";
      }
      this.internal.updateSinaStatus(str + " " + this.suffix);
      return;
    }
    catch (Exception localException)
    {
      // A message of null is passed on as is; it is logged only when debugging is on.
      String str = localException.getMessage();
      if ((DebugFlags.enabled) && (str != null))
        Log.e("DGCInternal", str, localException);
      if (this.internal.listener != null)
        this.internal.listener.onSinaStatusUpdateFailed(localException.getMessage());
    }
  }
}
