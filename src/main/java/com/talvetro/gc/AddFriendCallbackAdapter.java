/*
 * Relays the outcome of an add-friend request to an optional DGC.addFriendCallback, turning a
 * RequestError into a message through DGCInternal.toErrorMessage.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class AddFriendCallbackAdapter
  implements RequestCallback
{
  private final DGC.addFriendCallback callback;
  private DGCInternal internal;

  AddFriendCallbackAdapter(DGCInternal internal, DGC.addFriendCallback callback)
  {
    this.internal = internal;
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
    if (this.callback != null)
      this.callback.onFriendAdded();
    // This runs even when no callback is set, so the current player's friend count grows by one
    // for each successful request.
    this.internal.getCurrentPlayer().totalFriends++;
  }
}
