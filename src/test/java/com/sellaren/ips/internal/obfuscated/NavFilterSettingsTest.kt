/*
 * Checks how NavFilterSettings takes values from a string map and gives them back. A value is
 * taken by its current or legacy key only if it parses and is in range; otherwise the default
 * stays and isAccepted is false. Export lists accepted pairs, repeating renamed settings under
 * their old keys.
 */
package com.sellaren.ips.internal.obfuscated

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NavFilterSettingsTest {
    /**
     * JUnit makes a new instance for each test, so the second test starts from untouched defaults.
     */
    private val settings = NavFilterSettings()

    @Test
    fun settingsTakeValidValuesByKeyOrLegacyKeyAndKeepTheirDefaultsOtherwise() {
        settings.applySettings(mapOf(
            "navFilterSize" to "300",
            "resampleInterval" to "0", // lessThan(1)
            "minEffectiveNumber" to "1.5", // outsideRange(0.0, 1.0)
            "localReinitEnabled" to "maybe", // not a Boolean
            "stepLengthStdDev" to "0.4", // legacy key
            "useNonDetectedRadios" to "true", // legacy key with its own mapping
            "radioScanBufferTimeThresholdInNanos_android" to "2000000000",
            "headingBiasRadioProcessNoiseStdDev_android" to "0.3",
            "stepsToUnconfirmed_ios" to "7" // another platform
        ))

        assertEquals(300, FilterSettings(settings).particleCount)
        // "0" fails the lessThan(1) check, so the default 5 stays.
        assertEquals(5, settings.resampleInterval.value)
        assertFalse(settings.resampleInterval.isAccepted)
        assertEquals(0.9, settings.minEffectiveNumber.value, 0.0)
        assertTrue(settings.localReinitEnabled.value)
        assertFalse(settings.localReinitEnabled.isAccepted)
        assertEquals(0.4, settings.stepLengthStdDevAndroid.value, 0.0)
        assertEquals(NonDetectedUsage.ALWAYS, settings.nonDetectedRadiosUsage.value)
        // The nanosecond key's 2 000 000 000 is stored as 2.0 seconds.
        assertEquals(2.0, settings.radioScanBufferTimeThresholdInSecondsAndroid.value, 0.0)
        assertEquals(0.3, settings.headingBiasRadioProcessNoiseStdDevAndroid.value, 0.0)
        // The key with the _ios suffix leaves the iOS setting unaccepted.
        assertFalse(settings.stepsToUnconfirmedIos.isAccepted)
    }

    @Test
    fun exportGivesTheAcceptedPairsAndTheRenamedOnesUnderTheirOldKeys() {
        // Without acceptedOnly, seven pairs are listed even before anything is applied.
        assertEquals(7, settings.getSettingPairs(acceptedOnly = false).size)
        settings.applySettings(mapOf("navFilterSize" to "300", "minNrRadio_android" to "3",
            "radioScanBufferTimeThresholdInSeconds_android" to "1.5", "resampleInterval" to "-1"))

        // "-1" for resampleInterval is rejected and missing. The seconds value 1.5 also appears
        // under the nanosecond key as the Double text 1.5E9, and minNrRadio_android repeats as
        // minNrWifi.
        assertEquals(listOf(
            "navFilterSize" to "300", "minNrRadio_android" to "3", "radioScanBufferTimeThresholdInSeconds_android" to "1.5",
            "radioScanBufferTimeThresholdInNanos_android" to "1.5E9", "minNrWifi" to "3"
        ), settings.exportSettingPairs(acceptedOnly = true))
    }
}
