/*
 * Adapts a RequestCallback to an optional DGC.getBilateralCallback: a failure becomes a message
 * through DGCInternal.toErrorMessage, and a success hands the result on as a PlayerList.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class GetBilateralCallbackAdapter
  implements RequestCallback
{
  private final DGC.getBilateralCallback callback;
  private DGCInternal internal;

  GetBilateralCallbackAdapter(DGCInternal internal, DGC.getBilateralCallback callback)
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
    // The cast assumes the request produced a PlayerList, and it only runs when a callback is set.
    if (this.callback != null)
      this.callback.onBilateralGot((PlayerList)result);
  }
}
