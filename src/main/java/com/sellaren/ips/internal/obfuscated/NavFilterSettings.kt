/*
 * Declares the tuning values of a navigation filter as typed Setting entries, each built from a
 * string key, a default value, the boxed or enum class of that value, the platform groups it
 * belongs to, a lambda that turns the value into text, a parser that turns text back into the
 * value, an optional constraint and any older keys it can be read from. The entries are plain
 * read-only properties, created once per instance in declaration order, so the current values are
 * read through each Setting's value rather than stored in this class. getSettingPairs reads value
 * and isAccepted from a handful of renamed entries and turns them back into their old key names
 * and old text forms. It can be limited to accepted entries only, so callers that still use the
 * old names see the current values.
 */
package com.sellaren.ips.internal.obfuscated

/**
 * The no-argument SettingsBase constructor runs first, and the entries below are then created top
 * to bottom. Each entry is held in a val, so the property always points at the same Setting object
 * after construction, and getSettingPairs reaches the current data only through that object's
 * value and isAccepted.
 */
class NavFilterSettings : SettingsBase() {
    // region Settings
    val navFilterSize = Setting(
            key = "navFilterSize",
            defaultValue = 200,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    val headingDiffFactor = Setting(
            key = "headingDiffFactor",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Declared internal, so only code in the same module can see it, unlike the public heading
     * entries around it. The default 0.2 is written as "0.2" and parses back to the same Double.
     */
    internal val headingDiffTerm = Setting(
            key = "headingDiffTerm",
            defaultValue = 0.2,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val headingDiffExpFactor = Setting(
            key = "headingDiffExpFactor",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Among the entries with a constraint, this is the only Int one. Its check is built by
     * Rejections.lessThan with the bound 1, and the default 5 lies on the far side of that bound.
     */
    val resampleInterval = Setting(
            key = "resampleInterval",
            defaultValue = 5,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = Rejections.lessThan(1),
            legacyKeys = emptyList())
    val stepLengthStdDevAndroid = Setting(
            key = "stepLengthStdDev_android",
            defaultValue = 0.7,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.FREQUENT),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.negative<Double>(),
            legacyKeys = listOf(LegacyKey("stepLengthStdDev", LegacyGroups.Registry.motion()) { it.toDouble() }))

    val headingStdDevAndroid = Setting(
            key = "headingStdDev_android",
            defaultValue = 0.5,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING, Platform.FREQUENT),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.negative<Double>(),
            legacyKeys = listOf(LegacyKey("headingStdDev", LegacyGroups.Registry.motion()) { it.toDouble() }))

    /**
     * Internal, and constrained through Rejections.negative. Its default of 0.1 is a tenth of
     * minInitPositionStdDev's 1.0, and nothing in this class ties the two values to each other.
     */
    internal val initPositionStdDevForSubpath = Setting(
            key = "initPositionStdDevForSubpath",
            defaultValue = 0.1,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.negative<Double>(),
            legacyKeys = emptyList())

    /**
     * Internal and constrained like the entry above. The two are independent entries, so an
     * override of one leaves the other at its default.
     */
    internal val minInitPositionStdDev = Setting(
            key = "minInitPositionStdDev",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.negative<Double>(),
            legacyKeys = emptyList())

    /**
     * The only range constraint in this class, built by Rejections.outsideRange with the bounds
     * 0.0 and 1.0. The default 0.9 lies between them.
     */
    internal val minEffectiveNumber = Setting(
            key = "minEffectiveNumber",
            defaultValue = 0.9,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.outsideRange(0.0, 1.0),
            legacyKeys = emptyList())

    /**
     * Listed for ANDROID and IOS only. Like most of the standard-deviation entries here, its
     * constraint comes from Rejections.negative.
     */
    val stdToUncertaintyRadiusFactor = Setting(
            key = "stdToUncertaintyRadiusFactor",
            defaultValue = 1.25,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.negative<Double>(),
            legacyKeys = emptyList())

    val radioReinitThresholdAndroid = Setting(
            key = "radioReinitThresh_android",
            defaultValue = 0.9181,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.FREQUENT),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("wifiReinitThresh", LegacyGroups.Registry.reinit()) { it.toDouble() }))

    /**
     * Has the same default, 1.275, as radioReinitGlobalThresholdAndroid. The two are separate
     * entries, so changing one leaves the other at 1.275.
     */
    val radioReinitFloorThresholdAndroid = Setting(
            key = "radioReinitFloorThresh_android",
            defaultValue = 1.275,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("wifiReinitFloorThresh", LegacyGroups.Registry.reinit()) { it.toDouble() }))

    val radioReinitGlobalThresholdAndroid = Setting(
            key = "radioReinitGlobalThresh_android",
            defaultValue = 1.275,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("wifiReinitGlobalThresh", LegacyGroups.Registry.reinit()) { it.toDouble() }))

    /**
     * Has no legacy key and no constraint, so any parseable Double is carried, including zero and
     * negative factors.
     */
    val quickRadioReinitThreshFactorAndroid = Setting(
            key = "quickRadioReinitThreshFactor_android",
            defaultValue = 2.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())

    val minRadioLikelihoodAndroid = Setting(
            key = "minRadioLikelihood_android",
            defaultValue = 0.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.negative<Double>(),
            legacyKeys = listOf(LegacyKey("minWifiLikelihood", LegacyGroups.Registry.radio()) { it.toDouble() }))

    /**
     * The default of -100.0 is negative, and this entry has no constraint, so negative overrides
     * parse normally. getSettingPairs reports it under "minWifiExpectedLevel".
     */
    val minRadioExpectedLevelAndroid = Setting(
            key = "minRadioExpectedLevel_android",
            defaultValue = -100.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.FREQUENT),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("minWifiExpectedLevel", LegacyGroups.Registry.radio()) { it.toDouble() }))

    /**
     * Filled from the old "bluetoothMeasurementVariance" key in the radio group, and written back
     * to that same key by getSettingPairs. Only the key name differs between the two; the number
     * is carried unchanged in both directions.
     */
    val radioMeasurementVarianceAndroid = Setting(
            key = "radioMeasurementVariance_android",
            defaultValue = 80.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("bluetoothMeasurementVariance", LegacyGroups.Registry.radio()) { it.toDouble() }))

    /**
     * Both the new parser and the legacy parser use toInt, so an old "minNrWifi" of "2" becomes 2
     * and is reported back as "2". Text such as "2.0" makes either parser throw
     * NumberFormatException.
     */
    val minNrRadioAndroid = Setting(
            key = "minNrRadio_android",
            defaultValue = 2,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.FREQUENT),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("minNrWifi", LegacyGroups.Registry.radio()) { it.toInt() }))

    /**
     * Boolean entries parse with String.toBoolean, which returns true only for "true" in any
     * letter case and false for every other text, such as "1" or "yes". A malformed value
     * therefore never throws; it quietly becomes false.
     */
    val usePressure = Setting(
            key = "usePressure",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())

    /**
     * Default true. Given the parsing rule above, any override text other than a spelling of
     * "true" turns this switch off.
     */
    val allowNetworkMapBasedFloorTransitions = Setting(
            key = "allowNetworkMapBasedFloorTransitions",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())

    /**
     * Internal, and the only entry here tagged Platform.EXPERIMENTAL. Its default is false.
     */
    internal val teleportThroughFloorConnectingLinks = Setting(
            key = "teleportThroughFloorConnectingLinks",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.EXPERIMENTAL),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())

    /**
     * stdDevMin and stdDevMax are separate entries without constraints, so nothing here keeps the
     * minimum at or below the maximum. The defaults of 1.5 and 20.0 do keep that order.
     */
    internal val stdDevMin = Setting(
            key = "stdDevMin",
            defaultValue = 1.5,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    internal val stdDevMax = Setting(
            key = "stdDevMax",
            defaultValue = 20.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The default is 0 and there is no constraint, so negative counts also parse.
     */
    val nonStandardUpdateThresholdAndroid = Setting(
            key = "nonStandardUpdateThreshold_android",
            defaultValue = 0,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * This entry and stepsToUnconfirmedIos both name the same legacy key, "stepsToUnconfirmed" in
     * the motion group, while their own defaults differ: 5 here and 10 for iOS. Neither is
     * reported back by getSettingPairs.
     */
    val stepsToUnconfirmedAndroid = Setting(
            key = "stepsToUnconfirmed_android",
            defaultValue = 5,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("stepsToUnconfirmed", LegacyGroups.Registry.motion()) { it.toInt() }))
    /**
     * The only entry in this class whose platform list leaves out Platform.ANDROID; it is tagged
     * IOS and NAVFILTER_OUTPUT instead. It is internal.
     */
    internal val stepsToUnconfirmedIos = Setting(
            key = "stepsToUnconfirmed_ios",
            defaultValue = 10,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.IOS, Platform.NAVFILTER_OUTPUT),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("stepsToUnconfirmed", LegacyGroups.Registry.motion()) { it.toInt() }))
    /**
     * An Int count with a default of 10 and no constraint. toInt rejects fractional text such as
     * "10.5".
     */
    val stepsToNoLocationAvailable = Setting(
            key = "stepsToNoLocationAvailable",
            defaultValue = 10,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Separate from minNrRadioAndroid, with a default of 3 here against 2 there. Nothing in this
     * class relates the two.
     */
    val minNrRadioForReinit = Setting(
            key = "minNrRadioForReinit",
            defaultValue = 3,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())

    /**
     * Although internal, it is still reported by getSettingPairs under
     * "wifiReinitCounterThreshold", because getSettingPairs is a member of this class and
     * visibility does not limit it. Both the new and the legacy parser use toInt.
     */
    internal val radioReinitCounterThresholdAndroid = Setting(
            key = "radioReinitCounterThreshold_android",
            defaultValue = 2,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("wifiReinitCounterThreshold", LegacyGroups.Registry.radio()) { it.toInt() }))
    /**
     * A separate switch with a default of false. Nothing here checks it against
     * globalReinitEnabled, so both can be set in any combination.
     */
    val alwaysDoGlobalReinit = Setting(
            key = "alwaysDoGlobalReinit",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * localReinitEnabled, floorReinitEnabled and globalReinitEnabled are three independent Boolean
     * switches, all true by default and all tagged ANDROID and RADIO.
     */
    val localReinitEnabled = Setting(
            key = "localReinitEnabled",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    val floorReinitEnabled = Setting(
            key = "floorReinitEnabled",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    val globalReinitEnabled = Setting(
            key = "globalReinitEnabled",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Default false. Because of toBoolean, only a spelling of "true" turns it on.
     */
    val preventReinitInWeakRegions = Setting(
            key = "preventReinitInWeakRegions",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Enum entries convert with name and parse with valueOf, so the stored text is the exact
     * constant name. "GAUSS" round-trips, while "gauss" or an unknown name makes valueOf throw
     * IllegalArgumentException. valueType uses ::class.java because enums have no primitive form.
     */
    val radioLikelihoodModelsType = Setting(
            key = "radioLikelihoodModelsType",
            defaultValue = DeviceConfig.GAUSS,
            valueType = DeviceConfig::class.java,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.name },
            parser = { DeviceConfig.valueOf(it) },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Belongs to the DETECT_OUTSIDE_MAP group along with the radio likelihood entries around it.
     * Default true.
     */
    val useDetectedRadios = Setting(
            key = "useDetectedRadios",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The legacy key is the Boolean "useNonDetectedRadios" in the nonDetectedRadios group, mapped
     * onto the enum. REINIT and UNDEFINED cannot come from the old key; only ALWAYS or NONE can.
     */
    val nonDetectedRadiosUsage = Setting(
            key = "nonDetectedRadiosUsage",
            defaultValue = NonDetectedUsage.NONE,
            valueType = NonDetectedUsage::class.java,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.name },
            parser = { NonDetectedUsage.valueOf(it) },
            constraint = null,
            legacyKeys = listOf(LegacyKey("useNonDetectedRadios", LegacyGroups.Registry.nonDetectedRadios()) {
                // toBoolean never throws, so an old "TRUE" gives ALWAYS, and any malformed old
                // text falls to NONE instead of failing.
                if (it.toBoolean()) NonDetectedUsage.ALWAYS else NonDetectedUsage.NONE
            }))
    /**
     * Default 10.0, with no constraint, so zero and negative values parse as well.
     */
    val recentlySeenBeaconTimeInSeconds = Setting(
            key = "recentlySeenBeaconTimeInSeconds",
            defaultValue = 10.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * An Int count with a default of 2. toInt rejects text with a decimal point.
     */
    val numNeverSeenBeaconsIgnoredForNegInfo = Setting(
            key = "numNeverSeenBeaconsIgnoredForNegInfo",
            defaultValue = 2,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    val impactFactorForNegativeInfo = Setting(
            key = "impactFactorForNegativeInfo",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * scanMeasureGridFactor and the three scanMeasure entries after it are independent Doubles
     * without constraints. Their defaults are 1.1, 0.5, 0.4 and -90.0, and the last of these is
     * negative.
     */
    val scanMeasureGridFactor = Setting(
            key = "scanMeasureGridFactor",
            defaultValue = 1.1,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val scanMeasureRelativeGridWildcardThreshold = Setting(
            key = "scanMeasureRelativeGridWildcardThreshold",
            defaultValue = 0.5,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val scanMeasureInformativeThreshold = Setting(
            key = "scanMeasureInformativeThreshold",
            defaultValue = 0.4,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val scanMeasureInformativeLevel = Setting(
            key = "scanMeasureInformativeLevel",
            defaultValue = -90.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * BeaconInfo.TimeWindow is a mixed-case constant, so the stored text is "TimeWindow", and
     * valueOf accepts only that exact spelling.
     */
    val radioScanBufferMethodAndroid = Setting(
            key = "radioScanBufferMethod_android",
            defaultValue = BeaconInfo.TimeWindow,
            valueType = BeaconInfo::class.java,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.name },
            parser = { BeaconInfo.valueOf(it) },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The default of -80.0 is negative and there is no constraint, so any parseable Double is
     * kept.
     */
    val radioScanBufferMinRssiAndroid = Setting(
            key = "radioScanBufferMinRssi_android",
            defaultValue = -80.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val radioScanBufferMinScanSizeAndroid = Setting(
            key = "radioScanBufferMinScanSize_android",
            defaultValue = 10,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The legacy key held nanoseconds. Its lambda divides by 1e9, so an old "2500000000" becomes
     * 2.5 seconds here, and an old "0" becomes 0.0. getSettingPairs multiplies by 1e9 to write the
     * value back under that old key.
     */
    val radioScanBufferTimeThresholdInSecondsAndroid = Setting(
            key = "radioScanBufferTimeThresholdInSeconds_android",
            defaultValue = 0.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = listOf(LegacyKey("radioScanBufferTimeThresholdInNanos_android", LegacyGroups.Registry.scanBuffer()) { it.toDouble() / 1e9 }))
    /**
     * An Int count with a default of 10. It is unrelated to radioScanBufferMinScanSizeAndroid,
     * which has the same default.
     */
    val radioScanBufferNumberOfStrongestMeasurementsAndroid = Setting(
            key = "radioScanBufferNumberOfStrongestMeasurements_android",
            defaultValue = 10,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The six recursiveRelative entries are independent, unconstrained Doubles and Ints tagged
     * ANDROID and RADIO. For example, the measurement noise and the update threshold both default
     * to 0.3, but only by value; changing one leaves the other unchanged.
     */
    val recursiveRelativeProcessNoiseStdDevAndroid = Setting(
            key = "recursiveRelativeProcessNoiseStdDev_android",
            defaultValue = 0.1,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val recursiveRelativeMeasurementNoiseStdDevAndroid = Setting(
            key = "recursiveRelativeMeasurementNoiseStdDev_android",
            defaultValue = 0.3,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val recursiveRelativeInitialStdDevAndroid = Setting(
            key = "recursiveRelativeInitialStdDev_android",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val recursiveRelativeUpdateStdDevThreshAndroid = Setting(
            key = "recursiveRelativeUpdateStdDevThresh_android",
            defaultValue = 0.3,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The only Int among the recursiveRelative entries, so the override text must be a whole
     * number such as "5".
     */
    val recursiveRelativeUpdateMinRadioThreshAndroid = Setting(
            key = "recursiveRelativeUpdateMinRadioThresh_android",
            defaultValue = 5,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    val recursiveRelativeUseEstimateStdDevThreshAndroid = Setting(
            key = "recursiveRelativeUseEstimateStdDevThresh_android",
            defaultValue = 0.2,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * This entry and the five radioLikelihoodModelsNegativeInfo entries after it carry the
     * underscore in their keys but not in their property names. Any lookup by key must use the
     * exact key string.
     */
    val radioLikelihoodModelsNegativeInfoBleMeasVariance = Setting(
            key = "radioLikelihoodModelsNegativeInfo_bleMeasVariance",
            defaultValue = 15.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The default of -1.35 is negative and has no constraint. The floor and global variants below
     * have a different default.
     */
    val radioLikelihoodModelsNegativeInfoRadioReinitThresh = Setting(
            key = "radioLikelihoodModelsNegativeInfo_radioReinitThresh",
            defaultValue = -1.35,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val radioLikelihoodModelsNegativeInfoRadioReinitFloorThresh = Setting(
            key = "radioLikelihoodModelsNegativeInfo_radioReinitFloorThresh",
            defaultValue = -1.4175000000000002,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val radioLikelihoodModelsNegativeInfoRadioReinitGlobalThresh = Setting(
            key = "radioLikelihoodModelsNegativeInfo_radioReinitGlobalThresh",
            defaultValue = -1.4175000000000002,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * An Int with a default of 3. It is separate from minNrRadioAndroid (2) and from
     * minNrRadioForReinit (3).
     */
    val radioLikelihoodModelsNegativeInfoMinNrRadio = Setting(
            key = "radioLikelihoodModelsNegativeInfo_minNrRadio",
            defaultValue = 3,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    val radioLikelihoodModelsNegativeInfoRadioMissingVariance = Setting(
            key = "radioLikelihoodModelsNegativeInfo_radioMissingVariance",
            defaultValue = 40.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The default of -75.0 is negative, and there is no constraint on it.
     */
    val minRadioMissingLevel = Setting(
            key = "minRadioMissingLevel",
            defaultValue = -75.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO, Platform.DETECT_OUTSIDE_MAP),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Default true. toBoolean turns any text other than a spelling of "true" into false.
     */
    val useRadioConversion = Setting(
            key = "useRadioConversion",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * This entry and the next two make up the only entries tagged STATE_MACHINE.
     */
    val floorNrProbabilityThreshold = Setting(
            key = "floorNrProbabilityThreshold",
            defaultValue = 0.9,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.STATE_MACHINE),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val posStdDevThreshold = Setting(
            key = "posStdDevThreshold",
            defaultValue = 20.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.STATE_MACHINE),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * An Int count with a default of 10. toInt rejects fractional text.
     */
    val nbrOfLocationNotAvailableThreshold = Setting(
            key = "nbrOfLocationNotAvailableThreshold",
            defaultValue = 10,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.STATE_MACHINE),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The default constant is ORIGINAL, and the stored text must match a NavFilterModuleType name
     * exactly for valueOf to accept it. Tagged FREQUENT.
     */
    val navFilterModule = Setting(
            key = "navFilterModule",
            defaultValue = NavFilterModuleType.ORIGINAL,
            valueType = NavFilterModuleType::class.java,
            validPlatforms = listOf(Platform.ANDROID, Platform.FREQUENT),
            converter = { it.name },
            parser = { NavFilterModuleType.valueOf(it) },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * This entry and reportUndecidedLocations are the only two entries tagged DEBUGGING. Both
     * default to false.
     */
    val reportNativeStepCounterEventLocations = Setting(
            key = "reportNativeStepCounterEventLocations",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT, Platform.DEBUGGING),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    val reportUndecidedLocations = Setting(
            key = "reportUndecidedLocations",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT, Platform.DEBUGGING),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The four OUTLIER_REJECTION entries carry no constraints. The max threshold and the
     * negative-difference threshold have negative defaults, -10.0 and -30.0, and nothing here
     * keeps any sign or order among the thresholds.
     */
    val outlierRejectionMaxThreshold = Setting(
            key = "outlierRejectionMaxThreshold",
            defaultValue = -10.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.OUTLIER_REJECTION),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val outlierRejectionMaxPosDiffThreshold = Setting(
            key = "outlierRejectionMaxPosDiffThreshold",
            defaultValue = 30.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.OUTLIER_REJECTION),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val outlierRejectionMaxNegDiffThreshold = Setting(
            key = "outlierRejectionMaxNegDiffThreshold",
            defaultValue = -30.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.OUTLIER_REJECTION),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Enum entry with the default BASIC_REJECTION, parsed by exact constant name.
     */
    val outlierRejectionMethod = Setting(
            key = "outlierRejectionMethod",
            defaultValue = OutlierRejectionMethod.BASIC_REJECTION,
            valueType = OutlierRejectionMethod::class.java,
            validPlatforms = listOf(Platform.ANDROID, Platform.OUTLIER_REJECTION),
            converter = { it.name },
            parser = { OutlierRejectionMethod.valueOf(it) },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The first of five posSmoother entries. It is an Int with a default of 3.
     */
    val posSmootherMaxUnfilterUpdates = Setting(
            key = "posSmootherMaxUnfilterUpdates",
            defaultValue = 3,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The standing and walking lambdas default to 0.25 and 0.75. They are independent, with no
     * range constraint.
     */
    val posSmootherLambdaStanding = Setting(
            key = "posSmootherLambdaStanding",
            defaultValue = 0.25,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val posSmootherLambdaWalking = Setting(
            key = "posSmootherLambdaWalking",
            defaultValue = 0.75,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val posSmootherDistanceThreshold = Setting(
            key = "posSmootherDistanceThreshold",
            defaultValue = 10.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Unlike the four posSmoother entries before it, its platform list leaves out Platform.IOS.
     * The default constant is LAMBDA_FILTER.
     */
    val posSmootherMethod = Setting(
            key = "posSmootherMethod",
            defaultValue = PosSmootherMethod.LAMBDA_FILTER,
            valueType = PosSmootherMethod::class.java,
            validPlatforms = listOf(Platform.ANDROID, Platform.NAVFILTER_OUTPUT),
            converter = { it.name },
            parser = { PosSmootherMethod.valueOf(it) },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Tagged ANDROID only, while simulatorTestJumpHeadingDependant below adds RADIO.
     */
    val simulatorTestJumpFactor = Setting(
            key = "simulatorTestJumpFactor",
            defaultValue = 0.25,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val simulatorTestJumpHeadingDependant = Setting(
            key = "simulatorTestJumpHeadingDependant",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Default 0.5, tagged ANDROID and IOS. It is independent of softDeadEndFactor.
     */
    val deadEndDistanceThreshold = Setting(
            key = "deadEndDistanceThreshold",
            defaultValue = 0.5,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val softDeadEndFactor = Setting(
            key = "softDeadEndFactor",
            defaultValue = 0.75,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The standing-to-walking default, 1.0, is above the walking-to-standing default, 0.5. No
     * constraint keeps that order, so an override can invert it.
     */
    val standingToWalkingStepFreqThreshold = Setting(
            key = "standingToWalkingStepFreqThreshold",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val walkingToStandingStepFreqThreshold = Setting(
            key = "walkingToStandingStepFreqThreshold",
            defaultValue = 0.5,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The same pattern applies to running: 2.5 going up against 2.0 coming down, with nothing here
     * keeping that gap. Both entries are tagged ANDROID only.
     */
    val walkingToRunningStepFreqThreshold = Setting(
            key = "walkingToRunningStepFreqThreshold",
            defaultValue = 2.5,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val runningToWalkingStepFreqThreshold = Setting(
            key = "runningToWalkingStepFreqThreshold",
            defaultValue = 2.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * lambdaStepDetected (0.75) and lambdaNoStep (0.99) are independent Doubles without a range
     * constraint.
     */
    val lambdaStepDetected = Setting(
            key = "lambdaStepDetected",
            defaultValue = 0.75,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val lambdaNoStep = Setting(
            key = "lambdaNoStep",
            defaultValue = 0.99,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val interpolateWithLevelFloor = Setting(
            key = "interpolateWithLevelFloor",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    val useAdaptiveStepLength = Setting(
            key = "useAdaptiveStepLength",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * This entry and the RADIO-tagged Doubles and Booleans down to allowLoopBackOnCurrentLink have
     * no constraints and no legacy keys.
     */
    val pressureUpdateIntervalTimeInSec = Setting(
            key = "pressureUpdateIntervalTimeInSec",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val horizontalTimeUpdateStdDev = Setting(
            key = "horizontalTimeUpdateStdDev",
            defaultValue = 0.3,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val verticalTimeUpdateStdDev = Setting(
            key = "verticalTimeUpdateStdDev",
            defaultValue = 0.1,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Default 0.75, with no constraint, so zero or negative speeds also parse.
     */
    val escalatorSpeed = Setting(
            key = "escalatorSpeed",
            defaultValue = 0.75,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val useQboostingForPressureFilter = Setting(
            key = "useQboostingForPressureFilter",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    val lowerRadioWeightsAtElevator = Setting(
            key = "lowerRadioWeightsAtElevator",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    val allowLoopBackOnCurrentLink = Setting(
            key = "allowLoopBackOnCurrentLink",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())

    /**
     * Internal, constrained through Rejections.negative, and tagged for both ANDROID and IOS.
     */
    internal val minNodeDistThreshold = Setting(
            key = "minNodeDistThreshold",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.IOS),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = Rejections.negative<Double>(),
            legacyKeys = emptyList())

    /**
     * Internal, unlike the three heading-bias entries that follow. The radio uniform-ratio variant
     * defaults to 0.0, while this one defaults to 0.02.
     */
    internal val headingBiasProcessNoiseUniformRatioAndroid = Setting(
            key = "headingBiasProcessNoiseUniformRatio_android",
            defaultValue = 0.02,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val headingBiasProcessNoiseStdDevAndroid = Setting(
            key = "headingBiasProcessNoiseStdDev_android",
            defaultValue = 0.02,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val headingBiasRadioProcessNoiseUniformRatioAndroid = Setting(
            key = "headingBiasRadioProcessNoiseUniformRatio_android",
            defaultValue = 0.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val headingBiasRadioProcessNoiseStdDevAndroid = Setting(
            key = "headingBiasRadioProcessNoiseStdDev_android",
            defaultValue = 0.14,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The key carries an "_android" suffix that the property name lacks. The same holds for every
     * entry from here to the end of the region, so any lookup must use the key string.
     */
    val headingSwitcherTransitionSteps = Setting(
            key = "headingSwitcherTransitionSteps_android",
            defaultValue = 10,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The default is a Double literal in radians, as the key states, and toString writes it at
     * full precision. The motion-sensor threshold below has a larger default, and nothing here
     * keeps that order.
     */
    val headingSwitcherThresholdToNavFilterInRad = Setting(
            key = "headingSwitcherThresholdToNavFilterInRad_android",
            defaultValue = 1.2217304763960306,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val headingSwitcherThresholdToMotionSensorInRad = Setting(
            key = "headingSwitcherThresholdToMotionSensorInRad_android",
            defaultValue = 1.4835298641951802,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.HEADING),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * The first of nine entries tagged POS_VARIABILITY_STATE. None of them has a constraint.
     */
    val maxDistanceForSteady = Setting(
            key = "maxDistanceForSteady_android",
            defaultValue = 2.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val posFilterLambdaForSteady = Setting(
            key = "posFilterLambdaForSteady_android",
            defaultValue = 0.3,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val maxFilteredDistanceForSteady = Setting(
            key = "maxFilteredDistanceForSteady_android",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val posStdDevFactorForSteady = Setting(
            key = "posStdDevFactorForSteady_android",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val maxPosStdDevForSteady = Setting(
            key = "maxPosStdDevForSteady_android",
            defaultValue = 5.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * Default false. Because of toBoolean, only a spelling of "true" turns it on.
     */
    val requireLocationConfirmedForSteady = Setting(
            key = "requireLocationConfirmedForSteady_android",
            defaultValue = false,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    /**
     * settledCounterThreshold (6) and settledCounterDecreaseSize (3) are separate Ints, and
     * nothing here relates one to the other.
     */
    val settledCounterThreshold = Setting(
            key = "settledCounterThreshold_android",
            defaultValue = 6,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())
    val settledCounterDecreaseSize = Setting(
            key = "settledCounterDecreaseSize_android",
            defaultValue = 3,
            valueType = Int::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.POS_VARIABILITY_STATE),
            converter = { it.toString() },
            parser = { it.toInt() },
            constraint = null,
            legacyKeys = emptyList())

    /**
     * The first of six entries tagged MULTI_MAP_SWITCHING along with ANDROID and RADIO.
     */
    val useReinitPrior = Setting(
            key = "useReinitPrior_android",
            defaultValue = true,
            valueType = Boolean::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.MULTI_MAP_SWITCHING, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toBoolean() },
            constraint = null,
            legacyKeys = emptyList())
    val reinitPriorTimeThreshold = Setting(
            key = "reinitPriorTimeThreshold_android",
            defaultValue = 10.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.MULTI_MAP_SWITCHING, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val reinitPriorLocationUncertaintyFactor = Setting(
            key = "reinitPriorLocationUncertaintyFactor_android",
            defaultValue = 1.5,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.MULTI_MAP_SWITCHING, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val reinitPriorLocationMinStdDev = Setting(
            key = "reinitPriorLocationMinStdDev_android",
            defaultValue = 5.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.MULTI_MAP_SWITCHING, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val reinitPriorLocationMinLikelihood = Setting(
            key = "reinitPriorLocationMinLikelihood_android",
            defaultValue = 1E-6,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.MULTI_MAP_SWITCHING, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    val reinitPriorHeadingUncertaintyFactor = Setting(
            key = "reinitPriorHeadingUncertaintyFactor_android",
            defaultValue = 1.0,
            valueType = Double::class.javaObjectType,
            validPlatforms = listOf(Platform.ANDROID, Platform.MULTI_MAP_SWITCHING, Platform.RADIO),
            converter = { it.toString() },
            parser = { it.toDouble() },
            constraint = null,
            legacyKeys = emptyList())
    // endregion

    // Reports the values of renamed settings under their old keys
    override fun getSettingPairs(acceptedOnly: Boolean): List<Pair<String, String?>> {
        // A new list is made on each call and filled in a fixed order: the enum mapping first,
        // then the scan-buffer time, then five direct copies. When acceptedOnly is false, the list
        // holds exactly seven pairs.
        val pairs = ArrayList<Pair<String, String?>>()

        // When acceptedOnly is true, each pair is added only if its own entry reports isAccepted.
        // The result can therefore hold anywhere from zero to seven pairs, and the blocks do not
        // depend on one another.
        if (!acceptedOnly || nonDetectedRadiosUsage.isAccepted) {
            // when is used as an expression over the enum, so it must cover every constant, and
            // adding a NonDetectedUsage constant requires a branch here. NONE and REINIT both map
            // to "false", so reading the pair back through the legacy parser gives NONE in both
            // cases.
            val value = when (nonDetectedRadiosUsage.value) {
                NonDetectedUsage.NONE, NonDetectedUsage.REINIT -> "false"
                NonDetectedUsage.ALWAYS -> "true"
                // UNDEFINED has no Boolean form and yields null. That is why the pair's second
                // type is String?, and this is the only block here that can add a null value.
                NonDetectedUsage.UNDEFINED -> null
            }

            pairs += "useNonDetectedRadios" to value
        }

        // The seconds are reported in nanoseconds, written with toString, so the default 0.0 is
        // reported as "0.0".
        if (!acceptedOnly || radioScanBufferTimeThresholdInSecondsAndroid.isAccepted) {
            pairs += "radioScanBufferTimeThresholdInNanos_android" to (radioScanBufferTimeThresholdInSecondsAndroid.value * 1e9).toString()
        }

        if (!acceptedOnly || minRadioLikelihoodAndroid.isAccepted) {
            // From here on, the value is copied unchanged and only the key differs. For example, a
            // minRadioLikelihoodAndroid of 0.0 appears as the pair "minWifiLikelihood" to "0.0".
            pairs += "minWifiLikelihood" to minRadioLikelihoodAndroid.value.toString()
        }

        if (!acceptedOnly || minRadioExpectedLevelAndroid.isAccepted) {
            pairs += "minWifiExpectedLevel" to minRadioExpectedLevelAndroid.value.toString()
        }

        if (!acceptedOnly || radioMeasurementVarianceAndroid.isAccepted) {
            // Double toString keeps the decimal point, so the default 80.0 is reported as "80.0",
            // not "80".
            pairs += "bluetoothMeasurementVariance" to radioMeasurementVarianceAndroid.value.toString()
        }

        if (!acceptedOnly || minNrRadioAndroid.isAccepted) {
            // Int toString writes no decimal point, so 2 becomes "2", which matches the toInt used
            // by the legacy parser for "minNrWifi".
            pairs += "minNrWifi" to minNrRadioAndroid.value.toString()
        }

        if (!acceptedOnly || radioReinitCounterThresholdAndroid.isAccepted) {
            // The Int default of 2 is reported as "2", which the legacy toInt parser for
            // "wifiReinitCounterThreshold" reads back unchanged.
            pairs += "wifiReinitCounterThreshold" to radioReinitCounterThresholdAndroid.value.toString()
        }

        return pairs
    }
}
