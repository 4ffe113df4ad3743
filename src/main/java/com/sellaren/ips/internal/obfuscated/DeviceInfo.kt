package com.sellaren.ips.internal.obfuscated

/** The kind of app the SDK runs in, with the name the backend knows it by. */
enum class AppType(private val parsingName: String) {
    NATIVE("native"),
    REACT_NATIVE("react-native");

    fun parsingName() = parsingName
}

/** The device's operating system. */
enum class OsType { ANDROID }

/** The device's hardware as the backend is told of it. */
data class DeviceSpec(val hardware: String, val sdkInt: Int)

/**
 * The device and app the SDK runs on, as device sessions report them.
 */
data class DeviceInfo(
    val appType: AppType,
    val deviceId: String,
    val osType: OsType,
    val phoneManufacturer: String,
    val phoneModel: String,
    val phoneProduct: String,
    val deviceSpec: DeviceSpec
)
