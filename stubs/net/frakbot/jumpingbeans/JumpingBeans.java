// Stand-in for net.frakbot.jumpingbeans.JumpingBeans (JumpingBeans library): appends "..." to a TextView, cycling the dots until stopped.
package net.frakbot.jumpingbeans;

import android.widget.TextView;

/**
 * The library keeps three dots and makes them bounce through animated spans. Here the text is
 * rewritten every 300 ms with one, two and then three plain dots.
 */
public class JumpingBeans {

    private static final long STEP_MS = 300;

    private final TextView textView;
    private final CharSequence baseText;
    private boolean jumping;
    private int dots;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!jumping) {
                return;
            }
            dots = dots % 3 + 1;
            StringBuilder sb = new StringBuilder(baseText);
            for (int i = 0; i < dots; i++) {
                sb.append('.');
            }
            textView.setText(sb);
            textView.postDelayed(this, STEP_MS);
        }
    };

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        this.baseText = textView.getText();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Stops the dots and puts the original text back. */
    public void stopJumping() {
        jumping = false;
        textView.removeCallbacks(step);
        textView.setText(baseText);
    }

    public static class Builder {

        private final TextView textView;
        private boolean dots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = true;
            return this;
        }

        public JumpingBeans build() {
            JumpingBeans beans = new JumpingBeans(textView);
            if (dots) {
                beans.jumping = true;
                textView.post(beans.step);
            }
            return beans;
        }
    }
}
