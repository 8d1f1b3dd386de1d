package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

import java.util.Date;
import java.util.HashMap;

/**
 * Applies the submitted profile changes to the cached player once the server accepts them.
 */
final class UpdateUserInfoCallbackAdapter
  implements RequestCallback
{
  private final DGC.updateUserInfoCallback callback;
  private DGCInternal internal;
  private final String message;
  private final Date birthday;
  private final int gender;
  private final String nickname;
  private final HashMap params;

  UpdateUserInfoCallbackAdapter(DGCInternal paramDGCInternal, HashMap paramHashMap, String paramString1, int paramInt, Date paramDate, String paramString2, DGC.updateUserInfoCallback paramupdateUserInfoCallback)
  {
    this.internal = paramDGCInternal;
    this.params = paramHashMap;
    this.nickname = paramString1;
    this.gender = paramInt;
    this.birthday = paramDate;
    this.message = paramString2;
    this.callback = paramupdateUserInfoCallback;
  }

  @Override
  public final void onFail(RequestError paramRequestError)
  {
    if (this.callback != null)
      this.callback.onFailed(this.internal.toErrorMessage(paramRequestError));
  }

  @Override
  public final void onSuccess(Object paramObject)
  {
    Player localPlayer = this.internal.getCurrentPlayer();
    // Only keys present in params are copied, so fields not sent stay unchanged locally.
    if (this.params.containsKey("nickname"))
      localPlayer.nickname = this.nickname;
    if (this.params.containsKey("gender"))
      localPlayer.gender = this.gender;
    if ((this.params.containsKey("birthdate")) && (this.birthday != null))
      localPlayer.birthday = this.birthday;
    if (this.params.containsKey("message"))
      localPlayer.message = this.message;
    // The callback runs after the local update, so it sees the new values.
    if (this.callback != null)
      this.callback.onUserInfoUpdated();
  }
}
