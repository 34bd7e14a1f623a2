/*
 * Measures an angle on screen with an AngleView: the first touch on the frame creates it and every
 * event is forwarded to it, so the first gesture draws the angle and later gestures drag its
 * handles. Reset removes it; save hands the angle to ActivityRecordProtractor.
 */
package com.dalsatec.protractor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.imagemeasurement.AngleView;
import com.dalsatec.record.ActivityRecordProtractor;

public class ActivityProtractor extends AppCompatActivity {

    private FrameLayout mFrame;
    /**
     * Null until the first touch and again after reset, so the next touch starts a new angle.
     */
    private AngleView mAngleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protractor_measure);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.protractor_protractor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFrame = findViewById(R.id.frame_protractor);
        // The frame consumes the whole gesture and forwards it, because AngleView returns false
        // and would otherwise get only the down event.
        mFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAngleView == null) {
                    mAngleView = new AngleView(ActivityProtractor.this, event.getX(), event.getY(), Color.YELLOW);
                    mFrame.addView(mAngleView);
                }
                mAngleView.dispatchTouchEvent(event);
                // AngleView computes the angle only while drawing.
                mAngleView.invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_protractor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_option_reset_measurement:
                if (mAngleView != null) {
                    mFrame.removeView(mAngleView);
                    mAngleView = null;
                }
                break;
            case R.id.menu_option_save:
                if (mAngleView == null) {
                    Toast.makeText(this, R.string.protractor_draw_angle, Toast.LENGTH_SHORT).show();
                    break;
                }
                // ActivityRecordProtractor reads the angle from a Bundle under the extra "bundle".
                Bundle bundle = new Bundle();
                bundle.putFloat("angle", mAngleView.angleMeasure);
                Intent intent = new Intent(this, ActivityRecordProtractor.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
        return true;
    }
}
