package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

/**
 * Relays the post-message result to the caller's callback; a null callback makes both outcomes
 * no-ops.
 */
final class PostMessageCallbackAdapter
  implements RequestCallback
{
  private final DGC.postMessageCallback callback;
  private DGCInternal internal;

  PostMessageCallbackAdapter(DGCInternal paramDGCInternal, DGC.postMessageCallback parampostMessageCallback)
  {
    this.internal = paramDGCInternal;
    this.callback = parampostMessageCallback;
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
    if (this.callback != null)
      this.callback.onMessagePost();
  }
}
