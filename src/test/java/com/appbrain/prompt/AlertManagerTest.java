/*
 * Drives AlertManager as a host would and checks each form through Robolectric's shadows. The
 * tests cover dialog buttons and whether each outcome accepts or declines, banner placement,
 * colors, taps and timing, the show-once flag, the notification's tap paths and parseFrom's
 * refusals. Every test uses its own alert id, so a flag written by one test never hides another
 * test's alert.
 */
package com.appbrain.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmn.AppUtils;

import com.appbrain.AppBrainService;
import com.appbrain.protocol.messages.Alert;
import com.appbrain.serialization.InvalidMessageException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {
  private static final String URL = "https://example.com/app";
  private ActivityController<Activity> controller;
  private Activity activity;

  @Before
  public void setUp() {
    // Static state outlives a test; a banner's slide-in that never ends would leave this set.
    BannerView.dismissed = false;
    // setup creates, starts and resumes the activity and makes it visible, so its content frame is
    // attached before anything is shown.
    controller = Robolectric.buildActivity(Activity.class).setup();
    activity = controller.get();
  }

  // Dialog

  @Test
  public void dialogOkAcceptsAndRunsActionWithoutStacking() {
    // Showing the same alert twice while its dialog is up must not stack a second dialog.
    Alert alert = alert(1, URL, Alert.DIALOG);
    show(alert);
    show(alert);
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    AlertDialog dialog = latestDialog();
    assertEquals("Message 1", shadowOf(dialog).getMessage().toString());
    // OK accepts: the dialog closes, the action starts with the URL as its data, and the flag is
    // written, so shouldShow turns false.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertEquals(URL, startedAction());
    assertFalse(AlertManager.shouldShow(alert));
  }

  @Test
  public void dialogCancelAndBackDecline() {
    Alert alert = alert(2, URL, Alert.DIALOG);
    show(alert);
    AlertDialog dialog = latestDialog();
    assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    // Declining writes no flag, so the same alert shows again as a new dialog object.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    show(alert);
    AlertDialog again = latestDialog();
    assertNotSame(dialog, again);
    // cancel is what the back key triggers, and it also declines: nothing starts and shouldShow
    // stays true.
    again.cancel();
    idle();
    assertFalse(again.isShowing());
    assertNull(startedAction());
    assertTrue(AlertManager.shouldShow(alert));
  }

  @Test
  public void dialogWithoutActionHasOneOk() {
    // A null action becomes empty, so hasAction is false and only a neutral OK is visible.
    show(alert(3, null, Alert.DIALOG));
    AlertDialog dialog = latestDialog();
    assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
  }

  @Test
  public void recreatedActivityRebuildsDialogUntilShouldShowSaysNo() {
    Alert alert = alert(4, URL, Alert.DIALOG);
    show(alert);
    AlertDialog first = latestDialog();
    // recreate builds a new activity, and the dialog comes back as a new object with the same
    // message.
    controller.recreate();
    idle();
    AlertDialog rebuilt = latestDialog();
    assertNotSame(first, rebuilt);
    assertTrue(rebuilt.isShowing());
    assertEquals("Message 4", shadowOf(rebuilt).getMessage().toString());
    // Writing the flag by hand, as an accept would, then pausing and resuming closes the rebuilt
    // dialog, so the flag is checked again on resume.
    SharedPreferences.Editor prefsEdit = PreferenceStore.getInstance().getPreferences().edit();
    AlertManager.markShown(4, prefsEdit);
    prefsEdit.commit();
    controller.pause().resume();
    idle();
    assertFalse(rebuilt.isShowing());
  }

  @Test
  public void belowApi11PlainDialogIsTrackedAndBackDeclines() {
    // Lowering SDK_INT to 10 takes the plain Dialog path used below API 11, so the dialog is read
    // without the AlertDialog cast.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
    try {
      Alert alert = alert(5, URL, Alert.DIALOG);
      show(alert);
      show(alert);
      assertEquals(1, ShadowDialog.getShownDialogs().size());
      Dialog dialog = ShadowDialog.getLatestDialog();
      dialog.cancel();
      idle();
      assertFalse(dialog.isShowing());
      // Cancelling must also drop the dialog from AlertHelper.dialogs, a static list that would
      // otherwise outlive the test.
      assertTrue(AlertHelper.dialogs.isEmpty());
      assertTrue(AlertManager.shouldShow(alert));
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }
  }

  // Banner

  @Test
  public void bannerAtBottomClosesDecliningAndNextSlidesIn() {
    // The helper's style 0 is dark and gives white text; alert 7's style 1 is light and gives
    // black text.
    Alert dark = alert(6, URL, Alert.BANNER);
    show(dark);
    show(dark);
    assertEquals(1, banners().size());
    LinearLayout banner = banners().get(0);
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    TextView text = (TextView) banner.getChildAt(0);
    assertEquals("Message 6", text.getText().toString());
    assertEquals(Color.WHITE, text.getCurrentTextColor());
    // The second child is the close control. Closing declines, so the banner goes at once, nothing
    // starts and the flag stays unset.
    banner.getChildAt(1).performClick();
    assertTrue(banners().isEmpty());
    assertNull(startedAction());
    assertTrue(AlertManager.shouldShow(dark));
    idle();
    // The next banner waits 200 ms.
    AlertManager.showAlert(activity, new Alert(7, "", "Light", URL, true, 1, Alert.BANNER));
    // At 100 ms the light banner is absent and at 200 ms it is present, which bounds the wait from
    // both sides.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(banners().isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    LinearLayout light = banners().get(0);
    // Only the end of its slide-in clears the flag.
    assertFalse(BannerView.dismissed);
    assertEquals(Color.BLACK, ((TextView) light.getChildAt(0)).getCurrentTextColor());
  }

  @Test
  public void bannerTapAcceptsAndRunsAction() {
    Alert alert = alert(8, URL, Alert.BANNER);
    show(alert);
    // A tap on the banner body, not the close control, accepts: the action starts and the flag is
    // written.
    banners().get(0).performClick();
    assertTrue(banners().isEmpty());
    assertEquals(URL, startedAction());
    assertFalse(AlertManager.shouldShow(alert));
  }

  // Show-once

  @Test
  public void acceptedShowOnceAlertIsNotShownAgain() {
    // Alert 9 is show-once and alert 10 is not; after each is accepted by a tap, only alert 10
    // appears again.
    Alert once = alert(9, URL, Alert.BANNER);
    Alert always = new Alert(10, "", "Always", URL, false, 0, Alert.BANNER);
    show(once);
    banners().get(0).performClick();
    show(once);
    assertTrue(banners().isEmpty());
    show(always);
    banners().get(0).performClick();
    show(always);
    assertEquals(1, banners().size());
  }

  // Notification

  @Test
  public void notificationTapWithActionRunsItInService() throws Exception {
    Alert alert = new Alert(11, "Title", "Text", URL, true, 0, Alert.NOTIFICATION);
    // Posting the notification does not accept it; only handling its tap writes the flag.
    show(alert);
    // Notifications are looked up by tag, which is NotificationHelper's class name, and by the
    // alert id.
    Notification n = posted(11);
    assertEquals("Title", n.tickerText.toString());
    assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertTrue(AlertManager.shouldShow(alert));
    ShadowPendingIntent pi = shadowOf(n.contentIntent);
    assertTrue(pi.isServiceIntent());
    Intent tap = pi.getSavedIntent();

    // onHandleIntent runs on the service's worker thread, so the loop polls for the started
    // activity up to 100 times, 50 ms apart, about five seconds.
    Robolectric.buildService(AppBrainService.class, tap).create().startCommand(0, 1);
    Intent started = null;
    for (int i = 0; i < 100 && started == null; i++) {
      Thread.sleep(50);
      started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertEquals(URL, started.getDataString());
    assertFalse(AlertManager.shouldShow(alert));

    // An intent with no alert extra and one whose bytes lack their last byte are both refused with
    // false.
    assertFalse(NotificationHelper.handleAlertIntent(activity, new Intent()));
    // Uses the first extra's key as the alert bytes' key, which holds only while the tap intent
    // carries that one extra.
    String extra = tap.getExtras().keySet().iterator().next();
    byte[] bytes = tap.getByteArrayExtra(extra);
    assertFalse(NotificationHelper.handleAlertIntent(activity,
        new Intent(tap).putExtra(extra, Arrays.copyOf(bytes, bytes.length - 1))));
  }

  @Test
  public void notificationTapWithoutActionShowsDialogInActivity() {
    // With a null title and action, the ticker is the message, the title is the app's label, and
    // the tap opens AlertActivity.
    show(new Alert(12, null, "Text", null, false, 0, Alert.NOTIFICATION));
    Notification n = posted(12);
    assertEquals("Text", n.tickerText.toString());
    assertEquals(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()),
        n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertTrue(shadowOf(n.contentIntent).isActivityIntent());
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();

    Robolectric.buildActivity(AlertActivity.class, tap).setup();
    idle();
    assertEquals("Text", shadowOf(latestDialog()).getMessage().toString());
    // With no extra, getByteArrayExtra returns null, parseFrom throws and the activity finishes at
    // once.
    assertTrue(Robolectric.buildActivity(AlertActivity.class).setup().get().isFinishing());
  }

  // The alert's bytes

  @Test
  public void parseRefusesNullTruncatedAndForeignBytes() {
    // Four inputs must all throw: null, a five-byte prefix that ends inside the id, one trailing
    // byte, and a changed first byte of MAGIC.
    byte[] bytes = alert(13, URL, Alert.DIALOG).toByteArray();
    byte[] longer = Arrays.copyOf(bytes, bytes.length + 1);
    byte[] foreign = bytes.clone();
    foreign[0]++;
    for (byte[] b : new byte[][] {null, Arrays.copyOf(bytes, 5), longer, foreign}) {
      try {
        Alert.parseFrom(b);
        // AssertionError is not an InvalidMessageException, so it escapes the handler below and
        // fails the test.
        throw new AssertionError("parsed " + Arrays.toString(b));
      } catch (InvalidMessageException expected) {
      }
    }
  }

  private static Alert alert(int id, String action, int form) {
    // Every helper alert is show-once and dark, with an empty title and a message naming its id.
    return new Alert(id, "", "Message " + id, action, true, 0, form);
  }

  /** Shows the alert as a host does, then runs the main looper past a banner's delay. */
  private void show(Alert alert) {
    AlertManager.showAlert(activity, alert);
    // idleFor moves the looper clock 200 ms ahead and runs every task due by then, which covers a
    // banner's wait after a closed one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static AlertDialog latestDialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static String startedAction() {
    // getNextStartedActivity removes what it returns, so each call sees only activities started
    // since the last call.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    return intent == null ? null : intent.getDataString();
  }

  private List<LinearLayout> banners() {
    FrameLayout content = AppUtils.getContentFrame(activity);
    List<LinearLayout> banners = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      if (BannerView.class.getName().equals(content.getChildAt(i).getTag())) {
        banners.add((LinearLayout) content.getChildAt(i));
      }
    }
    return banners;
  }

  private Notification posted(int id) {
    return shadowOf(activity.getSystemService(NotificationManager.class))
        .getNotification(NotificationHelper.class.getName(), id);
  }
}
