// Stand-in for the FastBle library (com.clj.fastble): BleManager without a radio. It holds one
// simulated wash device (SimulatedWashDevice) that a scan finds, that connects by device or by MAC,
// and whose GATT service 0000fff0-... has the characteristics ...fff1 (notify) and ...fff2 (write).
// All callbacks are posted on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleManager {
    private static BleManager instance;

    public static synchronized BleManager getInstance() {
        if (instance == null) instance = new BleManager();
        return instance;
    }

    /** For tests: drops the current manager (connections, device timer) so the next getInstance() starts fresh. */
    public static synchronized void resetForTest() {
        instance = null;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SimulatedWashDevice simulatedDevice = new SimulatedWashDevice();
    private final List<BleDevice> connected = new ArrayList<>();
    private BleGattCallback gattCallback;
    private BleNotifyCallback notifyCallback;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Runnable pendingScanFinish;

    public SimulatedWashDevice getSimulatedDevice() {
        return simulatedDevice;
    }

    public void init(Application app) {
    }

    /**
     * Always true. FastBle's isSupportBle and isBlueEnable check the device's Bluetooth support
     * and adapter state instead.
     */
    public boolean isSupportBle() {
        return true;
    }

    public boolean isBlueEnable() {
        return true;
    }

    /**
     * Does nothing, where FastBle's enableBluetooth asks the adapter to turn on.
     */
    public void enableBluetooth() {
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    /**
     * These settings return this but store nothing, so reconnect count, split size and timeouts
     * have no effect here, unlike in FastBle.
     */
    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /** Finds the simulated device (unless it is already connected); finishes after the scan timeout. */
    public void scan(final BleScanCallback callback) {
        cancelScan();
        final List<BleDevice> found = new ArrayList<>();
        if (!connected.contains(simulatedDevice.getDevice())) found.add(simulatedDevice.getDevice());
        main.post(() -> {
            callback.onScanStarted(true);
            for (BleDevice d : found) callback.onScanning(d);
        });
        pendingScanFinish = () -> {
            pendingScanFinish = null;
            callback.onScanFinished(found);
        };
        main.postDelayed(pendingScanFinish, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (pendingScanFinish != null) main.removeCallbacks(pendingScanFinish);
        pendingScanFinish = null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        return new ArrayList<>(connected);
    }

    /**
     * Any MAC other than the simulated device's fails to connect, where FastBle builds a device
     * for any address through the Bluetooth adapter.
     */
    public void connect(String mac, BleGattCallback callback) {
        BleDevice device = SimulatedWashDevice.MAC.equalsIgnoreCase(mac)
                ? simulatedDevice.getDevice() : new BleDevice(null, mac);
        connect(device, callback);
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        main.post(() -> {
            callback.onStartConnect();
            if (device == null || device != simulatedDevice.getDevice()) {
                callback.onConnectFail(device, new BleException(100, "device not found"));
                return;
            }
            if (!connected.contains(device)) connected.add(device);
            gattCallback = callback;
            callback.onConnectSuccess(device, null, 0);
        });
    }

    public void disconnect(final BleDevice device) {
        if (device == null || !connected.remove(device)) return;
        final BleGattCallback callback = gattCallback;
        gattCallback = null;
        notifyCallback = null;
        if (callback != null) main.post(() -> callback.onDisConnected(true, device, null, 0));
    }

    /**
     * Builds new service and characteristic objects on every call instead of reading them from a
     * connected GATT.
     */
    public List<BluetoothGattService> getBluetoothGattServices(BleDevice device) {
        if (!connected.contains(device)) return Collections.emptyList();
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(SimulatedWashDevice.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SimulatedWashDevice.NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SimulatedWashDevice.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        return services;
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        if (!connected.contains(device) || !SimulatedWashDevice.SERVICE_UUID.equalsIgnoreCase(serviceUuid)
                || !SimulatedWashDevice.NOTIFY_UUID.equalsIgnoreCase(notifyUuid)) {
            main.post(() -> callback.onNotifyFailure(new BleException(101, "characteristic does not support notify")));
            return;
        }
        notifyCallback = callback;
        main.post(callback::onNotifySuccess);
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, final byte[] data,
                      final BleWriteCallback callback) {
        if (!connected.contains(device) || !SimulatedWashDevice.SERVICE_UUID.equalsIgnoreCase(serviceUuid)
                || !SimulatedWashDevice.WRITE_UUID.equalsIgnoreCase(writeUuid)) {
            main.post(() -> callback.onWriteFailure(new BleException(102, "write failed")));
            return;
        }
        // The whole payload is handled as one piece and reported by a single onWriteSuccess(1, 1,
        // data), where FastBle by default splits it into 20-byte packets and reports each one.
        final String answer = simulatedDevice.handle(new String(data, StandardCharsets.UTF_8));
        main.post(() -> callback.onWriteSuccess(1, 1, data));
        final BleNotifyCallback listener = notifyCallback;
        if (answer != null && listener != null) {
            main.post(() -> listener.onCharacteristicChanged(answer.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
