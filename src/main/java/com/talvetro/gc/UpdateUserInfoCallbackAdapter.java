/*
 * Applies a successful user-info update to the cached current player and then notifies the
 * optional DGC.updateUserInfoCallback; a failure leaves the player unchanged and reports a message
 * from DGCInternal.toErrorMessage.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

import java.util.Date;
import java.util.HashMap;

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

  UpdateUserInfoCallbackAdapter(DGCInternal internal, HashMap params, String nickname, int gender, Date birthday, String message, DGC.updateUserInfoCallback callback)
  {
    this.internal = internal;
    this.params = params;
    this.nickname = nickname;
    this.gender = gender;
    this.birthday = birthday;
    this.message = message;
    this.callback = callback;
  }

  @Override
  public final void onFail(RequestError error)
  {
    if (this.callback != null)
      this.callback.onFailed(this.internal.toErrorMessage(error));
  }

  @Override
  public final void onSuccess(Object result)
  {
    Player player = this.internal.getCurrentPlayer();
    // The request params decide which fields were sent, and only those are copied. For example,
    // params holding only nickname and gender change just those two fields, and a birthdate key
    // with a null date keeps the old birthday.
    if (this.params.containsKey("nickname"))
      player.nickname = this.nickname;
    if (this.params.containsKey("gender"))
      player.gender = this.gender;
    if ((this.params.containsKey("birthdate")) && (this.birthday != null))
      player.birthday = this.birthday;
    if (this.params.containsKey("message"))
      player.message = this.message;
    if (this.callback != null)
      this.callback.onUserInfoUpdated();
  }
}
