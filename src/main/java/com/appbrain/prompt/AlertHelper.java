package com.appbrain.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import cmn.DialogUtils;

import com.appbrain.protocol.messages.Alert;
import com.appbrain.serialization.InvalidMessageException;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Manages showing dialogs when needed.
 */
public class AlertHelper {
  /**
   * Prefix for fragment tags; each alert id gets its own tag within an activity's fragment
   * manager.
   */
  private static final String className = AlertHelper.class.getName();
  // Map from activity to dialog (there can be only one dialog per activity)
  static WeakHashMap<Activity, WeakReference<Dialog>> dialogs;

  /**
   * Before API 11 there are no dialog fragments, so a plain dialog is tracked per activity; from
   * API 11 a tagged DialogFragment is used instead.
   */
  static void showDialog(final Activity activity, Alert alert) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      if (dialogs == null) {
        // Created lazily; weak keys let a finished activity be collected without an explicit
        // removal.
        dialogs = new WeakHashMap<>();
      }
      // Values are weak references too, so the map never holds a dialog alive; the referent may
      // already be null here.
      WeakReference<Dialog> d = dialogs.get(activity);
      Dialog oldDialog =  d == null ? null : d.get();
      // If there is an old dialog that is showing, don't do anything.
      if (oldDialog == null || !oldDialog.isShowing()) {
        Dialog dialog = createDialog(activity, alert);
        // Cancelling counts as declined: every tracked dialog is closed and the map emptied before
        // the result is reported.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Dismiss all dialogs.
            if (dialogs != null) {
              Iterator<WeakReference<Dialog>> it = dialogs.values().iterator();
              while (it.hasNext()) {
                WeakReference<Dialog> w = it.next();
                DialogUtils.dismiss(w.get());
              }
              dialogs.clear();
            }
            AlertManager.onAlertFinished(false);
          }
        });
        // Recorded before show() so the next call for this activity finds it and does not stack a
        // second dialog.
        dialogs.put(activity, new WeakReference<>(dialog));
        dialog.show();
      }
    } else {
      FragmentManager fm = activity.getFragmentManager();
      // Runs queued transactions first, so a fragment from an earlier show() that is still pending
      // is found by the tag lookup and not added twice.
      fm.executePendingTransactions();
      if (fm.findFragmentByTag(makeTag(alert)) == null) {
        // Only actually show if fragment is not there yet.
        AlertFragment.showAlert(fm, alert);
      }
    }
  }

  private static String makeTag(Alert alert) {
    // For alert id 7 this is the full class name followed by "7".
    return className + alert.getId();
  }

  /**
   * Creates a dialog for the given alert.
   */
  private static Dialog createDialog(final Activity activity, final Alert alert) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(alert.getMessage());
    if (alert.hasAction()) {
      // If there is an action, create a dialog with ok/exit.
      builder.setNegativeButton(AlertActions.getNegativeText(activity, alert),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Dismiss all dialogs (there should only be one, but just in
              // case).
              if (dialogs != null) {
                Iterator<WeakReference<Dialog>> it = dialogs.values().iterator();
                while (it.hasNext()) {
                  WeakReference<Dialog> w = it.next();
                  DialogUtils.dismiss(w.get());
                }
                dialogs.clear();
              }
              AlertManager.onAlertFinished(false);
            }
          });
      // The result is reported as accepted before the action runs.
      builder.setPositiveButton(AlertActions.getPositiveText(activity, alert),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Dismiss all dialogs (there should only be one, but just in
              // case).
              if (dialogs != null) {
                Iterator<WeakReference<Dialog>> it = dialogs.values().iterator();
                while (it.hasNext()) {
                  WeakReference<Dialog> w = it.next();
                  DialogUtils.dismiss(w.get());
                }
                dialogs.clear();
              }
              AlertManager.onAlertFinished(true);
              AlertActions.performAction(activity, alert);
            }
          });
    } else {
      // If there is no action, create a dialog with only ok.
      builder.setNeutralButton(AlertActions.getPositiveText(activity, alert),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Dismiss all dialogs (there should only be one, but just in
              // case).
              if (dialogs != null) {
                Iterator<WeakReference<Dialog>> it = dialogs.values().iterator();
                while (it.hasNext()) {
                  WeakReference<Dialog> w = it.next();
                  DialogUtils.dismiss(w.get());
                }
                dialogs.clear();
              }
              AlertManager.onAlertFinished(false);
            }
          });
    }
    return builder.create();
  }

  /**
   * Dialog fragment for the alert.
   */
  public static final class AlertFragment extends DialogFragment {
    private Alert alert;

    public static void showAlert(FragmentManager fm, Alert alert) {
      Bundle b = new Bundle();
      // The alert is stored as serialized bytes in the arguments, so a fragment recreated by the
      // system can rebuild it.
      b.putByteArray("Alert", alert.toByteArray());
      AlertFragment d = new AlertFragment();
      d.setArguments(b);
      d.show(fm, makeTag(alert));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      // Dismiss all dialogs (there should only be one, but just in case).
      if (dialogs != null) {
        Iterator<WeakReference<Dialog>> it = dialogs.values().iterator();
        while (it.hasNext()) {
          WeakReference<Dialog> w = it.next();
          DialogUtils.dismiss(w.get());
        }
        dialogs.clear();
      }
      AlertManager.onAlertFinished(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      try {
        alert = Alert.parseFrom(getArguments().getByteArray("Alert"));
      } catch (InvalidMessageException e) {
      }
      return createDialog(getActivity(), alert);
    }

    @Override
    public void onResume() {
      super.onResume();
      // Checked on every resume, since a restored fragment may belong to an alert that should no
      // longer be shown.
      if (!AlertManager.shouldShow(alert)) {
        // We're not supposed to be visible anymore, so dismiss.
        dismiss();
      }
    }
  }
}
