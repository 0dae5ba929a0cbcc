/*
 * Animates a copy of a list item's image along a curve from beside the tapped view to a small
 * target view, then removes the copy. It adds a 100x100 ImageView to the root layout and converts
 * the window positions of the root, the tapped view and the target into coordinates relative to
 * the root. From these it builds a quadratic Path. A ValueAnimator runs over the path's length,
 * and on each frame PathMeasure turns the current distance into a point that becomes the copy's
 * translation.
 */
package cn.valririo.www.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlyToViewAnimator {

    /**
     * @param targetView    点击的itemview
     * @param ivTarget      itemview里的产品图片
     * @param act           用于创建动画图片的Activity
     * @param rootView      承载动画的根布局
     * @param mViewDotPoint 动画飞向的小view
     */
    public static void animateFly(View targetView, ImageView ivTarget, Activity act, final ViewGroup rootView, final View mViewDotPoint) {

        // Returns before any view is added when either is null, so nothing is left in the root.
        if (targetView == null || ivTarget == null) {
            return;
        }
        // Reused by every frame as the output buffer for getPosTan; it is final so the anonymous
        // listener can capture it.
        final float[] position = new float[2];
        // 创建做动画的图片
        final ImageView animatorImg = new ImageView(act);
        // 设置原始的图片
        animatorImg.setImageDrawable(ivTarget.getDrawable());
        // Pixels passed straight to the layout params, so the copy's on-screen size depends on
        // screen density.
        int animatorImgWH = 100;
        RelativeLayout.LayoutParams animatorLp = new RelativeLayout.LayoutParams(animatorImgWH, animatorImgWH);
        // 增加view到根布局
        rootView.addView(animatorImg, animatorLp);

        // 1.设置动画起点坐标，放到targetView的左上方
        int[] animFlyLocation = new int[2]; //根布局的位置
        // The root's window position is subtracted from both other locations, so the path is in
        // root-relative coordinates.
        rootView.getLocationInWindow(animFlyLocation);

        int[] animatorTargetLocation = new int[2]; //动画的起点
        targetView.getLocationInWindow(animatorTargetLocation);

        int[] animatorFlyLocation = new int[2]; //动画的终点
        mViewDotPoint.getLocationInWindow(animatorFlyLocation);

        //减去根布局在窗口中的位置，换算成相对根布局的坐标
        float startX = animatorTargetLocation[0] - animFlyLocation[0] - targetView.getWidth();
        // Subtracting the view's width and height moves the start one view-size left and up from
        // its top-left corner. For example, a 200x150 view at window (300, 800) in a root at (0,
        // 100) gives a start of (100, 550).
        float startY = animatorTargetLocation[1] - animFlyLocation[1] - targetView.getHeight();

        //终点
        float endX = animatorFlyLocation[0] - animFlyLocation[0];
        // The end is the dot's top-left corner relative to the root. For example, a dot at window
        // (40, 140) in a root at (0, 100) gives (40, 40).
        float endY = animatorFlyLocation[1] - animFlyLocation[1];
        // 2正式运动
        Path path = new Path();
        // 设置起点
        path.moveTo(startX, startY);
        // 设置二阶贝塞尔曲线的控制点坐标和终点坐标
        path.quadTo((startX + endX) / 2, startY, endX, endY);
        // The control point has the midpoint x and the start y, so the curve leaves the start
        // horizontally before bending toward the dot; false keeps the path open.
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        // 3.设置属性动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // 500 ms from start to dot; with the accelerate interpolator the copy starts slowly and
        // speeds up near the dot.
        valueAnimator.setDuration(500);
        // 加速插值器
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获得中间的每个值，
                // 这些值都是长度，根据长度获取对应点的坐标，赋值给animatorImg
                float value = (Float) animation.getAnimatedValue();

                // 获取当前点坐标封装到position
                // boolean getPosTan(float distance, float[] pos, float[] tan) :
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距
                // 离的坐标点和切线，pos会自动填充上坐标。
                pathMeasure.getPosTan(value, position, null);
                // The point is root-relative and is used directly as the translation, with the
                // copy laid out without rules or margins.
                animatorImg.setTranslationX(position[0]);
                animatorImg.setTranslationY(position[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled ValueAnimator also calls onAnimationEnd, so the copy is removed on
                // cancel as well as on normal completion.
                rootView.removeView(animatorImg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

}
