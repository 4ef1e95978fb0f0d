/*
 * Hands the three forms to AlertManager on one Robolectric activity, runs the main looper, then
 * reads each result back through Robolectric's shadows. It finds the latest shown dialog, the last
 * child of the content frame and the first notification posted.
 */
package com.appbrain.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.prompt.AlertManager;
import com.appbrain.protocol.messages.Alert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's example, not part of the test run: a host activity under Robolectric hands
 * AlertManager a dialog, a banner and a notification alert, then prints what showed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertExample {
  @Test
  public void showAlerts() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // With an action the dialog has Cancel and OK buttons. Without one, both are hidden and only a
    // neutral OK remains, so the labels printed below depend on this action.
    AlertManager.showAlert(activity, new Alert(1, "", "A new version is out.",
        "https://example.com/update", false, 0, Alert.DIALOG));
    AlertManager.showAlert(activity, new Alert(2, "", "Enjoying the app? Rate it.",
        "market://details?id=com.example", true, 1, Alert.BANNER));
    AlertManager.showAlert(activity, new Alert(3, "News", "Today's news is in.", null, false, 0,
        Alert.NOTIFICATION));
    // Runs the tasks already due on the main looper, so the shown views and the posted
    // notification are in place before they are read.
    shadowOf(Looper.getMainLooper()).idle();

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    System.out.println("Dialog: " + shadowOf(dialog).getMessage() + " ["
        + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
        + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Takes the newest child of the content frame as the banner; this holds only if nothing else
    // is added to the frame after it.
    LinearLayout banner = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
    System.out.println("Banner: " + ((TextView) banner.getChildAt(0)).getText());
    Notification n = shadowOf(activity.getSystemService(NotificationManager.class))
        .getAllNotifications().get(0);
    System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
        + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
  }
}
