package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

/**
 * Relays the bilateral request result to the caller's callback; a null callback makes both
 * outcomes no-ops.
 */
final class GetBilateralCallbackAdapter
  implements RequestCallback
{
  private final DGC.getBilateralCallback callback;
  private DGCInternal internal;

  GetBilateralCallbackAdapter(DGCInternal paramDGCInternal, DGC.getBilateralCallback paramgetBilateralCallback)
  {
    this.internal = paramDGCInternal;
    this.callback = paramgetBilateralCallback;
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
    // The cast assumes the request was parsed into a PlayerList.
    if (this.callback != null)
      this.callback.onBilateralGot((PlayerList)paramObject);
  }
}
