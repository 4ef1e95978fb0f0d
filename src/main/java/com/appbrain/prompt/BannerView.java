/*
 * Adds a dismissible banner to the bottom of an activity's content frame, showing an alert's
 * message, and removes it again when tapped or closed. showBanner posts the view work to the main
 * thread. There it skips activities that are finishing and frames that already hold a banner,
 * builds a colored row with the message and a close button, and attaches it. All banners created
 * are kept in the shared weak list bannerViews, so a close or action tap on any one of them
 * removes every banner still attached. The shared dismissed flag makes the banner shown after a
 * dismissal wait 200 ms and slide in from below.
 */
package com.appbrain.prompt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmn.AppUtils;
import cmn.Compat;
import cmn.ScreenUtils;

import com.appbrain.protocol.messages.Alert;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Displays a banner at the bottom of the screen.
 */
public class BannerView {
  /**
   * Set as the tag of each banner row; showBanner scans the content frame's children for it to
   * keep one banner per frame.
   */
  private static final String className = BannerView.class.getName();
  /**
   * Bound to the main looper so the posted view work runs on the UI thread whatever thread calls
   * showBanner.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Created lazily on the first banner and emptied on every dismissal; weak references let
   * detached banner views be garbage collected while they are still listed.
   */
  static List<WeakReference<View>> bannerViews;
  /**
   * Set to true by either dismiss handler and back to false when a slide-in animation ends;
   * showBanner reads it to decide whether to delay and animate.
   */
  static boolean dismissed;

  /**
   * Colors picked from the alert style; a style other than 0 or 1 leaves all three fields at their
   * int default 0, which is fully transparent.
   */
  private static final class BannerColors {
    private int textColor;
    private int backgroundColor;
    private int accentColor;
  }

  /**
   * StateListDrawable uses the first state set that matches, so the pressed entry must come before
   * the empty set, which matches every state.
   */
  private static Drawable createBackground(int defaultColor, int focusColor) {
    StateListDrawable background = new StateListDrawable();
    background.addState(new int[] {android.R.attr.state_pressed},
        new ColorDrawable(focusColor));
    background.addState(new int[] {}, new ColorDrawable(defaultColor));
    return background;
  }

  static void showBanner(final Activity activity, final Alert alert) {
    // Read once before posting, so a flag change during the delay does not alter this call.
    final boolean animate = dismissed;
    // The 200 ms delay matches the duration of the slide-out animation in the dismiss handlers.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The activity may have begun finishing while the post was pending.
        if (activity.isFinishing()) {
          return;
        }
        FrameLayout content = AppUtils.getContentFrame(activity);
        if (content != null) {
          // See if there's a banner visible already. If yes, don't do anything.
          boolean bannerShown = false;
          for (int i = 0; i < content.getChildCount(); i++) {
            Object tag = content.getChildAt(i).getTag();
            if (tag != null && tag.equals(className)) {
              bannerShown = true;
              break;
            }
          }
          if (bannerShown) {
            return;
          }
          BannerColors colors = new BannerColors();
          // For example, style 0 gives white text on 0xcc000000, an 80 percent opaque black (alpha
          // 0xcc is 204 of 255).
          switch (alert.getStyle()) {
          // Dark.
          case 0:
            colors.textColor = Color.WHITE;
            colors.backgroundColor = 0xcc000000;
            colors.accentColor = 0xcc444444;
            break;
          case 1:
            // Light.
            colors.textColor = Color.BLACK;
            colors.backgroundColor = 0xccffffff;
            colors.accentColor = 0xccbbbbbb;
            break;
          }
          // Used as the row's minimum height and also as the close button's width, which makes the
          // close area square.
          int height = ScreenUtils.dpToPx(50);
          TextView tv = new TextView(activity);
          tv.setPadding(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(4), ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(4));
          tv.setText(alert.getMessage());
          tv.setTextColor(colors.textColor);

          TextView close = new TextView(activity);
          close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
          close.setTextColor(colors.textColor);
          Compat.getInstance().setBackground(close, createBackground(Color.TRANSPARENT, colors.accentColor));
          close.setGravity(Gravity.CENTER);
          close.setText("\u00D7");
          close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // Dismiss all potential banner views.
              if (bannerViews != null) {
                // For each banner still alive: cancel any running animation, start a 200 ms slide
                // down by its own height if it is visible, and detach it from its parent.
                Iterator<WeakReference<View>> it = bannerViews.iterator();
                while (it.hasNext()) {
                  WeakReference<View> w = it.next();
                  View view = w.get();
                  if (view != null) {
                    if (view.getAnimation() != null) {
                      view.getAnimation().cancel();
                    }
                    if (view.getParent() != null) {
                      if (view.isShown()) {
                        TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 1);
                        animation.setDuration(200);
                        view.startAnimation(animation);
                      }
                      ((ViewGroup) view.getParent()).removeView(view);
                    }
                  }
                }
                bannerViews.clear();
              }

              // Makes the next banner shown slide in after a delay.
              dismissed = true;
              AlertManager.onAlertFinished(false);
            }
          });
          LinearLayout ll = new LinearLayout(activity);
          ll.setTag(className);
          ll.setOrientation(LinearLayout.HORIZONTAL);
          Compat.getInstance().setBackground(ll, createBackground(colors.backgroundColor, colors.accentColor));
          ll.setBaselineAligned(false);
          ll.setGravity(Gravity.CENTER_VERTICAL);
          ll.setMinimumHeight(height);
          // Zero width with weight 1 gives the message all the width that the fixed-width close
          // button leaves.
          ll.addView(tv, new LinearLayout.LayoutParams(0,
              LayoutParams.WRAP_CONTENT, 1));
          ll.addView(close, new LinearLayout.LayoutParams(height,
              LayoutParams.MATCH_PARENT));

          // Only alerts with an action make the whole row clickable; the close button keeps its
          // own listener.
          if (alert.hasAction()) {
            // If there is an action on tap, add the click listener.
            ll.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                // Dismiss all potential banner views.
                if (bannerViews != null) {
                  Iterator<WeakReference<View>> it = bannerViews.iterator();
                  while (it.hasNext()) {
                    WeakReference<View> w = it.next();
                    View view = w.get();
                    if (view != null) {
                      if (view.getAnimation() != null) {
                        view.getAnimation().cancel();
                      }
                      if (view.getParent() != null) {
                        if (view.isShown()) {
                          TranslateAnimation animation = new TranslateAnimation(
                              Animation.RELATIVE_TO_SELF, 0,
                              Animation.RELATIVE_TO_SELF, 0,
                              Animation.RELATIVE_TO_SELF, 0,
                              Animation.RELATIVE_TO_SELF, 1);
                          animation.setDuration(200);
                          view.startAnimation(animation);
                        }
                        ((ViewGroup) view.getParent()).removeView(view);
                      }
                    }
                  }
                  bannerViews.clear();
                }

                dismissed = true;
                // true is passed here, where the close and no-action paths pass false.
                AlertManager.onAlertFinished(true);
                AlertActions.performAction(activity, alert);
              }
            });
          }

          FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
              LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
          lp.gravity = Gravity.BOTTOM;
          content.addView(ll, lp);

          if (bannerViews == null) {
            bannerViews = new ArrayList<>();
          }
          // Registered after attaching so a later dismissal on any banner also removes this one.
          bannerViews.add(new WeakReference<>(ll));
          // Add an animation if wanted.
          if (animate) {
            // Starts one full banner height below its final place and slides up to rest at the
            // bottom edge.
            TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation anim) {
              }

              @Override
              public void onAnimationEnd(Animation anim) {
                // Clearing the flag here means only the first banner after a dismissal is
                // animated.
                dismissed = false;
              }

              @Override
              public void onAnimationRepeat(Animation anim) {
              }
            });
            ll.startAnimation(animation);
          }
        }
      }
    }, animate ? 200 : 0);
  }
}
