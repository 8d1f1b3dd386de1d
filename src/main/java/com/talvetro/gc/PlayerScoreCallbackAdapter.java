/*
 * Forwards a player-score request's outcome to an optional DGC.GetPlayerScoreCallback: the error's
 * raw message on failure, and the score from the PlayerScore result on success.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.bean.PlayerScore;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class PlayerScoreCallbackAdapter
  implements RequestCallback
{
  private final DGC.GetPlayerScoreCallback callback;
  private DGCInternal internal;

  PlayerScoreCallbackAdapter(DGCInternal internal, DGC.GetPlayerScoreCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onFail(RequestError error)
  {
    if (this.callback != null)
      this.callback.onScoreFetchFail(error.message);
  }

  @Override
  public final void onSuccess(Object result)
  {
    // The cast runs before the null check, so a result that is not a PlayerScore throws even when
    // no callback is set.
    PlayerScore playerScore = (PlayerScore)result;
    if (this.callback != null)
      this.callback.onScoreFetched(playerScore.getScore());
  }
}
