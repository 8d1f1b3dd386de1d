/*
 * Completes the weekly config refresh that LoginSuccessHandler starts: onFinished stores the
 * current time under key_post_config, which the next login compares against, and success and
 * failure results are ignored.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.bean.ConfigTask;
import com.talvetro.lib.internal.RequestError;

final class PostConfigCallback
  implements ConfigTask.ConfigCallback
{
  private LoginSuccessHandler handler;

  PostConfigCallback(LoginSuccessHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public final void onFinished()
  {
    this.handler.internal.putLongPreference("key_post_config", System.currentTimeMillis());
  }

  @Override
  public final void onFail(RequestError error)
  {
  }

  @Override
  public final void onSuccess(Object result)
  {
  }
}
