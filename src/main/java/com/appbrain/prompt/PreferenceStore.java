/*
 * Keeps one shared store that holds the application context, not the caller's activity, and opens
 * the library's private preferences file through it on each getPreferences call. setContext must
 * run first, or getPreferences throws a NullPointerException.
 */
package com.appbrain.prompt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the library's own preferences.
 */
public class PreferenceStore {
  private static final PreferenceStore instance = new PreferenceStore();
  private Context context;

  public static PreferenceStore getInstance() {
    return instance;
  }

  /**
   * Gives the store the application context; called before anything reads the preferences.
   */
  public void setContext(Context context) {
    this.context = context.getApplicationContext();
  }

  public SharedPreferences getPreferences() {
    return context.getSharedPreferences("com.appbrain.prompt", Context.MODE_PRIVATE);
  }
}
