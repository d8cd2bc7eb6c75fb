/*
 * Shows a compass image and needle that turn against the device heading, but only after a last
 * known location has been found. When the view is built, the fragment looks up the sensors and the
 * fused location client. If no location permission is granted, it asks for one, and
 * onRequestPermissionsResult runs the same lookup. A non-null location on a device with both
 * sensors shows the place name, registers this fragment for both sensors and sets listening. Each
 * sensor event is smoothed by lowPass and turned into an azimuth that drives one rotation
 * animation. onPause unregisters the sensors, and onResume registers them again only while
 * listening is true.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.utils.Global;

public class QiblaDirectionFragment extends Fragment implements SensorEventListener {

    SensorManager mSensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    /**
     * Last azimuth from SensorManager.getOrientation, in radians; null until the first successful
     * rotation matrix.
     */
    Float azimut;
    Activity activity;


    /**
     * Last whole-degree heading, from 0 to 360, that got past the jitter filter in
     * onSensorChanged.
     */
    float previous = 0f;
    /**
     * End angle of the last animation. It is not wrapped to 0..360 and can drift by multiples of
     * 360 as the device keeps turning.
     */
    float currentDegree = 0f;
    /**
     * Smoothed sensor readings. Each stays null until its sensor's first event, and lowPass then
     * keeps that first array as its running state.
     */
    float[] gravSensorVals;
    float[] magSensorVals;
    // True once a location has turned the sensors on for this view; onResume turns them on again.
    boolean listening = false;
    TextView heading1;
    TextView tvLocation;
    ImageView ivCompass;
    ImageView ivNiddle;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_qibla_locator, container, false);
        MainActivity.TAG = "Q";
        activity = getActivity();
        setReferenceControls(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void setReferenceControls(View view) {

        ivCompass = view.findViewById(R.id.ivCompass);
        ivNiddle = view.findViewById(R.id.ivNiddle);
        tvLocation = view.findViewById(R.id.tvLocation);





        heading1 = view.findViewById(R.id.heading1);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);


        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service, both sensors stay null and the location callback shows the
        // no-compass message instead of registering.
        if (mSensorManager != null) {
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }




        if (activity!=null) {
            // The request is made only when both fine and coarse are missing; either grant goes
            // straight to the location lookup.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(Global.PERMISSIONS_LOCATION, Global.PERMISSION_ALL);
            } else {
                // The listener is tied to the activity, so the Tasks API drops it when the
                // activity stops.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // No cached fix gives a null location; the sensors then stay off and
                        // listening stays false.
                        if (location == null) {
                            final View view = activity.findViewById(android.R.id.content);
                            Snackbar snackbar = Snackbar.make(view, "Please turn on your Location", Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        } else {
                            if (accelerometer != null && magnetometer != null) {

                                // The label shows whatever text Global.getCityName returns for
                                // these coordinates.
                                String adress = Global.getCityName(location.getLatitude(), location.getLongitude(), activity);
                                tvLocation.setText("LOCATION: " + adress);
                                // Sensors are registered here rather than in onResume, so the
                                // compass starts only once a location is known.
                                mSensorManager.registerListener(QiblaDirectionFragment.this, accelerometer,
                                        SensorManager.SENSOR_DELAY_UI);
                                mSensorManager.registerListener(QiblaDirectionFragment.this, magnetometer,
                                        SensorManager.SENSOR_DELAY_UI);
                                listening = true;
                            } else {
                                final View view = activity.findViewById(android.R.id.content);
                                Snackbar snackbar = Snackbar.make(view, "No compass available on this device ", Snackbar.LENGTH_SHORT);
                                snackbar.show();

                            }
                        }
                    }
                });
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {
        // Each event updates only its own sensor's array. The values are cloned because the
        // framework may reuse event objects, and lowPass keeps the first array it is given.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravSensorVals = lowPass(event.values.clone(), gravSensorVals);
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            magSensorVals = lowPass(event.values.clone(), magSensorVals);
        // A heading needs at least one reading from each sensor.
        if (gravSensorVals != null && magSensorVals != null) {
            float[] R = new float[9];
            float[] I = new float[9];
            // getRotationMatrix can fail, for example in free fall; the event is then dropped and
            // the images keep their last angle.
            boolean success = SensorManager.getRotationMatrix(R, I, gravSensorVals, magSensorVals);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimut = orientation[0]; // orientation contains: azimut, pitch and roll

                // The azimuth runs from -180 to 180 degrees. The next line maps it to 0..360, so
                // -90 becomes 270.
                float degrees = (float) Math.toDegrees(azimut);


                degrees = (degrees < 0) ? (degrees + 360) : degrees;
                // The heading is rounded to whole degrees, so the jitter checks below compare
                // exact values.
                degrees = Math.round(degrees);
                // ignore jitter of up to two degrees around the last heading
                if (previous == degrees - 1 || previous == degrees - 2
                        || previous == degrees + 1 || previous == degrees + 2) {
                    // With previous at 120, a reading of 121 or 122 is held at 120, while 123
                    // moves the needle and becomes previous. The check does not wrap, so 0 after
                    // 359 counts as a real change.
                    degrees = previous;
                } else {
                    previous = degrees;
                }
                // The images turn by the negative heading, opposite to the device, and pivot on
                // their own centres. Each animation starts from the last angle drawn and takes the
                // short way round, so 359 to 0 turns one degree, not a whole turn.
                float target = -degrees + 360 * Math.round((currentDegree + degrees) / 360);
                // Example: currentDegree -10 (heading 10) and a new heading of 350 give
                // round(340/360) = 1, so the target is -350 + 360 = 10, a 20-degree turn.
                RotateAnimation ra = new RotateAnimation(currentDegree, target, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // Fill-after keeps both images at the end angle. Without it they would snap back
                // between events. Both images share one animation, so they always turn together.
                ra.setDuration(210);  // Set the duration for the animation
                ra.setFillAfter(true);
                ivCompass.startAnimation(ra);
                ivNiddle.startAnimation(ra);
                // The next animation starts from this angle.
                currentDegree = target;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before any location has turned the sensors on, resuming registers nothing.
        if (listening) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        // No readings while the screen is not in front.
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The next view asks for the location again, and that turns the sensors on.
        listening = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Each reading moves the smoothed value 5% of the way toward the new value. For example,
     * output 10 and input 20 give 10.5.
     */
    final float ALPHA = 0.05f; // if ALPHA = 1, no filter applies.

    /**
     * Updates output in place and returns it. Input and output come from the same sensor, so their
     * lengths match.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (activity!=null) {
            // This checks the permissions again instead of reading grantResults, and it ignores
            // requestCode. The success branch repeats the callback in setReferenceControls, so any
            // change must be made in both places.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                final View view = activity.findViewById(android.R.id.content);
                Snackbar snackbar = Snackbar.make(view, "Location Permission is required.", Snackbar.LENGTH_SHORT);
                snackbar.show();
                // The compass stays off until the view is created again.
                return;
            } else {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location == null) {
                            final View view = activity.findViewById(android.R.id.content);
                            Snackbar snackbar = Snackbar.make(view, "Please turn on your Location", Snackbar.LENGTH_SHORT);
                            snackbar.show();


                        } else {
                            if (accelerometer != null && magnetometer != null) {
                                String adress = Global.getCityName(location.getLatitude(), location.getLongitude(), activity);
                                tvLocation.setText("LOCATION: " + adress);
                                mSensorManager.registerListener(QiblaDirectionFragment.this, accelerometer,
                                        SensorManager.SENSOR_DELAY_UI);
                                mSensorManager.registerListener(QiblaDirectionFragment.this, magnetometer,
                                        SensorManager.SENSOR_DELAY_UI);
                                listening = true;
                            } else {
                                final View view = activity.findViewById(android.R.id.content);
                                Snackbar snackbar = Snackbar.make(view, "No compass available on this device ", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }
                        }
                    }
                });
            }

        }
    }


}
