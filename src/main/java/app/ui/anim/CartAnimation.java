/*
 * Overlays a drawable copy of the source image on the window's decor view at the source's place,
 * then moves and shrinks it toward the target's centre and removes it at the end. The setters fill
 * the shared fields and must run before start, because activity, source image and target are read
 * there without checks. A duration that is never set stays 0, and the listener is optional.
 */
package app.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Flies a copy of an image onto a target view (e.g. the cart icon), shrinking it on the way.
 */
public class CartAnimation {

    /**
     * Called when the animation has finished and the copy is removed.
     */
    public interface Listener {
        void onAnimationEnd();
    }

    private Activity activity;
    private ImageView sourceImage;
    private int duration;
    private View targetView;
    private Listener listener;

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSourceImage(ImageView sourceImage) {
        this.sourceImage = sourceImage;
    }

    public void setDuration(int ms) {
        this.duration = ms;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setAnimationListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Runs the animation; the listener is called at the end, or at once without a drawable.
     */
    public void start() {
        Drawable drawable = sourceImage.getDrawable();
        // Without a drawable nothing is drawn or added, but the listener still hears the end, so
        // callers can rely on it either way.
        if (drawable == null) {
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }

        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] decorPos = new int[2];
        // Window positions are turned into margins relative to the decor view, so the copy sits
        // exactly over the source.
        decor.getLocationInWindow(decorPos);
        int[] sourcePos = new int[2];
        sourceImage.getLocationInWindow(sourcePos);
        int[] targetPos = new int[2];
        targetView.getLocationInWindow(targetPos);

        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();

        final ImageView copy = new ImageView(activity);
        // A new mutated drawable from the constant state keeps changes to the copy off the
        // source's shared state; without a constant state the same drawable object is used.
        copy.setImageDrawable(drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable);
        copy.setScaleType(sourceImage.getScaleType());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = sourcePos[0] - decorPos[0];
        params.topMargin = sourcePos[1] - decorPos[1];
        decor.addView(copy, params);

        // Move the centre of the copy onto the centre of the target.
        float dx = (targetPos[0] + targetView.getWidth() / 2f) - (sourcePos[0] + width / 2f);
        // For a 50 px source at x 100 (centre 125) and a 20 px target at x 300 (centre 310), dx is
        // 185.
        float dy = (targetPos[1] + targetView.getHeight() / 2f) - (sourcePos[1] + height / 2f);

        AnimatorSet set = new AnimatorSet();
        // Scaling runs about the view's default centre pivot, so the shrunk copy stays centred on
        // the moved point and ends at a fifth of its size.
        set.playTogether(
                ObjectAnimator.ofFloat(copy, View.TRANSLATION_X, 0f, dx),
                ObjectAnimator.ofFloat(copy, View.TRANSLATION_Y, 0f, dy),
                ObjectAnimator.ofFloat(copy, View.SCALE_X, 1f, 0.2f),
                ObjectAnimator.ofFloat(copy, View.SCALE_Y, 1f, 0.2f));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The copy is removed before the listener runs.
                decor.removeView(copy);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        set.start();
    }
}
