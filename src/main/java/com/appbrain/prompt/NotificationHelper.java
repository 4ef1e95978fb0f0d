/*
 * Posts an alert as a status bar notification and later performs the alert's action when the
 * notification's intent comes back. For alerts with an action, the PendingIntent targets
 * AppBrainService with the serialized alert under alertExtra. handleAlertIntent looks for exactly
 * that extra. Alerts without an action instead open an activity intent from IntentFactory,
 * carrying the alert under other extras.
 */
package com.appbrain.prompt;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cmn.AppUtils;
import cmn.Compat;

import com.appbrain.AppBrainService;
import com.appbrain.protocol.messages.Alert;
import com.appbrain.serialization.InvalidMessageException;

/**
 * Class controlling showing of notifications when needed.
 */
public class NotificationHelper {
  private static final String className = NotificationHelper.class.getName();
  /**
   * The key that handleAlertIntent tests for; only the action branch of showNotification sets it.
   */
  private static final String alertExtra = className + ".Alert";

  static void showNotification(final Activity activity, final Alert alert) {
    PendingIntent pi;
    if (alert.hasAction()) {
      Intent alertIntent = new Intent(activity, AppBrainService.class);
      alertIntent.putExtra(alertExtra, alert.toByteArray());
      // The alert id is the request code, so alerts with different ids get separate PendingIntents
      // rather than sharing one.
      pi = PendingIntent.getService(activity, alert.getId(), alertIntent, 0);
    } else {
      Intent activityIntent = IntentFactory.createActivityIntent(activity);
      activityIntent.putExtra("aa", alert.toByteArray());
      activityIntent.putExtra("fn", true);
      pi = PendingIntent.getActivity(activity, alert.getId(), activityIntent, 0);
    }
    // With no title, the ticker shows the message and the heading falls back to the application
    // label.
    String status = !TextUtils.isEmpty(alert.getTitle()) ? alert.getTitle() : alert.getMessage();
    String title = !TextUtils.isEmpty(alert.getTitle()) ? alert.getTitle() : activity
        .getPackageManager().getApplicationLabel(activity.getApplicationInfo())
        .toString();
    Notification n = new Notification();
    n.tickerText = status;
    n.icon = activity.getApplicationInfo().icon;
    // Auto-cancel removes the notification once it is tapped; the next line clears the vibrate bit
    // from the defaults.
    n.flags = Notification.FLAG_AUTO_CANCEL;
    n.defaults &= ~Notification.DEFAULT_VIBRATE;
    n.setLatestEventInfo(activity, title, alert.getMessage(), pi);
    NotificationManager nm = (NotificationManager) activity
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // Tag plus alert id identify the notification, so a repeated alert id replaces the earlier
    // one.
    nm.notify(className, alert.getId(), n);
    // The alert is reported finished as soon as it is posted, before the user responds.
    AlertManager.onAlertFinished(false);
  }

  /**
   * Handles a notification intent if there is one.
   * @return true iff we consumed the intent.
   */
  public static boolean handleAlertIntent(final Context context, Intent intent) {
    if (intent.hasExtra(alertExtra)) {
      final Alert alert;
      try {
        // An unparseable payload returns false, so the caller may still handle the intent itself.
        alert = Alert.parseFrom(intent.getByteArrayExtra(alertExtra));
      } catch (InvalidMessageException e) {
        return false;
      }
      AppUtils.execute(new Runnable() {
        @Override
        public void run() {
          // Show-once alerts are recorded as shown before the action runs.
          if (alert.isShowOnce()) {
            SharedPreferences.Editor prefsEdit = PreferenceStore.getInstance().getPreferences().edit();
            AlertManager.markShown(alert.getId(), prefsEdit);
            Compat.getInstance().apply(prefsEdit);
          }
          AlertActions.performAction(context, alert);
        }
      });
      return true;
    }
    return false;
  }
}
