/*
 * Keeps one shared instance that wraps platform calls: apply stores edits in memory at once and
 * writes them to disk in the background, and setBackground calls View's own method.
 */
package cmn;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Calls whose form depends on the platform.
 */
public class Compat {
  private static final Compat instance = new Compat();

  public static Compat getInstance() {
    return instance;
  }

  /**
   * Saves the edit.
   */
  public void apply(SharedPreferences.Editor editor) {
    editor.apply();
  }

  public void setBackground(View view, Drawable background) {
    view.setBackground(background);
  }
}
