/*
 * Compass: MagAccelListenerOld turns accelerometer and magnetic-field readings into a rotation
 * matrix, the screen's OrientationCalculator turns that into azimuth, pitch and roll, and the
 * heading (azimuth in whole degrees), its bearing and a compass rose drawn by the screen's
 * DrawingComponent follow every new matrix. The sensors are held only while the screen is resumed.
 */
package com.dalsatec.smartcompass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.smartcompass.drawing.DrawingComponent;
import com.dalsatec.smartcompass.math.Matrix4;
import com.dalsatec.smartcompass.math.Vector3;
import com.dalsatec.smartcompass.rotation.MagAccelListenerOld;
import com.dalsatec.smartcompass.rotation.RotationUpdateDelegate;
import com.libs.sensors.SensorController;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ActivityCompassAR extends AppCompatActivity implements RotationUpdateDelegate {

    private SensorManager mSensorManager;
    private MagAccelListenerOld mMagAccelListener;
    /**
     * Used only for its bearing text (N30E style).
     */
    private SensorController mSensorController;
    private final Matrix4 mRotationMatrix = new Matrix4();
    private final float[] mOrientation = new float[3];
    /**
     * Degrees clockwise from magnetic north, 0 to 359.
     */
    private int mHeading;
    private TextView mTvHeading;
    private TextView mTvBearing;
    private View mRoseView;

    /**
     * gravityCoordinate is the world axis the device's y axis is remapped to: AXIS_Y (lying flat,
     * as this screen reads it) keeps the device axes, AXIS_Z would read a device held upright.
     */
    private final OrientationCalculator mOrientationCalculator = new OrientationCalculator() {
        private final float[] mRemapped = new float[16];

        @Override
        public void getOrientation(Matrix4 rotationMatrix, int gravityCoordinate, float[] outOrientation) {
            SensorManager.remapCoordinateSystem(rotationMatrix.val, SensorManager.AXIS_X, gravityCoordinate, mRemapped);
            SensorManager.getOrientation(mRemapped, outOrientation);
        }
    };

    /**
     * A rose with its four cardinal points, turned against the heading so that N points to
     * magnetic north.
     */
    private final DrawingComponent mRose = new DrawingComponent() {
        private final List<Vector3> mPoints = Arrays.asList(new Vector3(0, -1, 0), new Vector3(1, 0, 0),
                new Vector3(0, 1, 0), new Vector3(-1, 0, 0));
        private final String[] mLabels = {"N", "E", "S", "W"};
        private int mDrawnHeading;

        @Override
        public void prepareDraw() {
            mDrawnHeading = mHeading;
        }

        @Override
        public void draw(Canvas canvas, float midX, float midY, int sizeX, int sizeY,
                         Paint filledPattern, Paint outlinePaint) {
            float radius = Math.min(sizeX, sizeY) * 0.4f;
            canvas.save();
            canvas.rotate(-mDrawnHeading, midX, midY);
            canvas.drawCircle(midX, midY, radius, outlinePaint);
            for (int i = 0; i < mPoints.size(); i++) {
                float x = midX + mPoints.get(i).x * radius;
                float y = midY + mPoints.get(i).y * radius;
                canvas.drawLine(midX, midY, x, y, i == 0 ? filledPattern : outlinePaint);
                canvas.drawText(mLabels[i], x, y, filledPattern);
            }
            canvas.restore();
        }

        @Override
        public void addTo(Collection<Vector3> points) {
            points.addAll(mPoints);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_ar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.nav_compass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTvHeading = findViewById(R.id.tvCompassHeading);
        mTvBearing = findViewById(R.id.tvCompassBearing);
        mRoseView = new RoseView(this);
        ((FrameLayout) findViewById(R.id.frameCompassRose)).addView(mRoseView);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorController = new SensorController(this);
        mMagAccelListener = new MagAccelListenerOld(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(mMagAccelListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mMagAccelListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mMagAccelListener);
    }

    @Override
    public void onRotationUpdate(float[] rotationMatrix) {
        // Copied, because the listener refills the same array on its next reading.
        mRotationMatrix.set(rotationMatrix);
        mOrientationCalculator.getOrientation(mRotationMatrix, SensorManager.AXIS_Y, mOrientation);
        mHeading = ((int) Math.round(Math.toDegrees(mOrientation[0])) + 360) % 360;
        mTvHeading.setText(mHeading + "°");
        mTvBearing.setText(mSensorController.getBearing(mHeading));
        mRoseView.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Draws mRose around its centre at the size of the smaller side.
     */
    private class RoseView extends View {
        private final Paint mFilled = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);

        RoseView(Context context) {
            super(context);
            mFilled.setColor(Color.RED);
            mFilled.setStrokeWidth(6);
            mFilled.setTextSize(48);
            mOutline.setColor(Color.DKGRAY);
            mOutline.setStyle(Paint.Style.STROKE);
            mOutline.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int size = Math.min(getWidth(), getHeight());
            mRose.prepareDraw();
            mRose.draw(canvas, getWidth() / 2f, getHeight() / 2f, size, size, mFilled, mOutline);
        }
    }
}
