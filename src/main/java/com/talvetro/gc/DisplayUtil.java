/*
 * Turns image names into drawables, looking first in the resource dir, set at construction or by
 * setResourceDir, and then in assets/dgc/. Each result is cached by name. Because the cache key is
 * only the name, a new resource dir takes effect for an already loaded image only after reload.
 * refresh then invalidates the current activity's window so it redraws.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads the SDK's images: from the downloaded resource dir when it has the file, else from
 * assets/dgc/.
 */
public final class DisplayUtil
{
  private final Context context;
  private String resourceDir;
  /**
   * Keyed by the bare file name, not the full path; a failed load is not cached, so it is tried
   * again on the next call.
   */
  private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

  DisplayUtil(Context context, String resourceDir)
  {
    this.context = context;
    this.resourceDir = resourceDir;
  }

  public static int[] getScreenSize(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Pixels of the current display, width first.
    return new int[] { metrics.widthPixels, metrics.heightPixels };
  }

  public void setResourceDir(String resourceDir)
  {
    this.resourceDir = resourceDir;
  }

  /** Forgets the loaded images, so that the next load reads the new files. */
  public void reload()
  {
    cache.clear();
  }

  /** Redraws the current screen with the new images. */
  public void refresh()
  {
    // Needs the SDK instance to exist; with no current activity nothing is redrawn.
    Activity activity = DGCInternal.getInstance().getCurrentActivity();
    if (activity != null)
      activity.getWindow().getDecorView().invalidate();
  }

  Drawable load(String name)
  {
    Drawable drawable = cache.get(name);
    if (drawable != null)
      return drawable;
    try
    {
      File file = new File(resourceDir, name);
      // A file in the resource dir wins over the asset of the same name; e.g. "btn.png" reads
      // resourceDir/btn.png if present, else assets/dgc/btn.png.
      InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open("dgc/" + name);
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      in.close();
      byte[] chunk = bitmap.getNinePatchChunk();
      // A bitmap carrying a valid nine-patch chunk becomes a stretchable NinePatchDrawable; any
      // other image becomes a plain BitmapDrawable.
      drawable = chunk != null && NinePatch.isNinePatchChunk(chunk)
                 ? new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), name)
                 : new BitmapDrawable(context.getResources(), bitmap);
      cache.put(name, drawable);
    }
    catch (Exception e)
    {
    }
    // Null after any failure above, including a missing asset or a stream BitmapFactory cannot
    // decode, since its null bitmap throws on getNinePatchChunk.
    return drawable;
  }
}
