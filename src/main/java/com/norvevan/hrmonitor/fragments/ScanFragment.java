/*
 * Finds nearby devices with classic Bluetooth discovery, the legacy LE scan, the Lollipop LE
 * scanner or an ANT+ search, and lists them in a RecyclerView until one is picked. The scanState
 * field records which Bluetooth scan runs, while antScanning tracks the ANT+ search on its own.
 * Each start path posts stopDiscoveryTask or antTimeoutTask to end the search after 30 seconds.
 * Found devices flow from the scan callbacks and DiscoveryReceiver through handleDevice, or from
 * antCallback, into the ScanListAdapter. Picking a row stops the matching scan and returns that
 * device's intent to the host activity.
 */
package com.norvevan.hrmonitor.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.a;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.ScanActivity;
import com.norvevan.hrmonitor.connection.ble.BleUuids;
import com.norvevan.hrmonitor.utils.AppLog;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.adapter.ScanItem;
import com.norvevan.hrmonitor.utils.adapter.ScanListAdapter;
import com.norvevan.hrmonitor.utils.adapter.ScanListRecord;
import com.norvevan.hrmonitor.utils.adapter.holder.DeviceViewHolder;
import com.norvevan.hrmonitor.utils.device.AntDeviceItem;
import com.norvevan.hrmonitor.utils.device.BleDeviceItem;
import com.norvevan.hrmonitor.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

public class ScanFragment extends Fragment implements DeviceViewHolder.ScanEventListener {


    private static final String TAG = ScanFragment.class.getSimpleName();
    ScanActivity activity;
    /**
     * True while an ANT+ search is open; set in setAntScanning and cleared by closeAntController,
     * independent of scanState.
     */
    public boolean antScanning;
    Resources resources;
    ScanListAdapter adapter;
    /**
     * Controller returned when the ANT+ search starts; null when none is open, so
     * closeAntController closes it at most once.
     */
    AsyncScanController<a> antController;
    /**
     * Carries the Bluetooth scan timeout and the discovery-finished reset; created with the
     * fragment, so it uses the looper of the thread that constructs it.
     */
    private final Handler handler = new Handler();
    private BluetoothAdapter bluetoothAdapter;
    private String connectionType;
    private DiscoveryReceiver receiver;
    /**
     * Second handler, made in onActivityCreated, that carries the ANT+ timeout and auto-start
     * tasks; setAntScanning depends on it existing.
     */
    private Handler uiHandler;
    private TextView emptyView;
    private RecyclerView scanList;
    /**
     * Callback for the legacy BluetoothAdapter.startLeScan API; the same instance must be passed
     * to stopLeScan to end that scan.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Also stores the Runnable in obj because handler.removeMessages(0, stopDiscoveryTask) matches
     * on what equal to 0, the default from obtain, and on obj; without obj the pending stop could
     * not be removed.
     */
    private Message obtainMessage(Runnable what) {
        Message message = Message.obtain(this.handler, what);
        message.obj = what;
        return message;
    }

    {
        leScanCallback =
                new BluetoothAdapter.LeScanCallback() {

                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        AppLog.debug("onLeScan");
                        AppLog.debug(device.getName() + ": " + (scanRecord != null ? scanRecord.length : -1));
                        // RSSI is narrowed to short so this path shares onDeviceFound with
                        // ACTION_FOUND, whose RSSI extra is a short.
                        onDeviceFound(device, (short) rssi);
                    }
                };
    }

    private void onDeviceFound(final BluetoothDevice device, final short rssi) {
        handleDevice(device, rssi, null);
    }

    /**
     * Common sink for all three Bluetooth scan paths. Bonded devices are skipped, and results
     * arriving before setupAdapter has made an adapter are dropped.
     */
    private void handleDevice(final BluetoothDevice device, final short rssi, final ParcelUuid[] uuids) {

        AppLog.debug("found device: " + device.getName() + ", " + device.getAddress());
        if (device.getBondState() != BluetoothDevice.BOND_BONDED && adapter != null) {
            adapter.addDevice(new BleDeviceItem(device));
        }
    }

    /**
     * Records the new state first so the menu redraws with it, then starts the matching scan. If
     * Bluetooth is absent or off, the state is reset and a toast asks the user to enable it; the
     * LE states also fall back to off when the device lacks LE support.
     */
    private void startDiscovery(ScanState scanState) {

        AppLog.debug("Starting discovery: " + scanState);
        setScanState(scanState);

        // cancelActiveDiscovery both confirms an enabled adapter, caching it in bluetoothAdapter,
        // and cancels any classic discovery already running before the new scan begins.
        if (cancelActiveDiscovery()) {
            if (scanState == ScanState.SCANNING_BT) {
                startBtDiscovery();
            } else if (scanState == ScanState.SCANNING_BTLE) {
                if (HrMonitorUtils.hasBluetoothLe()) {
                    startBtleDiscovery();
                } else {
                    resetScanState();
                }
            } else if (scanState == ScanState.SCANNING_NEW_BTLE) {
                if (HrMonitorUtils.hasBluetoothLe()) {
                    startNewBtleDiscovery();

                } else {
                    resetScanState();
                }
            }
        } else {
            resetScanState();
            Toast.makeText(getActivity(), "Enable Bluetooth to discover devices.", Toast.LENGTH_LONG).show();
        }
    }

    private void setScanState(ScanState scanState) {

        this.scanState = scanState;
        // Asks the host to rebuild its options menu after the state changes.
        getActivity().invalidateOptionsMenu();

    }

    /**
     * Closes and forgets the ANT+ controller if one is open, then clears antScanning and refreshes
     * the menu; with no controller it only clears the flag and refreshes.
     */
    private void closeAntController(boolean isUserInitiated) {
        AppLog.debug(TAG, "closeController ant+");
        if (antController != null) {
            antController.closeScanController();
            antController = null;
        }
        antScanning = false;
        if (activity != null) {
            activity.invalidateOptionsMenu();

        }
    }

    /**
     * Receives search events for the ANT+ controller created in setAntScanning.
     */
    AsyncScanController.IAsyncScanResultReceiver antCallback = new AsyncScanController.IAsyncScanResultReceiver() {

        @Override
        public void onSearchStopped(final RequestAccessResult status) {
            // A user cancellation is not logged; any other non-null stop status is logged as a
            // warning.
            if (status != null) {
                if (!status.equals(RequestAccessResult.USER_CANCELLED)) {
                    AppLog.warn(TAG, "Error ant connect... Start BLE");
                }
            }
        }

        @Override
        public void onSearchResult(final AsyncScanController.AsyncScanResultDeviceInfo result) {

            // Results are handed to the UI thread before the adapter is touched, and ignored once
            // the fragment is detached and getActivity returns null.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            if (result != null) {
                                adapter.addDevice(new AntDeviceItem(result));
                            }
                        }
                    }
                });
            }
        }
    };

    // Ends the ANT+ search after the scan period and shows the empty hint if nothing was found
    Runnable antTimeoutTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (antScanning) {
                    closeAntController(false);
                }
            } catch (Exception e) {
            } finally {
                // The finally block updates the empty hint even if closing the controller throws;
                // with 0 items after 30 seconds the hint becomes visible, with 3 items it is
                // hidden.
                if (adapter != null && adapter.getItemCount() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    private void startBluetoothScan(boolean displayDialogIfSlow) {

        // Prevents a second start while any Bluetooth scan state is active.
        if (isScanning()) {

            AppLog.debug("Not starting discovery, because already scanning.");
            return;
        }

        if (bluetoothAdapter != null) {
            // With the adapter off and dialogs allowed, the user only sees a warning and no scan
            // starts; with dialogs suppressed it goes on, and startDiscovery handles the disabled
            // adapter.
            if (!bluetoothAdapter.isEnabled() && displayDialogIfSlow) {

                MessageDialog alertDialog = new MessageDialog(getActivity());
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setTitle(getResources().getString(R.string.warning));
                alertDialog.setMessage(getResources().getString(R.string.error_start_scan_ble_message));
                alertDialog.setNegativeButton(getResources().getString(R.string.close), null);
                alertDialog.show();

            } else {
                emptyView.setVisibility(View.GONE);
                startDiscovery(ScanState.SCANNING_BT);

            }
        }
    }

    /**
     * Listens for the system discovery broadcasts registered in onCreate and keeps scanState in
     * step with them.
     */
    private final class DiscoveryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The fragment may already be detached when the broadcast arrives; then the
                    // device is ignored.
                    if (getActivity() == null) break;
                    // A missing RSSI extra defaults to 0.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                    AppLog.debug("BluetoothDevice.ACTION_FOUND");
                    onDeviceFound(device, rssi);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // Posted through handler so the reset runs after work already queued there; it
                    // resets only when classic discovery is the current scan, so a finished
                    // inquiry cannot end an LE scan started meanwhile.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (scanState == ScanState.SCANNING_BT) {
                                resetScanState();
                            }
                        }
                    });
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // Any discovery start marks the fragment as scanning classic Bluetooth, unless
                    // an LE scan already owns the state.
                    if (scanState != ScanState.SCANNING_BTLE && scanState != ScanState.SCANNING_NEW_BTLE) {
                        setScanState(ScanState.SCANNING_BT);
                    }
                    break;
            }
        }
    }

    private void stopDiscovery(boolean isUserInitiated) {

        AppLog.debug("Stopping discovery");
        try {

            if (isScanning()) {
                // The state is captured before resetScanState overwrites it, since the branches
                // below need it to pick which scan API to stop.
                ScanState previousState = scanState;
                resetScanState();
                if (previousState == ScanState.SCANNING_BT) {
                    cancelDiscovery();
                } else if (previousState == ScanState.SCANNING_BTLE) {
                    stopLeScan();

                } else if (previousState == ScanState.SCANNING_NEW_BTLE) {
                    stopBleScan();

                }
                // Removes the pending stopDiscoveryTask so an old timeout cannot cut a later scan
                // short.
                handler.removeMessages(0, stopDiscoveryTask);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Stops a running discovery once the scan period has passed
    private final Runnable stopDiscoveryTask = new Runnable() {

        @Override
        public void run() {

            // false marks this stop as coming from the timeout rather than the user.
            stopDiscovery(false);

            if (activity != null)
                activity.invalidateOptionsMenu();
        }
    };

    private void loadConnectionType() {
        // "auto" applies when no preference is stored; onCreate, onActivityCreated, autoStartTask
        // and onResume all compare against this value.
        connectionType = AppPrefs.getString("CONNECTION_TYPE", "auto");
    }

    private void startBtleDiscovery() {
        AppLog.debug("Starting BTLE Discovery");
        // Any earlier timeout is dropped and a fresh one posted, so each start gets the full 30000
        // ms (30 s) window before stopDiscoveryTask ends it.
        handler.removeMessages(0, stopDiscoveryTask);
        handler.sendMessageDelayed(obtainMessage(stopDiscoveryTask), SCAN_PERIOD_IN_MILLIS);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void startBtDiscovery() {
        AppLog.debug("Starting BT Discovery");
        handler.removeMessages(0, stopDiscoveryTask);
        handler.sendMessageDelayed(obtainMessage(stopDiscoveryTask), SCAN_PERIOD_IN_MILLIS);
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Returns false without touching the adapter when ensureBluetoothEnabled fails, which itself
     * shows a toast or requests enabling.
     */
    private boolean cancelActiveDiscovery() {
        if (ensureBluetoothEnabled()) {
            bluetoothAdapter.cancelDiscovery();
            return true;
        }
        return false;
    }

    private void stopLeScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    private void cancelDiscovery() {
        bluetoothAdapter.cancelDiscovery();
    }

    @TargetApi(LOLLIPOP)
    private void stopBleScan() {
        // Stopping needs the same ScanCallback instance that was started, which createScanCallback
        // keeps in scanCallback.
        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
    }

    /**
     * Only marks that no Bluetooth scan is running; the actual scan must be stopped separately, as
     * stopDiscovery does after calling this.
     */
    private void resetScanState() {

        scanState = ScanState.SCANNING_OFF;
        if (activity != null)
            activity.invalidateOptionsMenu();
    }

    @TargetApi(LOLLIPOP)
    private void startNewBtleDiscovery() {

        AppLog.debug("Start New BTLE Discovery");
        handler.removeMessages(0, stopDiscoveryTask);
        handler.sendMessageDelayed(obtainMessage(stopDiscoveryTask), SCAN_PERIOD_IN_MILLIS);
        // createScanCallback runs on every start, replacing the stored callback with the one this
        // scan uses.
        bluetoothAdapter.getBluetoothLeScanner().startScan(buildScanFilters(), buildScanSettings(), createScanCallback());
    }

    /**
     * Three service-UUID filters; the LE scanner reports a device that matches any one of them, so
     * devices advertising none of these services are not listed.
     */
    @TargetApi(LOLLIPOP)
    private List<ScanFilter> buildScanFilters() {

        List<ScanFilter> filters = new ArrayList<>();
        ParcelUuid serviceUuid = new ParcelUuid(BleUuids.SECONDARY_SERVICE_UUID);
        filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
        serviceUuid = new ParcelUuid(BleUuids.PRIMARY_SERVICE_UUID);
        filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
        serviceUuid = new ParcelUuid(BleUuids.TERTIARY_SERVICE_UUID);
        filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
        return filters;
    }

    @TargetApi(LOLLIPOP)
    private ScanSettings buildScanSettings() {

        ScanSettings settings;
        // setMatchMode exists only from API 23, so older Lollipop devices get low-latency mode
        // alone.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setMatchMode(ScanSettings.MATCH_MODE_STICKY).build();
        } else {
            settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        }
        return settings;
    }

    /**
     * Length of every Bluetooth and ANT+ scan window: 30000 ms, that is 30 seconds.
     */
    private static final int SCAN_PERIOD_IN_MILLIS = 30000;
    /**
     * Most recent Lollipop scan callback, kept so stopBleScan can stop the scan it belongs to;
     * null until the first new-API scan.
     */
    private ScanCallback scanCallback = null;

    /**
     * Before Lollipop nothing is built and the current field, possibly null, is returned.
     */
    private ScanCallback createScanCallback() {

        if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {

                @TargetApi(LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    try {
                        ScanRecord scanRecord = result.getScanRecord();
                        List<ParcelUuid> serviceUuids;
                        ParcelUuid[] uuidArray = null;
                        // Service UUIDs are copied into an array only when the advertisement has a
                        // record that lists some; otherwise null is passed on.
                        if (scanRecord != null && (serviceUuids = scanRecord.getServiceUuids()) != null) {
                            uuidArray = serviceUuids.toArray(new ParcelUuid[0]);
                        }
                        AppLog.debug("onScanResult");
                        AppLog.debug(result.getDevice().getName() + ": " + (scanRecord != null ? scanRecord.getBytes().length : -1));
                        handleDevice(result.getDevice(), (short) result.getRssi(), uuidArray);
                    } catch (NullPointerException e) {
                        AppLog.error("Error handling scan result" + e);
                    }
                }
            };
        }
        return scanCallback;
    }

    /**
     * SCANNING_OFF is idle; the other three name which Bluetooth API is running, and isScanning
     * treats all three as active.
     */
    private enum ScanState {SCANNING_BT, SCANNING_BTLE, SCANNING_NEW_BTLE, SCANNING_OFF}

    private ScanState scanState = ScanState.SCANNING_OFF;

    /**
     * Posted 2 seconds after an ANT+ search starts; in auto mode it asks the host activity to
     * toggle its scan with both flags true. Any exception is printed and ignored.
     */
    Runnable autoStartTask = new Runnable() {

        @Override
        public void run() {

            try {
                if (connectionType.equals("auto")) {
                    activity.toggleScan(true, true);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {

                }
            }
        }
    };

    /**
     * Called by a list row when the user picks a device. Only the scan matching the item's type is
     * stopped, then the row's intent becomes the activity result and the activity closes.
     */
    @Override
    public void onDeviceSelected(ScanItem scanItem, Intent deviceIntent) {

        if (scanItem instanceof BleDeviceItem) {
            if (isScanning()) {
                stopDiscovery(false);
            }
        } else if (scanItem instanceof AntDeviceItem) {

            if (antScanning) {
                antScanning = false;
                closeAntController(false);
            }
        }

        getActivity().setResult(Activity.RESULT_OK, deviceIntent);
        getActivity().finish();
    }

    /**
     * Needs emptyView from onCreateView and uiHandler from onActivityCreated, so it must not be
     * called before both have run.
     */
    public void setAntScanning(boolean isAntScanning) {
        emptyView.setVisibility(View.GONE);


        if (isAntScanning) {
            AppLog.debug(TAG, "start scan ant+");
            if (adapter != null) {
                // The count is read before clear so notifyItemRangeRemoved covers the rows that
                // were shown; 4 rows remove positions 0 to 3.
                int itemCount = adapter.getItemCount();
                adapter.clear();
                adapter.notifyItemRangeRemoved(0, itemCount);
            }
            antScanning = true;
            // A fresh empty adapter is then installed, so the new search starts from an empty
            // list.
            setupAdapter();


            // antCallback is passed to receive this search's results, and the returned controller
            // is kept for closeAntController.
            antController = a.a(getActivity(), 0, antCallback);
            // Both tasks are removed in the stop branch below, so stopping before 30 s (timeout)
            // or 2 s (auto start) keeps them from firing.
            uiHandler.postDelayed(antTimeoutTask, SCAN_PERIOD_IN_MILLIS);
            uiHandler.postDelayed(autoStartTask, 2*1000);
        } else {
            AppLog.debug(TAG, "stop scan ant+");
            antScanning = false;
            uiHandler.removeCallbacks(antTimeoutTask);
            uiHandler.removeCallbacks(autoStartTask);
            closeAntController(true);

        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Starts a Bluetooth scan when idle and stops it when running. With the adapter disabled and
     * displayDialogIfSlow true, only the warning dialog is shown; a null bluetoothAdapter, as left
     * by a failed ensureBluetoothEnabled, makes the call do nothing.
     */
    public void toggleScan(boolean displayDialogIfSlow, boolean isUserInitiated) {
        AppLog.debug("Start Button clicked");

        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled() && displayDialogIfSlow) {

                MessageDialog alertDialog = new MessageDialog(getActivity());
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setTitle(getResources().getString(R.string.warning));
                alertDialog.setMessage(getResources().getString(R.string.error_start_scan_ble_message));
                alertDialog.setNegativeButton(getResources().getString(R.string.close), null);
                alertDialog.show();

            } else {
                if (isScanning()) {
                    stopDiscovery(isUserInitiated);
                } else {
                    startBluetoothScan(displayDialogIfSlow);

                }
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    public boolean isAntScanning() {
        return antScanning;
    }

    /**
     * Replaces the list's adapter with a new empty one each time, with this fragment as the row
     * selection listener.
     */
    public void setupAdapter() {

        adapter = new ScanListAdapter(new ArrayList<ScanItem>(), new ScanListRecord(), this);
        scanList.setAdapter(adapter);

    }

    public boolean isScanning() {
        return scanState != ScanState.SCANNING_OFF;
    }

    /**
     * Looks up the system adapter and caches it in bluetoothAdapter on success. Missing Bluetooth
     * gives a toast, and a disabled adapter launches the system enable request with request code
     * 1, unless the CONNECT_ONLY_WEAR preference is set, in which case a disabled adapter still
     * counts as usable. Every failure clears bluetoothAdapter.
     */
    public boolean ensureBluetoothEnabled() {

        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {

            AppLog.debug("No bluetooth available");
            bluetoothAdapter = null;
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return false;
        }

        final BluetoothAdapter testBluetoothAdapter = bluetoothManager.getAdapter();
        if (testBluetoothAdapter == null) {
            AppLog.debug("No bluetooth available");
            bluetoothAdapter = null;
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return false;
        }

         if (!(testBluetoothAdapter.isEnabled() || AppPrefs.getBoolean("CONNECT_ONLY_WEAR", false))) {

            AppLog.debug("Bluetooth not enabled");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(enableBtIntent, 1);
            bluetoothAdapter = null;
            return false;
        }

        bluetoothAdapter = testBluetoothAdapter;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        uiHandler = new Handler();
        resources = getResources();

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setReverseLayout(false);

        scanList.setLayoutManager(manager);
        scanList.setHasFixedSize(true);
        scanList.setLayoutManager(manager);

        // An adapter exists from here on, so handleDevice and ANT results can add items.
        setupAdapter();

        // In ble and auto modes, missing LE support only raises a toast; the enable check still
        // runs and may prompt the user to turn Bluetooth on.
        if (connectionType.equals("ble") || connectionType.equals("auto")) {
            if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(getActivity(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            }
            ensureBluetoothEnabled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded first because the receiver setup below and the later lifecycle steps branch on
        // connectionType.
        loadConnectionType();

        if (connectionType.equals("ble") || connectionType.equals("auto")) {

            // In ant or any other mode no receiver is registered and receiver stays null, which
            // onDestroy checks.
            receiver = new DiscoveryReceiver();

            // Register for broadcasts when a device is discovered
            final IntentFilter foundFilter = new IntentFilter();
            foundFilter.addAction(BluetoothDevice.ACTION_FOUND);
            foundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            foundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            foundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            foundFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            // Registered on the host activity, so onDestroy unregisters it from that same
            // activity.
            getActivity().registerReceiver(receiver, foundFilter);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_list_fragment, container, false);

        scanList = (RecyclerView) view.findViewById(R.id.scanList);
        emptyView = (TextView) view.findViewById(R.id.tvEmptyList);

        // activity stays null when the host is not a ScanActivity; code that uses it either checks
        // for null or catches the exception.
        if (getActivity() instanceof ScanActivity) {
            activity = (ScanActivity) getActivity();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops receiving broadcasts, then ends any Bluetooth scan and the ANT+ search with its
        // pending tasks; any exception is printed rather than thrown.
        try {

            if (receiver != null) {
                receiver.clearAbortBroadcast();
                getActivity().unregisterReceiver(receiver);
            }
            stopDiscovery(false);
            setAntScanning(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((ScanActivity) getActivity()).getSupportActionBar();
        String subtitle = "Wear";
        // Maps the stored type to the action bar subtitle; any value other than ble, ant or auto
        // shows "Wear".
        switch (connectionType) {
            case "ble":
                subtitle = "BLE";
                break;
            case "ant":
                subtitle = "ANT";
                break;
            case "auto":
                subtitle = "Auto";
                break;
        }


        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }

    }
}
