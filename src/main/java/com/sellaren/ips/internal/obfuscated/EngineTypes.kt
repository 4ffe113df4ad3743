package com.sellaren.ips.internal.obfuscated

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.sellaren.ips.Heading
import com.sellaren.ips.Location
import com.sellaren.ips.LocationAvailability
import com.sellaren.ips.LocationSource

/** What the nav-filter engine publishes. */
interface NavFilterListener {
    fun onHeading(heading: Heading)
    fun onLocation(location: Location)
    fun onLocationAvailability(locationAvailability: LocationAvailability)
    fun onLocationSource(locationSource: LocationSource)
    fun onZoneDetectionData(zoneDetectionData: ZoneDetectionData)
}

/** Removes a listener it was returned for. */
fun interface ListenerRegistration {
    fun remove()
}

/** A positioning engine driven by a nav filter. */
interface NavFilterPositioningEngine {
    fun addListener(listener: NavFilterListener): ListenerRegistration
    fun start()
    fun stop()
    fun reset()
    fun pause()
    fun resume()
    fun getLocationAvailability(): LocationAvailability
    fun getCurrentMap(): PositioningMap?
}

/** The SDK's own positioning engine. */
interface SellarenPositioningEngine : NavFilterPositioningEngine

/** Hands out a value when asked. */
fun interface ValueProvider {
    fun provide(): Any?
}

/** The heading (radians) to move particles by, from the sensors' heading and the nav filter's heading bias. */
interface HeadingSwitcher {
    /** [headingBias]: x the nav filter's mean heading bias, y its standard deviation; null without one. */
    fun heading(sensorHeading: Double, headingBias: Position?): Double
}

interface HeadingProvider : HeadingSwitcher

/**
 * Corrects the sensors' heading by the nav filter's heading bias once the bias is known more
 * closely than the settings' threshold.
 */
class SettingsHeadingProvider(private val settings: IpsSettings) : HeadingProvider {
    override fun heading(sensorHeading: Double, headingBias: Position?): Double {
        val threshold = settings.navFilterSettings.headingSwitcherThresholdToNavFilterInRad.value
        return if (headingBias != null && headingBias.y < threshold) sensorHeading + headingBias.x else sensorHeading
    }
}

/** The heading (radians from north) that the motion sensors last gave. */
class MotionSensorHeadingEstimator {
    @Volatile
    var heading: Double? = null
        private set

    fun update(azimuth: Double) {
        heading = azimuth
    }
}

/**
 * The SDK's settings: the nav filter's, and whether diagnostics (gray logging) and forced location
 * logging are on.
 */
class IpsSettings(
    val navFilterSettings: NavFilterSettings = NavFilterSettings(),
    private val grayLoggingEnabled: Boolean = false,
    private val locationLoggingForced: Boolean = false
) : LocationSettings {
    fun isGrayLoggingEnabled() = grayLoggingEnabled
    override fun isEnabled() = locationLoggingForced
    override fun isDebugEnabled() = false
}

/** Where the diagnostics of a map go. */
interface GrayLoggerConfig {
    fun grayLogger(): GrayLogger
}

class DefaultGrayLoggerConfig : GrayLoggerConfig {
    override fun grayLogger(): GrayLogger = LoggerRegistry.getGrayLogger()
}

/** The engine's log: the SDK's log, messages at info level. */
object Logger {
    class Config {
        fun getLevel() = Log.INFO
    }

    fun interface Sink {
        fun log(level: Int, tag: String, message: String)
    }

    val config = Config()
    val minLevel: Int get() = SdkLogger.INSTANCE.minLevel
    val sink = Sink { level, tag, message -> SdkLogger.INSTANCE.printer.print(level, tag, message) }
    val tag: String get() = SdkLogger.INSTANCE.tag
}

/** The device and app, as device sessions and beacon reports tell of them. */
object DeviceInfoProvider {
    fun getDeviceInfo(context: Context) = DeviceInfo(
        if (runCatching { Class.forName("com.facebook.react.ReactPackage") }.isSuccess) AppType.REACT_NATIVE else AppType.NATIVE,
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown",
        OsType.ANDROID, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, DeviceSpec(Build.HARDWARE, Build.VERSION.SDK_INT)
    )
}
