/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which no registry
 * reachable here serves. Own code written from ActivityChartLine's calls: a View that draws its
 * LineData on axes scaled to the entries (each set's line and circle marks in its own style, a
 * legend of the set labels and the description), reports a tap near a point to its listener and
 * renders itself into a Bitmap. Drag, scale, pinch zoom and animation are accepted but do nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    /** Grid lines, and labelled values, per axis. */
    private static final int TICKS = 5;
    /** A tap selects the nearest point within this many dp. */
    private static final float TOUCH_RADIUS_DP = 24f;

    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mPlot = new RectF();
    private final float mDensity;
    private LineData mData;
    private OnChartValueSelectedListener mListener;
    private boolean mTouchEnabled = true;
    private float mMinX, mMaxX, mMinY, mMaxY;
    private float mDownX, mDownY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12f * mDensity);
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    /** The data shown, or null after clear(); what the chart tests read back. */
    public LineData getData() {
        return mData;
    }

    /** Drops the data; the chart shows its no-data text until new data is set. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Accepted only: the whole data range is always shown. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Accepted only: the whole data range is always shown. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Accepted only: the whole data range is always shown. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Accepted only: the chart is drawn at once. */
    public void animateY(int durationMillis) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    /** Renders the chart as shown, on white since a JPEG has no transparency. */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    /**
     * Sets the plot area and the value ranges from the current size and entries, the ranges
     * widened by 5% so marks clear the frame. Returns false when there is no entry to draw.
     */
    private boolean computeBounds() {
        boolean any = false;
        if (mData != null) {
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    if (!any) {
                        mMinX = mMaxX = e.getX();
                        mMinY = mMaxY = e.getY();
                        any = true;
                    }
                    mMinX = Math.min(mMinX, e.getX());
                    mMaxX = Math.max(mMaxX, e.getX());
                    mMinY = Math.min(mMinY, e.getY());
                    mMaxY = Math.max(mMaxY, e.getY());
                }
            }
        }
        if (!any) {
            return false;
        }
        float padX = mMaxX > mMinX ? (mMaxX - mMinX) * 0.05f : 1f;
        float padY = mMaxY > mMinY ? (mMaxY - mMinY) * 0.05f : 1f;
        mMinX -= padX;
        mMaxX += padX;
        mMinY -= padY;
        mMaxY += padY;
        mPlot.set(48f * mDensity, 24f * mDensity, getWidth() - 16f * mDensity, getHeight() - 44f * mDensity);
        return true;
    }

    private float toPixelX(float x) {
        return mPlot.left + (x - mMinX) / (mMaxX - mMinX) * mPlot.width();
    }

    private float toPixelY(float y) {
        return mPlot.bottom - (y - mMinY) / (mMaxY - mMinY) * mPlot.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        if (!computeBounds()) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        drawAxes(canvas);
        List<LineDataSet> sets = mData.getDataSets();
        for (LineDataSet set : sets) {
            drawSet(canvas, set);
        }
        // Legend along the bottom edge, description at the top right.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float x = mPlot.left;
        float baseline = getHeight() - 6f * mDensity;
        float box = 8f * mDensity;
        for (LineDataSet set : sets) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x + box + 4f * mDensity, baseline, mPaint);
            x += box + mPaint.measureText(set.getLabel()) + 16f * mDensity;
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), mPlot.right, mPlot.top - 8f * mDensity, mPaint);
    }

    /** Frame, grid and labelled values of both axes. */
    private void drawAxes(Canvas canvas) {
        mPaint.setStrokeWidth(1f);
        for (int i = 0; i < TICKS; i++) {
            float x = mMinX + (mMaxX - mMinX) * i / (TICKS - 1);
            float y = mMinY + (mMaxY - mMinY) * i / (TICKS - 1);
            float px = toPixelX(x);
            float py = toPixelY(y);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawLine(px, mPlot.top, px, mPlot.bottom, mPaint);
            canvas.drawLine(mPlot.left, py, mPlot.right, py, mPaint);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(x), px, mPlot.bottom + 16f * mDensity, mPaint);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(y), mPlot.left - 4f * mDensity, py + 4f * mDensity, mPaint);
        }
        canvas.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, mPaint);
        canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, mPaint);
    }

    /** The set's line in entry order, then its circle marks on top, hollowed when asked. */
    private void drawSet(Canvas canvas, LineDataSet set) {
        mPath.reset();
        boolean first = true;
        for (Entry e : set.getEntries()) {
            if (first) {
                mPath.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                first = false;
            } else {
                mPath.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        mPaint.setColor(set.getColor());
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius() * mDensity;
        for (Entry e : set.getEntries()) {
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), radius, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), radius / 2f, mPaint);
            }
        }
    }

    /** Axis value rounded to two decimals, without a fraction when it is whole. */
    private static String label(float value) {
        float rounded = Math.round(value * 100f) / 100f;
        return rounded == (int) rounded ? String.valueOf((int) rounded) : String.valueOf(rounded);
    }

    /** A press and release within a few dp counts as a tap, which selects the nearest point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < 8f * mDensity) {
            performClick();
            selectNear(event.getX(), event.getY());
        }
        return true;
    }

    private void selectNear(float x, float y) {
        if (mListener == null) {
            return;
        }
        Entry nearest = null;
        double nearestDistance = TOUCH_RADIUS_DP * mDensity;
        if (computeBounds()) {
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    double distance = Math.hypot(toPixelX(e.getX()) - x, toPixelY(e.getY()) - y);
                    if (distance <= nearestDistance) {
                        nearest = e;
                        nearestDistance = distance;
                    }
                }
            }
        }
        if (nearest == null) {
            mListener.onNothingSelected();
        } else {
            mListener.onValueSelected(nearest, new Highlight());
        }
    }
}
