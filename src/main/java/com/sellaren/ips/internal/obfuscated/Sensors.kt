/*
 * Turns Android Bluetooth LE results and motion sensor events into the positioning engine's
 * inputs. While scanning, each result whose Apple manufacturer data has the iBeacon layout is
 * appended to a buffer under the manager's lock. A main-thread task runs every SCAN_PERIOD_MS,
 * drains that buffer and hands each non-empty window to the listener as one BleScan. Step,
 * rotation vector and pressure events become steps, azimuths and pressures. Scanning and motion
 * listening each ignore a second start until they are stopped.
 */
package com.sellaren.ips.internal.obfuscated

import android.app.ActivityManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.SystemClock
import java.nio.ByteBuffer
import java.util.UUID
import android.hardware.SensorManager as AndroidSensorManager

/** The radios heard by one BLE scan window, ended at [timestamp] (nanoseconds) after [scanDuration] ms. */
class BleScan(val timestamp: Long, val scanDuration: Long, val measurements: List<RadioMeasurement>)

fun interface BleScanListener {
    fun onBleScan(bleScan: BleScan)
}

/** What the motion sensors tell: steps, the device's heading (radians) and the air pressure (hPa). */
interface MotionSensorListener {
    fun onStep(timestamp: Long)
    fun onAzimuth(azimuth: Double, timestamp: Long)
    fun onPressure(pressure: Double, timestamp: Long)
}

/** The device's radios and sensors as the positioning engine uses them. */
interface SensorManager {
    fun getDeviceState(): ApplicationState
    fun isBleAvailable(): Boolean
    fun isBleEnabled(): Boolean
    fun startBleScanning(listener: BleScanListener)
    fun stopBleScanning()
    fun startMotionSensors(listener: MotionSensorListener)
    fun stopMotionSensors()
}

/** The SDK's sensor manager. */
interface IpsSensorManager : SensorManager

/**
 * Android's Bluetooth LE scanner and motion sensors: the iBeacons heard are handed on once per
 * [SCAN_PERIOD_MS] window, on the main thread.
 */
class AndroidIpsSensorManager(context: Context) : IpsSensorManager, DeviceSensorManager {
    private val context = context.applicationContext
    /**
     * This is null without Bluetooth hardware; the BLE calls below then do nothing or report BLE
     * as unavailable.
     */
    private val adapter = (this.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    private val sensors = this.context.getSystemService(Context.SENSOR_SERVICE) as AndroidSensorManager
    private val mainThread = Handler(this.context.mainLooper)
    /**
     * Filled by the scan callback and drained by the main-thread task, both under this object's
     * monitor.
     */
    private val heard = ArrayList<RadioMeasurement>()
    private var scanCallback: ScanCallback? = null
    private var sensorListener: SensorEventListener? = null

    override fun getDeviceState(): ApplicationState = getApplicationState()

    override fun getApplicationState(): ApplicationState {
        val state = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(state)
        // Lower importance values mean more prominent, so foreground and anything above it count
        // as FOREGROUND.
        return if (state.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) ApplicationState.FOREGROUND
        else ApplicationState.BACKGROUND
    }

    override fun isBleAvailable() =
        adapter != null && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    override fun isBleEnabled() = adapter?.isEnabled == true

    @Synchronized
    override fun startBleScanning(listener: BleScanListener) {
        val scanner = adapter?.bluetoothLeScanner ?: return
        // While scanning, a new start is ignored, so the first listener keeps receiving windows.
        if (scanCallback != null) return
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) = heard(result)

            override fun onBatchScanResults(results: List<ScanResult>) = results.forEach { heard(it) }
        }
        scanCallback = callback
        // With no filters, every advertisement arrives, and heard keeps only iBeacons.
        scanner.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback)
        mainThread.postDelayed(object : Runnable {
            override fun run() {
                val window = synchronized(this@AndroidIpsSensorManager) {
                    // A task from an earlier session sees another callback and stops reposting
                    // itself, so a stop and restart leave one drain loop.
                    if (scanCallback !== callback) return
                    // The buffer is copied and cleared under one lock, so no result can land
                    // between the two steps.
                    heard.toList().also { heard.clear() }
                }
                // The listener runs outside the lock. The timestamp is when the buffer was
                // drained, and an empty window is skipped while the loop goes on.
                if (window.isNotEmpty()) listener.onBleScan(BleScan(SystemClock.elapsedRealtimeNanos(), SCAN_PERIOD_MS, window))
                mainThread.postDelayed(this, SCAN_PERIOD_MS)
            }
        }, SCAN_PERIOD_MS)
    }

    @Synchronized
    override fun stopBleScanning() {
        val callback = scanCallback ?: return
        scanCallback = null
        // Results that have not been drained yet are dropped.
        heard.clear()
        adapter?.bluetoothLeScanner?.stopScan(callback)
    }

    @Synchronized
    private fun heard(result: ScanResult) {
        val beacon = iBeaconOf(result.scanRecord?.getManufacturerSpecificData(APPLE) ?: return) ?: return
        // Multiplying timestampNanos by 1e-6 gives milliseconds: 2000000000 ns becomes 2000.0.
        heard += RadioMeasurement(RadioSourceId(beacon), result.rssi.toDouble(), result.timestampNanos * 1e-6)
    }

    override fun startMotionSensors(listener: MotionSensorListener) {
        // This takes no lock, unlike the BLE methods.
        if (sensorListener != null) return
        val rotation = FloatArray(9)
        val orientation = FloatArray(3)
        val sensorListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) = when (event.sensor.type) {
                Sensor.TYPE_STEP_DETECTOR -> listener.onStep(event.timestamp)
                Sensor.TYPE_ROTATION_VECTOR -> {
                    AndroidSensorManager.getRotationMatrixFromVector(rotation, event.values)
                    AndroidSensorManager.getOrientation(rotation, orientation)
                    // Index 0 of getOrientation is the azimuth in radians.
                    listener.onAzimuth(orientation[0].toDouble(), event.timestamp)
                }
                Sensor.TYPE_PRESSURE -> listener.onPressure(event.values[0].toDouble(), event.timestamp)
                else -> Unit
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
        }
        this.sensorListener = sensorListener
        for (type in intArrayOf(Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_PRESSURE)) {
            // Sensors the device lacks are skipped, so the listener may receive only some kinds of
            // event.
            sensors.getDefaultSensor(type)?.let { sensors.registerListener(sensorListener, it, AndroidSensorManager.SENSOR_DELAY_UI) }
        }
    }

    override fun stopMotionSensors() {
        sensorListener?.let { sensors.unregisterListener(it) }
        sensorListener = null
    }

    companion object {
        const val SCAN_PERIOD_MS = 1000L
        private const val APPLE = 0x004C

        /** The iBeacon of Apple's manufacturer data: 0x02 0x15, UUID, major, minor, tx power. */
        fun iBeaconOf(data: ByteArray): IBeaconId? {
            // 23 bytes are needed: the 2-byte prefix, a 16-byte UUID, a 2-byte major, a 2-byte
            // minor and 1 tx power byte, which is never read.
            if (data.size < 23 || data[0].toInt() != 0x02 || data[1].toInt() != 0x15) return null
            // The 20 bytes after the prefix are read big-endian, ByteBuffer's default.
            val bytes = ByteBuffer.wrap(data, 2, 20)
            val uuid = UUID(bytes.long, bytes.long)
            // The 0xFFFF mask reads major and minor as unsigned, so bytes FF FF give 65535 rather
            // than -1.
            return IBeaconId(uuid.toString(), bytes.short.toInt() and 0xFFFF, bytes.short.toInt() and 0xFFFF)
        }
    }
}
