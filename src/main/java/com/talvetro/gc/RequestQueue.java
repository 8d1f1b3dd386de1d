/*
 * Holds one shared map from a call name to the Runnables queued under it. add appends to that
 * name's list in arrival order, and flush removes the whole list and runs its calls in that order.
 */
package com.talvetro.gc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Calls made while logged out, by name, sent once a session exists. */
final class RequestQueue
{
  private static final RequestQueue instance = new RequestQueue();
  private final HashMap<String, List<Runnable>> queued = new HashMap<String, List<Runnable>>();

  static RequestQueue getInstance()
  {
    return instance;
  }

  synchronized void add(String name, Runnable call)
  {
    if (!queued.containsKey(name))
      queued.put(name, new ArrayList<Runnable>());
    queued.get(name).add(call);
  }

  void flush(String name)
  {
    List<Runnable> calls;
    // Only the removal is locked, and the calls run outside the lock. A call that queues under the
    // same name starts a new list, which this flush does not run, and a second flush of that name
    // finds nothing.
    synchronized (this)
    {
      calls = queued.remove(name);
    }
    if (calls != null)
      for (Runnable call : calls)
        call.run();
  }
}
