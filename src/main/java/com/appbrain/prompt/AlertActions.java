/*
 * Gives an alert's two button labels from the platform's own OK and Cancel strings, the same for
 * every alert. Runs the alert's action by starting an ACTION_VIEW intent on its URI.
 */
package com.appbrain.prompt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appbrain.protocol.messages.Alert;

/**
 * The buttons' labels and the action of an alert.
 */
class AlertActions {
  static String getPositiveText(Context context, Alert alert) {
    return context.getString(android.R.string.ok);
  }

  static String getNegativeText(Context context, Alert alert) {
    return context.getString(android.R.string.cancel);
  }

  /**
   * Opens the alert's action in a new task, since a service may call this too.
   */
  static void performAction(Context context, Alert alert) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alert.getAction()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
