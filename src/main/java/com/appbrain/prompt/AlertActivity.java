/*
 * Gives PreferenceStore a context, decodes the alert from the intent's byte extra and hands it to
 * AlertHelper as a dialog. If the extra is missing or is not a valid alert, parseFrom throws and
 * the activity finishes at once.
 */
package com.appbrain.prompt;

import android.app.Activity;
import android.os.Bundle;

import com.appbrain.protocol.messages.Alert;
import com.appbrain.serialization.InvalidMessageException;

/**
 * Shows the alert in extra "aa" as a dialog; opened by the tap on a notification without an
 * action.
 */
public class AlertActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PreferenceStore.getInstance().setContext(this);
    try {
      AlertHelper.showDialog(this, Alert.parseFrom(getIntent().getByteArrayExtra("aa")));
    } catch (InvalidMessageException e) {
      finish();
    }
  }
}
