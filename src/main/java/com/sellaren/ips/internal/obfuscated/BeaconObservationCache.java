/*
 * Keeps, for each radio source, the latest beacon measurement turned into an observation DTO, so
 * callers can read one current observation per source. update walks a batch of measurements.
 * shouldStore filters each one by source acceptance and by being strictly newer than the cached
 * entry. createObservation then builds a V2 or V1 DTO, or null, which is skipped. The map keeps
 * each measurement's timestamp next to its DTO, and later freshness checks compare against that
 * value. update, getObservations and clear are synchronized on the instance, so none of them sees
 * the map mid-change.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.internal.lib.dto.BeaconModeDTO;
import com.sellaren.ips.internal.lib.dto.BeaconObservationDTO;
import com.sellaren.ips.internal.lib.dto.BeaconSettingStatusEnumDTO;
import com.sellaren.ips.internal.lib.dto.BeaconSettingStatusesDTO;
import com.sellaren.ips.internal.lib.dto.BeaconV1ObservationDTO;
import com.sellaren.ips.internal.lib.dto.BeaconV2ObservationDTO;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeaconObservationCache {
    /**
     * Keyed by source id. The pair's first value is the measurement timestamp as a Double, read by
     * isNewer, and the second is the DTO. LinkedHashMap keeps sources in the order they were first
     * inserted, and replacing a source's entry does not move it.
     */
    private final Map<RadioSourceId, Pair<Double, BeaconObservationDTO>> latestObservations;
    /**
     * Decides whether a mapped source is accepted; shouldStore never calls it for an
     * UnmappedRadioSourceId.
     */
    private final Function1<RadioSourceId, Boolean> isBeaconInPositioningMap;

    public BeaconObservationCache(Function1<? super RadioSourceId, Boolean> isBeaconInPositioningMap) {
        ParamChecks.checkParameterIsNotNull(isBeaconInPositioningMap, "isBeaconInPositioningMap");
        this.isBeaconInPositioningMap = (Function1<RadioSourceId, Boolean>) isBeaconInPositioningMap;
        this.latestObservations = new LinkedHashMap<>();
    }

    /**
     * Returns a V2 DTO for a V2BeaconMeasurement, a V1 DTO for any other measurement whose source
     * type is BLE_IBEACON, and null otherwise. timestamp is the wall-clock time of the update
     * call, not the measurement's own timestamp. The floor is the decimal text of its number, so
     * floor number 3 becomes "3".
     */
    private final BeaconObservationDTO createObservation(FloorNumber floorNr, ApplicationState applicationState, long timestamp, RadioMeasurement measurement) {
        if (measurement instanceof V2BeaconMeasurement) {
            V2BeaconMeasurement beaconMeasurement = (V2BeaconMeasurement) measurement;
            String floor = String.valueOf(floorNr.getNumber());
            String appState = applicationState.getName();
            BeaconMessageData messageData = beaconMeasurement.getMessageData();
            ParamChecks.checkExpressionValueIsNotNull(messageData, "radioMeasurement.acmeMessageData");
            BeaconIdentifier beaconIdentifier = beaconMeasurement.getBeaconIdentifier();
            ParamChecks.checkExpressionValueIsNotNull(beaconIdentifier, "radioMeasurement.acmeBeaconId");
            String beaconIdString = beaconIdentifier.getIdString();
            ParamChecks.checkExpressionValueIsNotNull(beaconIdString, "radioMeasurement.acmeBeaconId.idString");
            Double temperature = beaconMeasurement.getTemperature();
            Double batteryLevel = beaconMeasurement.getBatteryLevel();
            Integer rssi = Integer.valueOf((int) beaconMeasurement.getRssi());
            // BeaconModeDTO.valueOf below throws IllegalArgumentException if this parsing name
            // matches no constant of that enum.
            String modeName = beaconMeasurement.getBeaconMode().parsingName();
            ParamChecks.checkExpressionValueIsNotNull(modeName, "radioMeasurement.beaconMode.parsingName()");
            // The four statuses go in this order: the measurement's beacon status, the settings'
            // primary status, the message status, then the settings' secondary status. Each goes
            // through the toStatusDto overload for its type, and a null status stays null.
            return new BeaconV2ObservationDTO(timestamp, floor, appState, beaconIdString, BeaconModeDTO.valueOf(modeName), rssi, new BeaconSettingStatusesDTO(toStatusDto(beaconMeasurement.getBeaconStatus()), toStatusDto(messageData.getBeaconSettings().getPrimaryStatus()), toStatusDto(messageData.getMessageStatus()), toStatusDto(messageData.getBeaconSettings().getSecondaryStatus())), batteryLevel, temperature, beaconMeasurement.getTxPower(), measurement.getSignalType().getName());
        }
        // Non-V2 measurements only yield an observation for iBeacon sources; the null returned for
        // anything else tells update to store nothing.
        if (measurement.getSourceType() != RadioSourceType.BLE_IBEACON) {
            return null;
        }
        // The V1 DTO carries only the iBeacon UUID, major and minor, besides the shared timestamp,
        // floor and app state.
        IBeaconId beaconId = measurement.getSourceId().getIBeaconId();
        String floor = String.valueOf(floorNr.getNumber());
        String appState = applicationState.getName();
        ParamChecks.checkExpressionValueIsNotNull(beaconId, "beaconId");
        String uuid = beaconId.getUuid();
        ParamChecks.checkExpressionValueIsNotNull(uuid, "beaconId.uuid");
        return new BeaconV1ObservationDTO(timestamp, floor, appState, uuid, beaconId.getMajor(), beaconId.getMinor());
    }

    /**
     * null maps to null. Any constant other than the three listed throws NoWhenBranchMatchedException.
     */
    private final BeaconSettingStatusEnumDTO toStatusDto(EnabledState state) {
        if (state != null) {
            switch (state) {
                case UNKNOWN:
                    return BeaconSettingStatusEnumDTO.UNKNOWN;
                case ENABLED:
                    return BeaconSettingStatusEnumDTO.ENABLED;
                case DISABLED:
                    return BeaconSettingStatusEnumDTO.DISABLED;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            return null;
        }
    }

    /**
     * Same mapping as the EnabledState overload, for IwmState: IWM_UNKNOWN, IWM_ENABLED and
     * IWM_DISABLED map to UNKNOWN, ENABLED and DISABLED, and null maps to null.
     */
    private final BeaconSettingStatusEnumDTO toStatusDto(IwmState state) {
        if (state != null) {
            switch (state) {
                case IWM_UNKNOWN:
                    return BeaconSettingStatusEnumDTO.UNKNOWN;
                case IWM_ENABLED:
                    return BeaconSettingStatusEnumDTO.ENABLED;
                case IWM_DISABLED:
                    return BeaconSettingStatusEnumDTO.DISABLED;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            return null;
        }
    }

    /**
     * Same mapping for ToggleState; null maps to null and an unlisted constant throws
     * NoWhenBranchMatchedException.
     */
    private final BeaconSettingStatusEnumDTO toStatusDto(ToggleState state) {
        if (state != null) {
            switch (state) {
                case UNKNOWN:
                    return BeaconSettingStatusEnumDTO.UNKNOWN;
                case ENABLED:
                    return BeaconSettingStatusEnumDTO.ENABLED;
                case DISABLED:
                    return BeaconSettingStatusEnumDTO.DISABLED;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            return null;
        }
    }

    /**
     * Same mapping for SwitchState, with the same null and unlisted-constant behavior.
     */
    private final BeaconSettingStatusEnumDTO toStatusDto(SwitchState state) {
        if (state != null) {
            switch (state) {
                case UNKNOWN:
                    return BeaconSettingStatusEnumDTO.UNKNOWN;
                case ENABLED:
                    return BeaconSettingStatusEnumDTO.ENABLED;
                case DISABLED:
                    return BeaconSettingStatusEnumDTO.DISABLED;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            return null;
        }
    }

    // Keeps only measurements from accepted sources that are newer than the cached one.
    private final boolean shouldStore(RadioMeasurement measurement) {
        // Because || short-circuits, unmapped source ids pass without the predicate being called,
        // while mapped ids need the predicate to return true. isNewer is checked last in both
        // cases.
        return ((measurement.getSourceId() instanceof UnmappedRadioSourceId) || this.isBeaconInPositioningMap.invoke(measurement.getSourceId()).booleanValue()) && isNewer(measurement);
    }

    /**
     * True when the source has no entry yet or the cached timestamp is strictly smaller. With 1000
     * cached, a measurement at 1000 is rejected and one at 1001 is accepted.
     */
    private final boolean isNewer(RadioMeasurement measurement) {
        Pair<Double, BeaconObservationDTO> entry = this.latestObservations.get(measurement.getSourceId());
        return entry == null || entry.getFirst().doubleValue() < measurement.getTimestamp();
    }

    /**
     * Measurements are handled in list order, and the map changes as the loop goes. So for two
     * measurements of one source in one batch, the later one replaces the earlier only if its
     * timestamp is larger: timestamps 5 then 3 leave 5 cached. A measurement that passes
     * shouldStore but yields a null DTO leaves the previous entry untouched.
     */
    public final synchronized void update(List<? extends RadioMeasurement> radioMeasurements, FloorNumber floorNr, ApplicationState applicationState) {
        ParamChecks.checkParameterIsNotNull(radioMeasurements, "radioMeasurements");
        ParamChecks.checkParameterIsNotNull(floorNr, "floorNr");
        ParamChecks.checkParameterIsNotNull(applicationState, "applicationState");
        // Read once, so every observation built from this batch carries the same wall-clock time.
        long currentTimeMillis = System.currentTimeMillis();
        for (RadioMeasurement measurement : radioMeasurements) {
            if (shouldStore(measurement)) {
                BeaconObservationDTO observation = createObservation(floorNr, applicationState, currentTimeMillis, measurement);
                if (observation != null) {
                    // The measurement timestamp, not currentTimeMillis, is stored for freshness,
                    // so isNewer always compares measurement time with measurement time.
                    this.latestObservations.put(measurement.getSourceId(), new Pair<>(Double.valueOf(measurement.getTimestamp()), observation));
                }
            }
        }
    }

    /**
     * Builds a new list on each call, so a later update or clear does not change a list already
     * returned; the DTO objects in it are the same ones held in the map. The order follows the
     * map's source order.
     */
    public final synchronized List<BeaconObservationDTO> getObservations() {
        Iterable<Pair<Double, BeaconObservationDTO>> values = this.latestObservations.values();
        ArrayList<BeaconObservationDTO> observations = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(values, 10));
        for (Pair<Double, BeaconObservationDTO> entry : values) {
            observations.add(entry.getSecond());
        }
        return observations;
    }

    /**
     * After this, isNewer finds no entries, so the next update accepts any timestamp for every
     * source.
     */
    public final synchronized void clear() {
        this.latestObservations.clear();
    }
}
