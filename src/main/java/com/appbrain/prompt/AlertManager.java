/*
 * Checks a show-once alert's flag in the library's preferences, records the alert as current and
 * routes it by form to the banner, notification or dialog code; an unknown form shows as a dialog.
 * When the alert ends, onAlertFinished writes the flag only for an accepted show-once alert, then
 * clears the slot. There is only one static slot, so a second showAlert before the first ends
 * replaces the alert that gets marked.
 */
package com.appbrain.prompt;

import android.app.Activity;
import android.content.SharedPreferences;

import cmn.Compat;

import com.appbrain.protocol.messages.Alert;

/**
 * The library's entry: shows an alert in the form it asks for, and remembers which show-once
 * alerts were accepted.
 */
public class AlertManager {
  /**
   * Each flag's key is this prefix plus the id, for example shown_9 for alert 9.
   */
  private static final String shownPrefix = "shown_";
  /** The alert being shown, until it is finished. */
  private static Alert currentAlert;

  /**
   * Shows the alert in the activity, unless it is show-once and was accepted before.
   */
  public static void showAlert(Activity activity, Alert alert) {
    // Must come before shouldShow, which reads the preferences through this context.
    PreferenceStore.getInstance().setContext(activity);
    if (!shouldShow(alert)) {
      return;
    }
    currentAlert = alert;
    switch (alert.getForm()) {
    case Alert.BANNER:
      BannerView.showBanner(activity, alert);
      break;
    case Alert.NOTIFICATION:
      NotificationHelper.showNotification(activity, alert);
      break;
    default:
      AlertHelper.showDialog(activity, alert);
      break;
    }
  }

  /**
   * Called when the current alert ends; an accepted show-once alert is marked shown.
   */
  static void onAlertFinished(boolean accepted) {
    if (accepted && currentAlert != null && currentAlert.isShowOnce()) {
      SharedPreferences.Editor prefsEdit = PreferenceStore.getInstance().getPreferences().edit();
      markShown(currentAlert.getId(), prefsEdit);
      Compat.getInstance().apply(prefsEdit);
    }
    currentAlert = null;
  }

  static boolean shouldShow(Alert alert) {
    return !alert.isShowOnce() || !PreferenceStore.getInstance().getPreferences()
        .getBoolean(shownPrefix + alert.getId(), false);
  }

  static void markShown(int id, SharedPreferences.Editor prefsEdit) {
    prefsEdit.putBoolean(shownPrefix + id, true);
  }
}
