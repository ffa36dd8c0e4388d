/*
 * Animates a view's layout width, with widths given in dp. Each frame linearly interpolates a dp
 * width, converts it to pixels with Utils.DpToPx, writes it into LayoutParams.width and requests a
 * layout. One helper starts from the view's current width and the other from a given width. Both
 * clear any running animation on the view first.
 */
package com.valrevio.animehyper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimUtils {

    /**
     * The start width is read from the view when this is called, in pixels, and converted to dp.
     * width is the target in dp and duration is in milliseconds.
     */
    public static void AnimateWidth(View view,int width,int duration){
        WidthAnimate animate = new WidthAnimate(view,width);
        animate.setDuration(duration);
        view.clearAnimation();
        view.startAnimation(animate);
    }

    public static void AnimateWidthFromTo(View view , int fromWidth , int toWidth , int duration){
        WidthAnimateFromTo animateFromTo = new WidthAnimateFromTo(view,fromWidth,toWidth);
        animateFromTo.setDuration(duration);
        view.clearAnimation();
        view.startAnimation(animateFromTo);
    }

    private static class WidthAnimateFromTo extends Animation {

        private View mView;

        private int mWidth;
        private int mStartWidth;

        public WidthAnimateFromTo(View view , int fromWidth , int toWidth){
            mView = view;
            mStartWidth = fromWidth;
            mWidth = toWidth;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The width is truncated to whole dp before conversion. For example, going from 100 to
            // 200 at interpolatedTime 0.5 gives 150 dp.
            int newWidth = mStartWidth + (int)((mWidth-mStartWidth) * interpolatedTime);
            mView.getLayoutParams().width = Utils.DpToPx(newWidth,mView.getContext());
            mView.requestLayout();
        }

    }

    private static class WidthAnimate extends Animation {

        private View mView;

        private int mWidth;
        private int mStartWidth;

        public WidthAnimate(View view , int width){
            mView = view;
            // Because getWidth is sampled once here, a view that has not been laid out yet starts
            // from 0 dp.
            mStartWidth = Utils.PxToDp(mView.getWidth() , mView.getContext());
            mWidth = width;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newWidth = mStartWidth + (int)((mWidth-mStartWidth) * interpolatedTime);
            mView.getLayoutParams().width = Utils.DpToPx(
                    newWidth
                    ,mView.getContext());
            mView.requestLayout();
        }

    }

}
