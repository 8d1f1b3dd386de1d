/*
 * Passes a post-message request's outcome to an optional DGC.postMessageCallback: a failure
 * becomes a message through DGCInternal.toErrorMessage, and a success is reported as onMessagePost
 * without the result.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class PostMessageCallbackAdapter
  implements RequestCallback
{
  private final DGC.postMessageCallback callback;
  private DGCInternal internal;

  PostMessageCallbackAdapter(DGCInternal internal, DGC.postMessageCallback callback)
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
      this.callback.onMessagePost();
  }
}
