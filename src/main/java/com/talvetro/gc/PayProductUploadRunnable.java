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

/**
 * Sends the locally saved payment orders to the server and removes the ones
 * that were accepted.
 */
final class PayProductUploadRunnable
  implements Runnable
{
  /**
   * Sends the locally saved payment orders to the server and removes the ones that were accepted.
   */
  private final Context context;
  private DGCInternal internal;

  PayProductUploadRunnable(DGCInternal paramDGCInternal, Context paramContext)
  {
    this.internal = paramDGCInternal;
    this.context = paramContext;
  }

  @Override
  public final void run()
  {
    ArrayList localArrayList = OrderSaver.getInstance(this.internal.getContext()).getPendingOrders();
    if ((localArrayList != null) && (localArrayList.size() > 0))
    {
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        HashMap localHashMap = (HashMap)localIterator.next();
        // Losing the network stops the loop, leaving the remaining orders saved for a later run.
        if (!DialUtil.isNetworkAvailable(this.context))
          break;
        if (SdkConfig.debugMode)
          Log.d("test", "PayProduct:" + localHashMap.toString());
        HashMap localHashMap2 = new HashMap();
        localHashMap2.put("type", (String)localHashMap.get("type"));
        localHashMap2.put("price", (String)localHashMap.get("price"));
        // recharge is deliberately given the same value as price.
        localHashMap2.put("recharge", (String)localHashMap.get("price"));
        localHashMap2.put("quantity", (String)localHashMap.get("quantity"));
        localHashMap2.put("channel_id", DGCInternal.getInstance().getChannelId());
        localHashMap2.put("paymethod", (String)localHashMap.get("method"));
        localHashMap2.put("product_id", (String)localHashMap.get("product_id"));
        HttpRequest localHttpRequest = HttpClient.createRequest("POST", "payments/create", localHashMap2, 4353);
        Object localObject = new RequestExecutor(localHttpRequest).execute(121);
        if ((localObject instanceof RequestError))
        {
          // Error code -2 also deletes the order; other errors keep it for a retry.
          if (((RequestError)localObject).code == -2)
            OrderSaver.getInstance(this.context).deleteOrder((String)localHashMap.get("_id"));
          ActiveWrapper.logError("DGCInternal", "updatePayProduct fail " + ((RequestError)localObject).code + " " + ((RequestError)localObject).message);
        }
        else
        {
          // The offline status is updated only when a non-empty _id was actually deleted, so an
          // order is never marked twice.
          if ((!TextUtils.isEmpty((CharSequence)localHashMap.get("_id"))) && (OrderSaver.getInstance(this.context).deleteOrder((String)localHashMap.get("_id"))))
          {
            OfflineOrderStore.updateStatus(((Order)localObject).id, "1");
            OfflineOrderStore.sync();
          }
        }
      }
    }
  }
}
