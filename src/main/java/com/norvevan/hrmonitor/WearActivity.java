/*
 * Shows the watch screen that starts and stops heart-rate measuring through HeartbeatService and
 * displays the current, minimum, maximum and average readings. onCreate binds the service through
 * the application context. Once connected, the activity registers itself as the service's
 * OnChangeListener, so readings arrive in onValueChanged and remote stop or battery requests
 * arrive in startStopMeasure and getBatteryLevel. The start/stop button toggles isMeasure and
 * drives the pulsing heart animation, the chronometer and the DelayedConfirmationView, and one
 * second later it turns the sensor on. After 15 seconds the screen switches to a dark idle view;
 * any touch restores it and restarts that timer.
 */
package com.norvevan.hrmonitor;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

public class WearActivity extends Activity implements HeartbeatService.OnChangeListener, View.OnClickListener, DelayedConfirmationView.DelayedConfirmationListener, MessageApi.MessageListener {
    private static final String LOG_TAG = "MyHeart";

    /**
     * Delay in milliseconds before startSplashScreen(true) hides the controls and darkens the
     * screen.
     */
    private static int SPLASH_TIME_OUT = 15000;
    private static final String IS_MEASURE = "is_measure";
    private final static int MY_PERMISSIONS_REQUEST_BODY_SENSORS = 0;
    private static final String MOBILE_PATH = "/mobile";

    private WatchViewStub stub;
    private TextView tvHeartRateValue;
    LinearLayout llDataHeartRate;
    private DelayedConfirmationView dcvHeartRate;
    private Button btnOnOff;
    private Intent intent;
    private TextView tvHrAvg;
    private TextView tvHrMin;
    private TextView tvHrMax;
    private Chronometer myChronometer;
    private TextView tvScreenOnText;
    private Resources mRes;
    ImageView imageView;

    /**
     * Running statistics for the current session, where 0 means no reading yet and is shown as
     * ---; nSum and sequence hold the running sum and count for the integer average.
     */
    int minHeartRate = 0;
    int maxHeartRate = 0;
    int avgHeartRate = 0;

    int sequence = 0;
    int nSum = 0;
    /**
     * True while the idle view is shown; the next touch clears it and restores the controls.
     */
    boolean isSplashScreen = false;

    private boolean isMeasure = false;
    private int curHR = 0;
    private HeartbeatService mHeartbeatService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        intent = new Intent(this, HeartbeatService.class);
        // BIND_AUTO_CREATE creates the service if needed, but mHeartbeatService stays null until
        // onServiceConnected, so every call into the service is guarded by a null check.
        getApplicationContext().bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);

        mRes = getResources();
        stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The views live in the layout the stub inflates later, so every view field is null until
        // this callback runs, and code that touches them must run after it.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                tvHeartRateValue = (TextView) stub.findViewById(R.id.heartbeat);
                tvScreenOnText = (TextView) stub.findViewById(R.id.tvScreenOnText);

                tvHrAvg = (TextView) stub.findViewById(R.id.tvAvgValue);
                tvHrMin = (TextView) stub.findViewById(R.id.tvMinValue);
                tvHrMax = (TextView) stub.findViewById(R.id.tvMaxValue);

                // The chronometer is looked up on the activity rather than on the stub.
                myChronometer = (Chronometer) findViewById(R.id.chronometer);
                myChronometer.setBase(SystemClock.elapsedRealtime());

                dcvHeartRate = (DelayedConfirmationView) stub.findViewById(R.id.dcvHeartRate);
                // A total time of 0 keeps the confirmation ring idle until measuring starts.
                dcvHeartRate.setTotalTimeMs(0);                imageView = (ImageView)stub.findViewById(R.id.img_hr);
                btnOnOff =  (Button) stub.findViewById(R.id.btnOnOff);
                btnOnOff.setOnClickListener(WearActivity.this);

                llDataHeartRate = (LinearLayout)stub.findViewById(R.id.llDataHeartRate);
                // The statistics stay hidden until the first reading of a session arrives.
                llDataHeartRate.setVisibility(View.GONE);
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Arms the first idle timer.
        startSplashScreen(true);

        requestPermission();
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "Wear onDestroy");
        super.onDestroy();
        // Tells the connected nodes that the session ended, which also unregisters the sensor,
        // before unbinding.
        if (mHeartbeatService != null) {
            mHeartbeatService.sendConnState(HeartbeatService.State.NOT_CONNECTED);
        }

        getApplicationContext().unbindService(mServerConn);
    }

    /**
     * The binder cast works because the service runs in this process and returns its own
     * HeartbeatServiceBinder.
     */
    protected ServiceConnection mServerConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HeartbeatService.HeartbeatServiceBinder heartbeatServiceBinder = (HeartbeatService.HeartbeatServiceBinder) service;
            heartbeatServiceBinder.setChangeListener(WearActivity.this);
            mHeartbeatService = heartbeatServiceBinder.getServerInstance();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHeartbeatService = null;
        }

    };

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putBoolean(IS_MEASURE, isMeasure);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            isMeasure = savedInstanceState.getBoolean(IS_MEASURE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onValueChanged(int newValue) {
        try {
            if (isMeasure) {
                if(newValue != 0){
                    curHR = newValue;
                    tvHeartRateValue.setText(Integer.toString(newValue));


                    Animation hrAnim = imageView.getAnimation();
                    if(hrAnim != null &&  hrAnim.hasStarted()) {
                        // One beat lasts 60/bpm seconds, so at 75 bpm the pulse duration is
                        // 60/75*1000 = 800 ms; the duration changes only while the animation is
                        // running.
                        Integer duration = Float.valueOf((60F / (curHR)) *1000F ).intValue();
                        hrAnim.setDuration((duration));

                    }

                    calculateHeartRateMinMaxAvg(newValue);

                    onUpdateMinMaxAvgHR(minHeartRate, maxHeartRate, avgHeartRate);

                    // The statistics are revealed only outside the idle view, and while it shows
                    // they stay hidden.
                    if(!isSplashScreen) {
                        llDataHeartRate.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void startStopMeasure(boolean isStart){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStart != isMeasure) {
                    btnOnOff.performClick();
                }
            }
        });
    }

    @Override
    public int getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = registerReceiver(null, ifilter);
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public void onUpdateMinMaxAvgHR(int minHr, int maxHr, int avgHr) {
        // Zero stands for no data and is shown as ---.
        tvHrMin.setText(minHr == 0 ? "---" : String.valueOf(minHr));
        tvHrMax.setText(maxHr == 0 ? "---" : String.valueOf(maxHr));
        tvHrAvg.setText(avgHr == 0 ? "---" : String.valueOf(avgHr));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOnOff:
                try {
                    // isMeasure picks the branch, so the button alternates between start and stop.
                    if (isMeasure) {
                        // In stop state
                        stopServiceSendData();
                    } else {
                        // In start state
                        startServiceSendData();
                        llDataHeartRate.setVisibility(View.GONE);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Updates the screen at once. Sensor registration and the CONNECTING state are posted one
     * second later and are skipped if the service is still unbound at that moment.
     */
    private void startServiceSendData() {
        animateHeartRate(true);
        myChronometer.setBase(SystemClock.elapsedRealtime());
        myChronometer.start();
        dcvHeartRate.setListener(this);
        dcvHeartRate.start();
        isMeasure = true;
        btnOnOff.setText(mRes.getString(R.string.stop));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHeartbeatService != null) {
                    mHeartbeatService.registerSensors();
                    mHeartbeatService.sendConnState(HeartbeatService.State.CONNECTING);
                }
            }
        }, 1000l);
    }

    private void animateHeartRate(boolean isStartAnimation) {
        // Clears any running pulse first so that starting again never stacks animations.
        imageView.clearAnimation();

        if(isStartAnimation) {
            // Pulses the heart icon from 100% to 130% of its size about its centre and repeats.
            // The initial 1000 ms period matches 60 bpm until a reading changes it in
            // onValueChanged.
            ScaleAnimation scale = new ScaleAnimation(
                    1.0f, 1.3f,
                    1.0f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setFillAfter(true);
            scale.setFillBefore(true);
            scale.setFillEnabled(true);
            scale.setRepeatMode(Animation.RESTART);
            scale.setRepeatCount(Animation.INFINITE);
            scale.setDuration(1000);
            imageView.startAnimation(scale);
        }
        else{
            imageView.clearAnimation();
        }
    }

    private void stopServiceSendData() {
        // Sending NOT_CONNECTED already unregisters the sensor in the service, and the explicit
        // unregister after it repeats that.
        resetMinMaxAvgHR();

        if (mHeartbeatService != null) {
            mHeartbeatService.sendConnState(HeartbeatService.State.NOT_CONNECTED);
            mHeartbeatService.unregisterSensor();
        }
        animateHeartRate(false);
        myChronometer.stop();
        tvHeartRateValue.setText("---");
        // Resetting curHR to 0 makes onTimerFinished stop the waiting ring, and leaving the idle
        // view will not reveal the emptied statistics.
        curHR = 0;
        isMeasure = false;
        btnOnOff.setText(mRes.getString(R.string.start));
    }

    @Override
    public void onTimerFinished(View view) {
        if (isMeasure && curHR == 0) {
            dcvHeartRate.setTotalTimeMs(2000);
            dcvHeartRate.start();

        } else {
            dcvHeartRate.setTotalTimeMs(0);
            dcvHeartRate.reset();
            dcvHeartRate.setListener(null);
        }
    }

    @Override
    public void onTimerSelected(View view) {
        dcvHeartRate.setPressed(true);
    }

    /**
     * Passing true schedules the idle view after SPLASH_TIME_OUT; passing false leaves the idle
     * view immediately and then schedules the next one through the recursive call.
     */
    private void startSplashScreen(boolean isStartSplash) {
        if(isStartSplash) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSplashScreen = true;

                    if (isMeasure) {
                        animateHeartRate(false);
                    }

                    btnOnOff.setVisibility(View.GONE);
                    llDataHeartRate.setVisibility(View.GONE);
                    tvScreenOnText.setVisibility(View.VISIBLE);

                    stub.setBackgroundColor(WearActivity.this.getResources().getColor(R.color.black));
                }
            }, SPLASH_TIME_OUT);
        }
        else{
            // The button ignores clicks for 350 ms, so the touch that woke the screen reaches it
            // while unclickable and does not also toggle measuring.
            btnOnOff.setClickable(false);
            if(isMeasure) {
                animateHeartRate(true);
            }
            btnOnOff.setVisibility(View.VISIBLE);
            if(!isMeasure && curHR != 0){
                llDataHeartRate.setVisibility(View.VISIBLE);
            }
            tvScreenOnText.setVisibility(View.GONE);

            startSplashScreen(true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnOnOff.setClickable(true);
                }
            }, 350L);

            stub.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isSplashScreen){
            isSplashScreen = false;
           startSplashScreen(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        Log.v(LOG_TAG, "In onMessageReceived()");
        if (messageEvent.getPath().equals("/wear")) {
            Log.v(LOG_TAG, "Success!");
        }
    }

    public void resetMinMaxAvgHR() {
        sequence = 0;
        nSum = 0;

        minHeartRate  = 0;
        maxHeartRate  = 0 ;
        avgHeartRate = 0;
        onUpdateMinMaxAvgHR(minHeartRate, maxHeartRate, avgHeartRate);
    }

    /**
     * Integer division: readings 70, 75 and 81 give a sum of 226, a count of 3 and an average of
     * 75. A minimum of 0 means unset, so the first reading always sets it.
     */
    private void calculateHeartRateMinMaxAvg(int computedHeartRate) {
        sequence++;

        if (maxHeartRate < computedHeartRate)
            maxHeartRate = computedHeartRate;

        if (minHeartRate == 0 || minHeartRate > computedHeartRate)
            minHeartRate = computedHeartRate;

        nSum += computedHeartRate;
        avgHeartRate = nSum/sequence;
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.BODY_SENSORS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Asks only when no rationale is due; the answer comes back in onRequestPermissionsResult
        // under MY_PERMISSIONS_REQUEST_BODY_SENSORS.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.BODY_SENSORS)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BODY_SENSORS}, MY_PERMISSIONS_REQUEST_BODY_SENSORS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_BODY_SENSORS: {
                // A grant is checked again and requested once more if it is still missing, while a
                // denial ends the flow without another prompt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!checkPermission()) {
                        requestPermission();
                    }

                }
                return;
            }
        }
    }

}
