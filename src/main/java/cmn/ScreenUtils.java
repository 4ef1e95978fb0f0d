/*
 * Rounds dp times the system display density: 10 dp at density 1.5 gives 15 px, and 3 dp gives
 * 4.5, which rounds to 5.
 */
package cmn;

import android.content.res.Resources;

/**
 * Helpers for screen sizes.
 */
public class ScreenUtils {
  /**
   * Converts dp to pixels at the display's density.
   */
  public static int dpToPx(int dp) {
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }
}
