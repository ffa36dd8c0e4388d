/*
 * Animates a view's size in dp and passes each animation's end to one optional listener.
 * AnimateWidth hands the work to AnimUtils and then hooks the animation that is now on the view.
 * AnimateSize builds a SizeAnimate, which recomputes the layout params on every frame. Both paths
 * go through listenTo, which replaces any listener already set on that Animation.
 */
package com.valrevio.animehyper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Size animations in dp. The width animation is AnimUtils'; the listener is read when the
 * animation ends, so it may be set after Animate* has started.
 */
public class Animator {

    /**
     * Null until setAnimationListener is called; while it is null, animation ends reach nobody.
     */
    private AnimationListener listener;

    public void AnimateWidth(View view, int width, int duration) {
        AnimUtils.AnimateWidth(view, width, duration);
        // Relies on AnimUtils.AnimateWidth having started an animation on this view, because
        // listenTo dereferences whatever getAnimation returns.
        listenTo(view.getAnimation());
    }

    /**
     * Animates width and height together from the view's current size to a square of size dp.
     */
    public void AnimateSize(View view, int size, int duration) {
        // The start size is read now, in the constructor, so a view that has not been laid out yet
        // starts from 0 dp.
        SizeAnimate animate = new SizeAnimate(view, size);
        animate.setDuration(duration);
        // Stops any animation still running on the view before the new one starts.
        view.clearAnimation();
        view.startAnimation(animate);
        listenTo(animate);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    private void listenTo(Animation animation) {
        // Only onAnimationEnd is forwarded; start and repeat are ignored.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null)
                    listener.onAnimationFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private static class SizeAnimate extends Animation {

        private View mView;
        private int mSize;
        private int mStartWidth;
        private int mStartHeight;

        public SizeAnimate(View view, int size) {
            mView = view;
            // Converted to dp so that the interpolation runs in the same unit as mSize.
            mStartWidth = Utils.PxToDp(view.getWidth(), view.getContext());
            mStartHeight = Utils.PxToDp(view.getHeight(), view.getContext());
            mSize = size;
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that the view's bounds change on every frame.
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: a start of 100 dp, a size of 200 dp and a time of 0.25 give 100 +
            // (int)(25.0) = 125 dp before conversion. The cast truncates toward zero, so shrinking
            // from 200 to 100 at 0.25 gives 200 + (-25) = 175.
            mView.getLayoutParams().width = Utils.DpToPx(mStartWidth + (int) ((mSize - mStartWidth) * interpolatedTime), mView.getContext());
            mView.getLayoutParams().height = Utils.DpToPx(mStartHeight + (int) ((mSize - mStartHeight) * interpolatedTime), mView.getContext());
            // Changing the layout params alone does not remeasure the view, so a layout is
            // requested on every frame.
            mView.requestLayout();
        }

    }

    public interface AnimationListener {
        void onAnimationFinish();
    }

}
