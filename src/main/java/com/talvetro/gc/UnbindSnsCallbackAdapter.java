/*
 * Reports an SNS unbind request's outcome to an optional DGC.UnBindSNSCallback, and the error
 * details are dropped on failure.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class UnbindSnsCallbackAdapter
  implements RequestCallback
{
  private final DGC.UnBindSNSCallback callback;
  private DGCInternal internal;

  UnbindSnsCallbackAdapter(DGCInternal internal, DGC.UnBindSNSCallback callback)
  {
    this.internal = internal;
    this.callback = callback;
  }

  @Override
  public final void onFail(RequestError error)
  {
    if (this.callback != null)
      this.callback.onunBindFailed();
  }

  @Override
  public final void onSuccess(Object result)
  {
    // The local binding is cleared before the callback runs, and even when no callback exists, so
    // code the callback triggers already sees no binding.
    this.internal.setSnsBinding((LibraryImpl.SnsBinding)null);
    if (this.callback != null)
      this.callback.onunBindSuccess();
  }
}
