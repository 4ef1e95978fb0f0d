/*
 * Lets callers dismiss a dialog in one call, without checking it for null first.
 */
package cmn;

import android.content.DialogInterface;

/**
 * Helpers for dialogs.
 */
public class DialogUtils {
  /**
   * Dismisses the dialog; a null dialog, such as a collected weak reference's, is passed over.
   */
  public static void dismiss(DialogInterface dialog) {
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
