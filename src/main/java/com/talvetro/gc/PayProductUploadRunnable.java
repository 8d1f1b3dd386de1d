/*
 * Uploads the orders OrderSaver holds as pending, with one payments/create POST per order, and
 * stops as soon as the network is unavailable. On success the stored order is deleted, and only if
 * that deletion succeeds is the returned order's status in OfflineOrderStore set to "1" and
 * synced. An error with code -2 also deletes the order, while other errors leave it pending for a
 * later run.
 */
package com.talvetro.gc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.gamecenter.bean.Order;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.gc.data.OfflineOrderStore;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.http.HttpRequest;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.RequestError;
import com.talvetro.lib.internal.RequestExecutor;
import com.talvetro.lib.util.DialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class PayProductUploadRunnable
  implements Runnable
{
  private final Context context;
  private DGCInternal internal;

  PayProductUploadRunnable(DGCInternal internal, Context context)
  {
    this.internal = internal;
    this.context = context;
  }

  @Override
  public final void run()
  {
    ArrayList pendingOrders = OrderSaver.getInstance(this.internal.getContext()).getPendingOrders();
    if ((pendingOrders != null) && (pendingOrders.size() > 0))
    {
      Iterator iterator = pendingOrders.iterator();
      while (iterator.hasNext())
      {
        HashMap pendingOrder = (HashMap)iterator.next();
        // The check comes before each order, so a connection lost mid-run leaves every remaining
        // order pending.
        if (!DialUtil.isNetworkAvailable(this.context))
          break;
        if (SdkConfig.debugMode)
          Log.d("test", "PayProduct:" + pendingOrder.toString());
        HashMap params = new HashMap();
        params.put("type", (String)pendingOrder.get("type"));
        params.put("price", (String)pendingOrder.get("price"));
        // recharge is filled from the same stored price value as price.
        params.put("recharge", (String)pendingOrder.get("price"));
        params.put("quantity", (String)pendingOrder.get("quantity"));
        params.put("channel_id", DGCInternal.getInstance().getChannelId());
        params.put("paymethod", (String)pendingOrder.get("method"));
        params.put("product_id", (String)pendingOrder.get("product_id"));
        HttpRequest request = HttpClient.createRequest("POST", "payments/create", params, 4353);
        // execute returns the result directly, so each order waits for its own response before the
        // next one starts.
        Object result = new RequestExecutor(request).execute(121);
        if ((result instanceof RequestError))
        {
          if (((RequestError)result).code == -2)
            OrderSaver.getInstance(this.context).deleteOrder((String)pendingOrder.get("_id"));
          ActiveWrapper.logError("DGCInternal", "updatePayProduct fail " + ((RequestError)result).code + " " + ((RequestError)result).message);
        }
        else
        {
          // An empty or missing _id skips both the delete and the status update. The cast to Order
          // assumes that every result other than an error is an Order.
          if ((!TextUtils.isEmpty((CharSequence)pendingOrder.get("_id"))) && (OrderSaver.getInstance(this.context).deleteOrder((String)pendingOrder.get("_id"))))
          {
            OfflineOrderStore.updateStatus(((Order)result).id, "1");
            OfflineOrderStore.sync();
          }
        }
      }
    }
  }
}
