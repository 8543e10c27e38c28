/*
 * Holds the fixed identifiers the BLE code matches against: service and characteristic UUIDs, the
 * client configuration descriptor, short command byte arrays, and a private table mapping some
 * UUIDs to readable labels. All members are static and set when the class loads, so callers need
 * not create or initialise anything.
 */
package com.norvevan.hrmonitor.connection.ble;

import java.util.HashMap;
import java.util.UUID;

/**
 * Bluetooth UUIDs and command bytes used by the BLE connection
 */
public class BleUuids {
    /**
     * Most UUIDs expand a four-hex-digit short ID into the Bluetooth SIG base UUID by inserting it
     * after the leading 0000; for example "FEE0" gives 0000FEE0-0000-1000-8000-00805f9b34fb.
     * UUID.fromString ignores letter case, so the uppercase short IDs compare equal to the
     * lowercase literals used elsewhere.
     */
    public static final UUID miBandService = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FEE0"));
    public static final UUID miBand2Service = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FEE1"));
    public static final UUID heartRateService = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "180D"));
    public static final UUID batteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID currentTimeService = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "1805"));
    public static final UUID miBandCharacteristicFf04 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF04"));
    public static final UUID miBandCharacteristicFf03 = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF03"));
    public static final UUID heartRateControlPoint = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "2A39"));
    public static final UUID heartRateMeasure = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "2A37"));
    public static final UUID miBandCharacteristicFf0c = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "FF0C"));
    public static final UUID batteryLevel = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "2A19"));
    public static final UUID PRIMARY_SERVICE_UUID = heartRateService;
    public static final UUID SECONDARY_SERVICE_UUID = miBandService;
    public static final UUID TERTIARY_SERVICE_UUID = miBand2Service;

    
    /**
     * Kept as a plain, non-final String rather than a UUID, so code that needs the descriptor as a
     * UUID must parse it.
     */
    public static String clientConfigDescriptor = "00002902-0000-1000-8000-00805f9b34fb";
    public static final UUID vendorServiceUuid = UUID.fromString("00000009-0000-3512-2118-0009af100700");

    /**
     * final fixes the reference, not the elements, and every caller receives the same array
     * instance.
     */
    public static final byte[] enableHeartRateCommand = {0x15, 0x01, 0x01};
    public static final byte[] resetCommand = {0x15, 0x02, 0x00};
    public static final byte[] enableSleepCommand = {0x15, 0x00, 0x01};
    public static final byte[] disableCommand = {0x15, 0x01, 0x00};


    /**
     * Filled once by the static block below; static initializers run in textual order, so the UUID
     * fields it uses as keys are already set when it runs.
     */
    private static HashMap<UUID, String> uuidNames = new HashMap<UUID, String>();
    static {
        uuidNames.put(miBandService, "MiBand Service");
        uuidNames.put(miBand2Service, "MiBand 2 Service");
        uuidNames.put(heartRateService, "HR Service");

        uuidNames.put(UUID.fromString("6C721838-5BF1-4F64-9170-381C08EC57EE"), "Service Mio Sport");
        uuidNames.put(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), "Device Information Service");
        uuidNames.put(heartRateControlPoint, "Heart Rate Control Point");
        uuidNames.put(heartRateMeasure, "Heart Rate Measure");
        uuidNames.put(UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"), "Manufacturer Name String");
    }


}
