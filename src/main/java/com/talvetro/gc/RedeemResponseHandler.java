/*
 * Turns the redeem reply into feedback. Both paths first dismiss the progress dialog, and a
 * failure shows a code-specific message through DGCInternal.showRedeemError. A success is checked
 * against the current game and the PaymentAPI product list before the optional DGC.RedeemListener
 * is told, and each matching item's count grows by one.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.bean.RedeemResult;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

import java.util.Iterator;

final class RedeemResponseHandler
  implements RequestCallback
{
  private final Activity activity;
  private RedeemClickListener clickListener;
  private final ProgressDialog dialog;
  private final DGC.RedeemListener listener;

  RedeemResponseHandler(RedeemClickListener paramRedeemClickListener, ProgressDialog paramProgressDialog, DGC.RedeemListener paramRedeemListener, Activity paramActivity)
  {
    this.clickListener = paramRedeemClickListener;
    this.dialog = paramProgressDialog;
    this.listener = paramRedeemListener;
    this.activity = paramActivity;
  }

  @Override
  public final void onFail(RequestError paramRequestError)
  {
    // Any exception from dismiss is swallowed, so the reply is still handled.
    try
    {
      this.dialog.dismiss();
    }
    catch (Exception localException)
    {
    }
    String str = "兑换失败";
    // Codes 3001 to 3005 each pick their own message, and any other code keeps the generic message
    // set above.
    switch (paramRequestError.code)
    {
    case 3001:
      str = "兑换码不存在";
      break;
    case 3002:
      str = "该兑换码所对应的道具不在此游戏中";
      break;
    case 3003:
      str = "兑换码已经过期";
      break;
    case 3004:
      str = "您已经拥有该兑换码所对应道具";
      break;
    case 3005:
      str = "您拥有的该兑换码所对应道具已经超过最大数量限制";
      break;
    default:
      break;
    }
    this.clickListener.internal.showRedeemError(this.activity, str);
  }

  @Override
  public final void onSuccess(Object paramObject)
  {
    try
    {
      this.dialog.dismiss();
    }
    catch (Exception localException)
    {
    }
    RedeemResult localRedeemResult = (RedeemResult)paramObject;
    // There are three outcomes: a nonzero status with neither a product nor a game, a zero status
    // with both, and any other mix; the first and the last give the same onRedeemFail message.
    if ((localRedeemResult.status != 0) && (localRedeemResult.product == null) && (localRedeemResult.game == null))
    {
      if (this.listener != null)
        this.listener.onRedeemFail("兑换道具失败，该兑换码只能兑换乐币");
    }
    else if ((localRedeemResult.status == 0) && (localRedeemResult.product != null) && (localRedeemResult.game != null))
    {
      // For example, a product that belongs to another game id gets the other-game failure, and no
      // item changes.
      if (this.clickListener.internal.getGame().id.equals(localRedeemResult.game.id))
      {
        Iterator localIterator = PaymentAPI.getInstance(this.clickListener.internal.getContext()).productsList().iterator();
        while (localIterator.hasNext())
        {
          Item localItem = (Item)localIterator.next();
          // Each item whose identifier matches is incremented and reported, so duplicates give
          // several onRedeemSucceed calls and no match gives no callback at all.
          if (localItem.product.identifier.equals(localRedeemResult.product.identifier))
          {
            localItem.itemCount = (1 + localItem.itemCount);
            if (this.listener != null)
              this.listener.onRedeemSucceed(PaymentAPI.toPayableProduct(localItem));
          }
        }
      }
      else if (this.listener != null)
      {
        this.listener.onRedeemFail("兑换道具失败，不能兑换其他游戏的道具");
      }
    }
    else if (this.listener != null)
    {
      this.listener.onRedeemFail("兑换道具失败，该兑换码只能兑换乐币");
    }
  }
}
