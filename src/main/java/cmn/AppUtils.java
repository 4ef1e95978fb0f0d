/*
 * Offers two static helpers. execute queues runnables on one shared background thread, so they run
 * one at a time in the order given. getContentFrame returns the activity's root content view only
 * when that view is a FrameLayout, and null otherwise.
 */
package cmn;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Helpers for the host application.
 */
public class AppUtils {
  private static final Executor executor = Executors.newSingleThreadExecutor();

  /**
   * Runs the runnable off the calling thread.
   */
  public static void execute(Runnable runnable) {
    executor.execute(runnable);
  }

  /**
   * Returns the activity's content frame, or null if it has none.
   */
  public static FrameLayout getContentFrame(Activity activity) {
    View content = activity.findViewById(android.R.id.content);
    return content instanceof FrameLayout ? (FrameLayout) content : null;
  }
}
