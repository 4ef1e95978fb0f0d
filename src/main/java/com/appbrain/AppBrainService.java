/*
 * An IntentService whose worker thread passes each started intent to NotificationHelper. onCreate
 * first gives PreferenceStore a context, so the preferences can be read even when nothing else in
 * this process has set one.
 */
package com.appbrain;

import android.app.IntentService;
import android.content.Intent;

import com.appbrain.prompt.NotificationHelper;
import com.appbrain.prompt.PreferenceStore;

/**
 * Started by the tap on a notification whose alert has an action.
 */
public class AppBrainService extends IntentService {
  public AppBrainService() {
    super("AppBrainService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    PreferenceStore.getInstance().setContext(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    NotificationHelper.handleAlertIntent(this, intent);
  }
}
