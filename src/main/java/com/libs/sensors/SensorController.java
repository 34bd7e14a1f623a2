/*
 * Tracks device orientation (azimuth, pitch, roll) and tilt angles from Android sensors, and
 * publishes the results in public fields that callers read. The constructor records once which
 * sensors exist. onResume registers this listener either for the rotation vector, or for gravity
 * or acceleration plus the magnetometer. onSensorChanged stores each reading in shared fields and
 * then recomputes orientation: straight from the rotation-vector matrix, or from an accelerometer
 * and magnetometer matrix with low-pass and moving-average smoothing. isCalculateRotationAngles
 * and remapCoordinateSystem should be set before onResume, and onPause stops all updates.
 */
package com.libs.sensors;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation", "unused"})
public class SensorController implements SensorEventListener {

    // Last gravity or accelerometer values; updated only while isCalculateRotationAngles is true.
    public float accelX, accelY, accelZ;
    // Taken from rotation-vector events, or from magnetometer events when there is no rotation
    // vector; it reads high until the first such event.
    public int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    public float angleYX, angleYZ, angleZX;

    // Azimuth stays within 0..360 degrees; in the magnetometer path all three are smoothed.
    public float azimuth, pitch, roll;

    public boolean hasGravitySensor, hasRotationVector, hasMagFieldSensor;
    // Also decides in onResume whether gravity is registered in rotation-vector mode, so changing
    // it later takes effect only on the next onResume.
    public boolean isCalculateRotationAngles;

    // Each flag is set by a new reading and both are cleared after each successful update, so the
    // magnetometer path recomputes only once a fresh value of each has arrived.
    private boolean mGravReady, mMagReady;
    // Copies of the latest readings; events are cloned because the framework may reuse an event's
    // values array.
    private float[] mAccelVals, mMagVals;
    // rotationMatrix is shared: the rotation-vector case writes it in onSensorChanged, while the
    // magnetometer path rebuilds it itself. orientation receives azimuth, pitch and roll in
    // radians.
    private float[] I, rotationMatrix, remappedRM, orientation;

    // Per-instance history given to movingAverage; its last entry is read back as the previous
    // unwrapped heading, so entries can lie outside 0..360.
    private List<Float> rollingAverageAzimuth;
    private static final float RAD_TO_DEG = (float) (180.0f / Math.PI);
    private static final float ALPHA = 0.15f; // низкочастотный фильтр (0(высокая задержка) ... 1(низкая задержка))

    // X and Z is the usual remapping for a device held upright, so the back of the device gives
    // the heading; remapCoordinateSystem(int, int) can change it.
    private int coordinateX = SensorManager.AXIS_X; // ось X
    private int coordinateY = SensorManager.AXIS_Z; // ось Y

    // Holds the last result of getBearing.
    private String bearing = "-";

    private SensorManager mSensorManager;
    private Sensor accelerometer, sensorGravity;
    private Sensor magnetometer, rotationVector;

    public interface OnOritentationValuesChanged {
        /**
         * Обновляем отображаемые в текстовых полях и компасе значения
         */
        public void refreshAngleValues();
    }

    /**
     * Конструктор класса
     */
    @SuppressWarnings("deprecation")
    public SensorController(Context context) {
        isCalculateRotationAngles = false;
        mGravReady = false;
        mMagReady = false;

        mAccelVals = new float[3];
        mMagVals = new float[3];

        I = new float[9];
        rotationMatrix = new float[9];
        remappedRM = new float[9];
        orientation = new float[3];

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // These flags are fixed here and are not rechecked later.
        hasRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
        hasGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        hasMagFieldSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;

        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        rotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        rollingAverageAzimuth = new ArrayList<Float>();
    }

    /**
     * Запускаем слушателя сенсоров (sensorDelay не используется)
     */
    public void onResume(int sensorDelay) {
        // The rotation vector already fuses the sensors, so the accelerometer and magnetometer are
        // registered for orientation only when it is missing; the acceleration and tilt angles
        // still need gravity (or acceleration). Gravity is preferred over raw acceleration.
        if (hasRotationVector) {
            mSensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_UI);
            // Tilt angles need gravity or acceleration events, and the rotation vector does not
            // supply them.
            if (isCalculateRotationAngles)
                mSensorManager.registerListener(this, hasGravitySensor ? sensorGravity : accelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            if (hasGravitySensor)
                mSensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_UI);
            else
                mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each case only stores state; orientation is recomputed below after every event of any
        // registered type.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                sensorAccuracy = event.accuracy;
                break;

            case Sensor.TYPE_GRAVITY:
                // With a rotation vector, gravity is used only for tilt angles, never for
                // orientation.
                if (!hasRotationVector) {
                    mAccelVals = event.values.clone();
                    mGravReady = true;
                }
                if (isCalculateRotationAngles)
                    computeAccelerationAndAngleValues(event);
                break;

            case Sensor.TYPE_ACCELEROMETER:
                // Raw acceleration feeds orientation only when neither a rotation vector nor a
                // gravity sensor exists.
                if (!hasRotationVector && !hasGravitySensor) {
                    mAccelVals = event.values.clone();
                    mGravReady = true;
                }
                if (isCalculateRotationAngles && !hasGravitySensor)
                    computeAccelerationAndAngleValues(event);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                if (!hasRotationVector) {
                    sensorAccuracy = event.accuracy;
                    mMagVals = event.values.clone();
                    mMagReady = true;
                }
                break;

            default:
                break;
        }

        // Without a magnetometer, orientation is never computed, even when a rotation vector
        // exists, so azimuth, pitch and roll stay 0.
        if (hasMagFieldSensor) {
            if (hasRotationVector)
                getOrientationAnglesFromRVSensor();
            else
                getOrientationAnglesFromMFSensor();
        }
    }

    private void computeAccelerationAndAngleValues(SensorEvent event) {
        accelX = event.values[0];
        accelY = event.values[1];
        accelZ = event.values[2];
        angleYX = SensorFilters.convertToAngle(accelY, -accelX);
        angleYZ = SensorFilters.convertToAngle(accelY, accelZ);
        // Unlike SensorControllerRotation, this third angle is negated.
        angleZX = -SensorFilters.convertToAngle(accelZ, accelX);
    }

    private void getOrientationAnglesFromMFSensor() {
        // getRotationMatrix runs on every event, but its result is used only when both flags are
        // set and it reported success.
        boolean bSuccess = SensorManager.getRotationMatrix(rotationMatrix, I, mAccelVals, mMagVals);
        if (mGravReady && mMagReady) {
        }

        if (mGravReady && mMagReady && bSuccess) {
            mGravReady = false;
            mMagReady = false;

            SensorManager.remapCoordinateSystem(rotationMatrix, coordinateX, coordinateY, remappedRM);
            SensorManager.getOrientation(remappedRM, orientation);

            // Adding 360 then taking % 360 maps -180..180 to 0..360. The filter and the average
            // work on turns: the last heading is put on the round of the list's last entry and
            // the new one follows it the shorter way round (359 then 1 counts as 361), so
            // headings either side of north are not blended towards 180.
            float heading = (orientation[0] * RAD_TO_DEG + 360) % 360; // orientation contains azimuth, pitch, and roll
            float last = rollingAverageAzimuth.isEmpty() ? azimuth : rollingAverageAzimuth.get(rollingAverageAzimuth.size() - 1);
            float from = last + SensorFilters.shorterTurn(last, azimuth);
            azimuth = SensorFilters.lowPass(from, from + SensorFilters.shorterTurn(azimuth, heading), ALPHA);
            // Pitch and roll are filtered as plain values, with none of the wrap handling the
            // azimuth needs.
            pitch = SensorFilters.lowPass(pitch, -orientation[1] * RAD_TO_DEG, ALPHA);
            roll = SensorFilters.lowPass(roll, orientation[2] * RAD_TO_DEG + 90, ALPHA);
            // Moving averaging is applied after low-pass filtering, using the list this instance
            // owns; the average is brought back to 0..360.
            azimuth = (SensorFilters.movingAverage(rollingAverageAzimuth, azimuth) % 360 + 360) % 360;
        }
    }

    private void getOrientationAnglesFromRVSensor() {
        // Unfiltered: the angles follow the newest rotation-vector matrix and are refreshed on
        // every event.
        SensorManager.remapCoordinateSystem(rotationMatrix, coordinateX, coordinateY, remappedRM);
        SensorManager.getOrientation(remappedRM, orientation);

        // For example, -π/2 gives -90 + 360 = 270, and π/4 gives 405 % 360 = 45.
        azimuth = (orientation[0] * RAD_TO_DEG + 360) % 360; // orientation contains azimuth, pitch, and roll
        pitch = -orientation[1] * RAD_TO_DEG;
        roll = orientation[2] * RAD_TO_DEG + 90;
    }

    /**
     * Вычисляем угол магнитного отклонения
     * Значение можно суммировать с текущим углом (compassValue = compassValue - geoField.getDeclination())
     * C учетом магнитного склонения компас будет указывать на строго север
     */
    public float getMagneticDeclination(Location location) {
        // Uses the current time. getDeclination returns degrees, positive when magnetic north is
        // east of true north.
        GeomagneticField geoField = new GeomagneticField(
                Double.valueOf(location.getLatitude()).floatValue(),
                Double.valueOf(location.getLongitude()).floatValue(),
                Double.valueOf(location.getAltitude()).floatValue(),
                System.currentTimeMillis()
        );
        return geoField.getDeclination();
    }

    // Any input outside 0..359, including negative values, falls into the last branch. For example
    // 400 gives "N-40W".
    public String getBearing(int azimuth) {
        // For example, 45 gives "N45E", 135 gives "S45E", 200 gives "S20W" and 300 gives "N60W".
        if (azimuth >= 0 && azimuth < 90) {
            bearing = "N" + azimuth + "E";
        } else if (azimuth >= 90 && azimuth < 180) {
            bearing = "S" + (180 - azimuth) + "E";
        } else if (azimuth >= 180 && azimuth < 270) {
            bearing = "S" + (azimuth - 180) + "W";
        } else {
            bearing = "N" + (360 - azimuth) + "W";
        }

        return bearing;
    }

    // The new axes apply from the next orientation computation, with no need to re-register.
    public void remapCoordinateSystem(int x, int y) {
        this.coordinateX = x;
        this.coordinateY = y;
    }

    // Static, so availability can be checked before constructing a controller.
    public static boolean isRotationVectorAvailable(Context context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);
    }

    public static boolean isMagneticFieldSensorAvailable(Context context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
    }
}
