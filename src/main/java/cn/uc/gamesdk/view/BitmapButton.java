/*
 * Draws a button from bitmaps instead of a background. The constructor loads normal, pressed and
 * disabled images through CommonUtil and can size the view to them. setTouching and setEnabled
 * choose the current image and repaint, and onDraw places that image by the chosen alignment
 * before Button draws its text over it.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;

import cn.uc.gamesdk.util.CommonUtil;

public class BitmapButton extends Button {

    /**
     * Alignment codes read by onDraw; any other code leaves the bitmap at the top-left corner, as
     * ALIGN_TOP_LEFT does.
     */
    public static final int ALIGN_BOTTOM_LEFT = 0;
    public static final int ALIGN_TOP_LEFT = 1;
    public static final int ALIGN_TOP_CENTER = 2;
    public static final int ALIGN_CENTER_VERTICAL = 3;
    public static final int ALIGN_CENTER = 4;
    public static final int ALIGN_BOTTOM_CENTER = 5;

    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private Bitmap disabledBitmap;
    private Bitmap currentBitmap;

    private boolean enabled;
    private int align = ALIGN_CENTER;

    /**
     * The path order is disabled, normal, pressed. With adjustBounds the view takes the larger
     * width and larger height of the normal and pressed bitmaps, e.g. widths 40 and 48 give 48.
     * The disabled bitmap is not measured, and sizing is skipped if either of the other two is
     * null.
     */
    public BitmapButton(Context ctx, String disableBitmap, String normalBitmap, String pressedBitmap, boolean adjustBounds) {
        super(ctx);
        this.normalBitmap = CommonUtil.loadScaledAssetBitmap(ctx, normalBitmap);
        this.pressedBitmap = CommonUtil.loadScaledAssetBitmap(ctx, pressedBitmap);
        this.disabledBitmap = CommonUtil.loadScaledAssetBitmap(ctx, disableBitmap);
        currentBitmap = this.normalBitmap;
        // With no background, only the bitmap and the button text are drawn.
        setBackgroundDrawable(null);

        if (!adjustBounds) return;

        if (this.normalBitmap == null || this.pressedBitmap == null) return;

        setWidth(this.normalBitmap.getWidth() > this.pressedBitmap.getWidth() ? this.normalBitmap.getWidth() : this.pressedBitmap
                .getWidth());
        setHeight(this.normalBitmap.getHeight() > this.pressedBitmap.getHeight() ? this.normalBitmap.getHeight() : this.pressedBitmap
                .getHeight());
    }

    public void setAlign(int x) {
        align = x;
    }

    /**
     * Nothing in this class calls this, so the caller's touch handling drives the pressed look.
     */
    public void setTouching(boolean b) {
        if (b) {
            currentBitmap = pressedBitmap;
        } else {
            currentBitmap = normalBitmap;
        }

        invalidate();
    }

    @Override
    public void setEnabled(boolean b) {
        enabled = b;
        if (!enabled) currentBitmap = disabledBitmap;
        else currentBitmap = normalBitmap;

        super.setEnabled(enabled);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (currentBitmap != null) {

            // Centering halves the spare space by shift: a 100 px wide view and a 60 px bitmap
            // give x = 20.
            int x = 0, y = 0;
            switch (align) {
                case ALIGN_BOTTOM_LEFT:
                    y = getHeight() - currentBitmap.getHeight();
                    break;

                case ALIGN_TOP_LEFT:
                    break;

                case ALIGN_TOP_CENTER:
                    x = ((getWidth() - currentBitmap.getWidth()) >> 1);
                    break;

                case ALIGN_CENTER_VERTICAL:
                    y = ((getHeight() - currentBitmap.getHeight()) >> 1);
                    break;

                case ALIGN_CENTER:
                    x = ((getWidth() - currentBitmap.getWidth()) >> 1);
                    y = ((getHeight() - currentBitmap.getHeight()) >> 1);
                    break;

                case ALIGN_BOTTOM_CENTER:
                    x = ((getWidth() - currentBitmap.getWidth()) >> 1);
                    y = getHeight() - currentBitmap.getHeight();
                    break;
            }

            canvas.drawBitmap(currentBitmap, x, y, null);
        }

        super.onDraw(canvas);
    }
}
