/*
 * Passes the friends request's result to an optional DGC.getFriendsCallback as a PlayerList, or
 * its failure as a message built by DGCInternal.toErrorMessage.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class GetFriendsCallbackAdapter
  implements RequestCallback
{
  private final DGC.getFriendsCallback callback;
  private DGCInternal internal;

  GetFriendsCallbackAdapter(DGCInternal internal, DGC.getFriendsCallback callback)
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
    // The unchecked PlayerList cast happens only when a callback exists; otherwise the result is
    // ignored.
    if (this.callback != null)
      this.callback.onFriendsGot((PlayerList)result);
  }
}
