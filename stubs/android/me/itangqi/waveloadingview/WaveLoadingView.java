// Small replacement of WaveLoadingView (me.itangqi, not served) for this app: a round progress
// view filled with water up to the progress, whose wave moves while animated.
// Members: get/setProgressValue, setWaterLevelRatio, setAnimDuration, startAnimation.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {
    private final Paint water = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final Path clip = new Path();
    private final ValueAnimator shift = ValueAnimator.ofFloat(0f, 1f);
    private int progressValue = 50;
    private float waterLevelRatio = 0.5f;
    private float phase;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colours, border width and starting progress are fixed here, and the AttributeSet only goes
     * on to View. WaveLoadingView itself reads its shape, colours, border, progress and titles
     * from XML attributes. This stub draws only a circle with water and a border, with none of the
     * library's title texts or other shapes.
     */
    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        water.setColor(Color.rgb(0x3E, 0xC8, 0xAC));
        border.setColor(Color.rgb(0x1E, 0x88, 0x74));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        shift.setDuration(1000);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setInterpolator(new LinearInterpolator());
        shift.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public int getProgressValue() {
        return progressValue;
    }

    /** 0..100: the water level follows it. */
    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        waterLevelRatio = this.progressValue / 100f;
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    public void setAnimDuration(long duration) {
        shift.setDuration(duration);
    }

    public void startAnimation() {
        if (!shift.isStarted()) shift.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        shift.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f;
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        float level = h - h * waterLevelRatio;
        float amplitude = h * 0.05f;
        wave.reset();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * (x / w + phase);
            wave.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.drawPath(wave, water);
        canvas.restore();
        canvas.drawCircle(w / 2f, h / 2f, r - border.getStrokeWidth() / 2, border);
    }
}
