/*
 * Shows one full-window translucent dialog: a dimmed mask holding a black strip with a message, a
 * spinning icon and an optional cancel icon. The static show, hide and release calls manage a
 * single shared instance. show stops any pending dismissal and displays the dialog. hide and the
 * cancel icon go through dismissAfter: a Timer waits, then posts to the Activity's UI thread,
 * which starts a fade-out whose end callback actually dismisses. The timer and the dismissing flag
 * are shared between these paths, so a show arriving at any point before the fade-out ends keeps
 * the dialog up.
 */
package cn.uc.gamesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton loading overlay; the static show call creates it on first use and reuses
 * that one dialog for the same Activity until release() drops it.
 */
public class LoadingDialog {
    /**
     * The one live dialog; it is replaced when a show comes from a different Activity.
     */
    private static LoadingDialog instance = null;

    /**
     * Only MASK_WITH_CANCEL shows the cancel icon; any other value hides it.
     */
    public static final int MASK_NO_CANCEL = 0x01;
    public static final int MASK_WITH_CANCEL = 0x02;
    /**
     * Background alpha on the 0–255 scale: the mask starts at 80 and is set to 120 once the
     * fade-in ends.
     */
    private static final int MASK_ALPHA_DARK = 80;
    private static final int MASK_ALPHA_LIGHT = 120;

    public static final String WINDOW_SERVICE = "window";

    private Activity activity;
    private TextView tipText;
    private ImageView loadIcon;
    private LinearLayout cancelLayout;
    private OnClickListener cancelListener;
    private RotateAnimation loadAnimation;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    private Dialog dialog = null;
    private RelativeLayout maskLayout = null;
    private Timer timer;
    /**
     * Counts shows since the last completed fade-out. Only the first show sets the dark alpha and
     * runs the fade-in, and the fade-out end resets it to 0.
     */
    private int showCount = 0;
    /**
     * Set by dismissAfter and cleared by showLoading. The fade-out end checks it, so a show that
     * arrives during the fade-out cancels the dismissal.
     */
    private boolean dismissing = false;

    /**
     * A show from another Activity than the dialog's releases that dialog and builds a new one on
     * the caller's window.
     */
    public static synchronized void show(Context ctx, String msg, OnClickListener cancelBtnListener, int loadMaskType) {
        // The Activity is compared by reference. release dismisses the old dialog at once, and a
        // fresh one is built below.
        if (instance != null && instance.activity != ctx) {
            release();
        }
        if (instance == null) {
            instance = new LoadingDialog(ctx);
        }

        instance.showLoading(ctx, msg, cancelBtnListener, loadMaskType);
    }

    /**
     * The 300 ms delay equals the fade-in duration. ctx is passed on, but the dismissal posts to
     * the dialog's own Activity.
     */
    public static void hide(Context ctx) {
        if (instance != null) {
            instance.dismissAfter(ctx, 150 * 2);
        }
    }

    /**
     * Dismisses at once without the fade-out and stops the timer. The next show builds a new
     * instance.
     */
    public static void release() {
        if (instance != null) {
            instance.dismissDialog();
            instance = null;
        }
    }

    private LoadingDialog(final Context ctx) {
        // ctx must be an Activity, or this cast throws ClassCastException. runOnUiThread later
        // needs this Activity.
        activity = (Activity) ctx;
        // 窗口和遮罩层
        maskLayout = new RelativeLayout(ctx);
        maskLayout.setBackgroundColor(Color.BLACK);
        maskLayout.getBackground().setAlpha(MASK_ALPHA_DARK);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout centerLayout = new LinearLayout(ctx);
        centerLayout.setBackgroundColor(Color.BLACK);
        centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        maskLayout.addView(centerLayout, layoutParams);

        // 提示文字
        LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        tipLayoutParams.gravity = Gravity.CENTER;

        tipText = new TextView(ctx);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText("正在加载...");
        // The text size in pixels is the spacing unit: a 24 px text size gives 24 px side margins
        // and 12 px top and bottom margins.
        int margin = (int) tipText.getTextSize();
        tipLayoutParams.setMargins(margin, margin / 2, margin, margin / 2);
        tipText.setTextColor(Color.WHITE);
        centerLayout.addView(tipText, tipLayoutParams);
        // 加载图标
        LinearLayout.LayoutParams imgLoadingLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLoadingLP.gravity = Gravity.CENTER;
        imgLoadingLP.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
        loadIcon = new ImageView(ctx);
        // The icon is 8% of screen width. If the asset fails to load, this is null
        // and the icon has no background.
        loadIcon.setBackgroundDrawable(loadScaledAsset(ctx, "ucgamesdk/images/loadrefresh.png", 8));
        centerLayout.addView(loadIcon, imgLoadingLP);
        // 取消图标和事件
        LinearLayout.LayoutParams cancelLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelLayoutLP.gravity = Gravity.CENTER;
        cancelLayout = new LinearLayout(ctx);
        centerLayout.addView(cancelLayout, cancelLayoutLP);
        LinearLayout.LayoutParams imgCancelLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgCancelLP.gravity = Gravity.CENTER;
        imgCancelLP.setMargins(margin, margin / 2, margin, margin / 2);
        ImageView cancelView = new ImageView(ctx);
        cancelView.setBackgroundDrawable(loadScaledAsset(ctx, "ucgamesdk/images/loadcancel.png", 8));

        cancelLayout.addView(cancelView, imgCancelLP);
        // The dialog starts closing after 50 ms, then the caller is told. cancelListener is read
        // at click time, so the listener from the latest show is the one called.
        cancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAfter(ctx, 50);

                if (cancelListener != null) {
                    cancelListener.onClick(cancelLayout);
                }
            }
        });

        dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        // The back key does not close the dialog. Only hide, the cancel icon or release remove it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(maskLayout);

        // Created here so the first showLoading has a timer to cancel.
        timer = new Timer();

        initAnimations();
    }

    private void setCancelVisible(int loadMaskType) {
        if (loadMaskType == MASK_WITH_CANCEL) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized on the instance together with dismissAfter, so a show and a dismissal request
     * never interleave their timer and flag updates.
     */
    private synchronized void showLoading(Context ctx, String msg, OnClickListener cancelBtnListener, int loadMaskType) {
        // This stops any pending dismissal, also one whose fade-out has already begun. The timer
        // is now cancelled and cannot be used again until dismissAfter makes a new one.
        timer.cancel();
        dismissing = false;

        if (dialog != null) {
            // If the dialog is already visible, only the message, the cancel visibility and the
            // listener change below.
            if (!dialog.isShowing()) {
                dialog.show();
                // Restarts the rotation each time the dialog appears.
                loadIcon.startAnimation(loadAnimation);

                showCount++;
                if (showCount == 1) {
                    maskLayout.getBackground().setAlpha(MASK_ALPHA_DARK);
                    maskLayout.startAnimation(fadeInAnimation);
                    fadeInAnimation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            maskLayout.getBackground().setAlpha(MASK_ALPHA_LIGHT);
                        }
                    });
                }
            }

            setCancelVisible(loadMaskType);
            tipText.setText(msg);
        }

        // Stored even when the dialog is null. The cancel click handler uses it.
        cancelListener = cancelBtnListener;
    }

    private void initAnimations() {
        // Spins from 0 to 350 degrees about the icon's centre once per second, repeating without
        // end.
        loadAnimation = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadAnimation.setDuration(1000);
        loadAnimation.setRepeatCount(Animation.INFINITE);
        loadIcon.startAnimation(loadAnimation);

        // The fade-in lasts 300 ms and repeats once. The fade-out lasts 100 ms and also repeats
        // once.
        fadeInAnimation = new AlphaAnimation(MASK_ALPHA_DARK, MASK_ALPHA_LIGHT);
        fadeInAnimation.setRepeatCount(1);
        fadeInAnimation.setDuration(150 * 2);

        fadeOutAnimation = new AlphaAnimation(MASK_ALPHA_LIGHT, MASK_ALPHA_DARK);
        fadeOutAnimation.setRepeatCount(1);
        fadeOutAnimation.setDuration(50 * 2);
    }

    /**
     * A cancelled Timer cannot schedule again, so each call replaces it; only the latest request
     * stays pending. The task runs on the timer's background thread, so it hands the view work to
     * the UI thread.
     */
    private synchronized void dismissAfter(final Context ctx, int delay) {
        timer.cancel();
        timer = new Timer();
        dismissing = true;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Runnable dismissRun = new Runnable() {
                    @Override
                    public void run() {
                        // Only the animation end actually dismisses the dialog. When the fade-out
                        // ends, it resets the counter and the dark alpha so the next show starts
                        // fresh.
                        if (dialog != null && dismissing) {
                            // The listener is attached before the animation starts, so the end
                            // callback is in place when the fade-out finishes.
                            fadeOutAnimation.setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Covers a show that came after the fade-out began: the dialog
                                    // stays open and the counter is kept.
                                    if (!dismissing) {
                                        return;
                                    }
                                    showCount = 0;
                                    maskLayout.getBackground().setAlpha(MASK_ALPHA_DARK);
                                    dialog.dismiss();
                                }
                            });
                            maskLayout.startAnimation(fadeOutAnimation);
                        }
                    }
                };

                activity.runOnUiThread(dismissRun);
            }
        }, delay);
    }

    /**
     * Setting the dialog to null makes any posted dismissal skip its work, and cancelling the
     * timer drops tasks that have not run yet.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }

        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

/*********************************************************************************** 通用函数 */

    private static BitmapDrawable loadAssetBitmap(Context ctx, String name) {
        // Returns null on any failure to open or decode the asset, after printing the stack trace.
        // The finally block closes the stream even when decoding throws.
        BitmapDrawable ret = null;

        try {
            InputStream is = ctx.getAssets().open(name);
            try {
                ret = new BitmapDrawable(is); // 构建时就加载图片
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Sizes the image from the screen width alone: the width is screenScalePercent of it, and the
     * height keeps the bitmap's aspect ratio. For a 64×32 bitmap on a 480 px screen at 8%, the
     * height is 480 × 0.5 × 0.08 = 19.2, which rounds to 19. A null from loading passes straight
     * through.
     */
    private static BitmapDrawable loadScaledAsset(Context ctx, String assetBitmapPath, int screenScalePercent) {
        BitmapDrawable bitmapDrawable = loadAssetBitmap(ctx, assetBitmapPath);
        if (bitmapDrawable == null) {
            return null;
        }
        Bitmap bitmap = bitmapDrawable.getBitmap();

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float widthCellScale = 1.0f;
        float heightCellScale = (float) bitmapHeight / bitmapWidth;

        // Width is screen pixels times the percent. For example, 480 px and 8% gives 38.4, which
        // rounds to 38.
        int widthScalePixel = (int) (screenWidth * widthCellScale
                * (screenScalePercent / 100.0f) + 0.5f);
        int heightScalePixel = (int) (screenWidth * heightCellScale
                * (screenScalePercent / 100.0f) + 0.5f);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, widthScalePixel, heightScalePixel, true);
        return new BitmapDrawable(scaledBitmap);
    }

}
