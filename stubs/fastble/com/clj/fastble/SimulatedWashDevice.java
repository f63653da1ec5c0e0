// Stand-in for the FastBle library (com.clj.fastble): the one simulated wash device behind BleManager.
// It keeps a timer in tenths of a second and answers the app's text commands:
// "stime=N" (N > 0) starts the timer, "stime=0" stops it and answers "stime=0",
// "gtime=?" answers "gtime=<remaining tenths>". Time is read from SystemClock.uptimeMillis().
package com.clj.fastble;

import android.os.SystemClock;

import com.clj.fastble.data.BleDevice;

public class SimulatedWashDevice {
    public static final String NAME = "WASH-01";
    public static final String MAC = "A4:C1:38:00:00:01";
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    private final BleDevice device = new BleDevice(NAME, MAC);
    private boolean running;
    private long startMillis;
    private long durationTenths;
    private String lastCommand;

    public BleDevice getDevice() {
        return device;
    }

    /** True while the timer is set and has not run out. */
    public boolean isRunning() {
        return remainingTenths() > 0;
    }

    /** The last command written to the device, or null. */
    public String getLastCommand() {
        return lastCommand;
    }

    /** Remaining timer time in tenths of a second; 0 when stopped or run out. */
    public long remainingTenths() {
        if (!running) return 0;
        long left = durationTenths - (SystemClock.uptimeMillis() - startMillis) / 100;
        if (left <= 0) {
            running = false;
            return 0;
        }
        return left;
    }

    /** Handles one command; returns the answer sent on the notify characteristic, or null for none. */
    String handle(String command) {
        lastCommand = command;
        String cmd = command.trim();
        if (cmd.startsWith("stime=")) {
            long tenths;
            try {
                tenths = Long.parseLong(cmd.substring("stime=".length()).trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (tenths > 0) {
                running = true;
                startMillis = SystemClock.uptimeMillis();
                durationTenths = tenths;
                return null;
            }
            running = false;
            return "stime=0";
        }
        if (cmd.startsWith("gtime=")) {
            return "gtime=" + remainingTenths();
        }
        return null;
    }
}
