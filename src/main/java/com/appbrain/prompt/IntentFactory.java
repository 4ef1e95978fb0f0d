/*
 * Builds the intent that opens AlertActivity. NEW_TASK is added so that a context which is not an
 * activity, such as a service or the application, can start it.
 */
package com.appbrain.prompt;

import android.content.Context;
import android.content.Intent;

/**
 * Makes the intents that start the library's components.
 */
public class IntentFactory {
  /**
   * An intent, in a new task, for the library's AlertActivity.
   */
  public static Intent createActivityIntent(Context context) {
    Intent intent = new Intent(context, AlertActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }
}
