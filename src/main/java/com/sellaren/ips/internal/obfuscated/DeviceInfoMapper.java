/*
 * Builds the device-info part of a start-device-session request from the device details, the
 * enabled features, the loaded map keys and an OS version string. toDTO turns each EnabledFeature
 * into a FeatureTypeDTO through toFeatureType, and each MapKey into a MapKeyInfoDTO holding its
 * string value. It collects both kinds into sets, then reads the device fields and passes
 * everything to the DeviceInfoDTO constructor. The class keeps no state, so calls can run in any
 * order.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.MapKey;
import com.sellaren.ips.internal.lib.dto.StartDeviceSessionDTO;
import kotlin.NoWhenBranchMatchedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class DeviceInfoMapper {
    /**
     * Maps each of the three EnabledFeature singletons to the FeatureTypeDTO of the same name,
     * matching with ParamChecks.areEqual. Any other EnabledFeature instance ends in
     * NoWhenBranchMatchedException, so a new feature kind needs a branch here before it can be
     * sent.
     */
    private static final StartDeviceSessionDTO.DeviceInfoDTO.FeatureTypeDTO toFeatureType(EnabledFeature feature) {

        StartDeviceSessionDTO.DeviceInfoDTO.FeatureTypeDTO result;
        if (ParamChecks.areEqual(feature, EnabledFeature.NativeFallback.INSTANCE)) {
            result = StartDeviceSessionDTO.DeviceInfoDTO.FeatureTypeDTO.NativeFallback;
        } else if (ParamChecks.areEqual(feature, EnabledFeature.Wayfinding.INSTANCE)) {
            result = StartDeviceSessionDTO.DeviceInfoDTO.FeatureTypeDTO.Wayfinding;
        } else {
            if (!ParamChecks.areEqual(feature, EnabledFeature.ZoneDetection.INSTANCE)) {
                throw new NoWhenBranchMatchedException();
            }

            result = StartDeviceSessionDTO.DeviceInfoDTO.FeatureTypeDTO.ZoneDetection;
        }

        return result;
    }

    public static final StartDeviceSessionDTO.DeviceInfoDTO toDTO(DeviceInfo deviceInfo, EnabledFeatures enabledFeatures, List<? extends MapKey> mapKeys, String deviceOsVersion) {

        Iterable source;
        Collection featureTypeList;
        Iterator iterator;
        Object next;
        ParamChecks.checkParameterIsNotNull(deviceInfo, "deviceInfo");
        ParamChecks.checkParameterIsNotNull(enabledFeatures, "enabledFeatures");
        ParamChecks.checkParameterIsNotNull(mapKeys, "mapKeys");
        ParamChecks.checkParameterIsNotNull(deviceOsVersion, "deviceOsVersion");
        source = enabledFeatures.getFeatures();
        // The argument only sets the starting capacity; the list still grows as features are
        // added.
        featureTypeList = new ArrayList(CollectionUtils.collectionSizeOrDefault(source, 10));
        iterator = source.iterator();

        while(iterator.hasNext()) {
            next = iterator.next();
            featureTypeList.add(toFeatureType((EnabledFeature)next));
        }

        // Turning the list into a set drops repeats, so features [Wayfinding, Wayfinding,
        // ZoneDetection] are sent as two feature types.
        Set featureTypes = CollectionUtils.toSet(featureTypeList);
        source = mapKeys;

        Collection mapKeyInfoList = new ArrayList(CollectionUtils.collectionSizeOrDefault(source, 10));
        iterator = source.iterator();

        while (iterator.hasNext()) {
            next = iterator.next();
            MapKey it = (MapKey) next;
            String value = it.getValue();
            // Only the string value of each key is sent, and getValue's result is checked before
            // it is wrapped.
            ParamChecks.checkExpressionValueIsNotNull(value, "it.value");
            mapKeyInfoList.add(new StartDeviceSessionDTO.DeviceInfoDTO.MapKeyInfoDTO(value));
        }

        // Keys whose MapKeyInfoDTO objects are equal collapse into one entry here.
        Set mapKeyInfos = CollectionUtils.toSet(mapKeyInfoList);
        String appType = deviceInfo.getAppType().parsingName();
        ParamChecks.checkExpressionValueIsNotNull(appType, "appType.parsingName()");
        String deviceId = deviceInfo.getDeviceId();
        ParamChecks.checkExpressionValueIsNotNull(deviceId, "deviceId");
        String osType = deviceInfo.getOsType().name();
        String phoneProduct = deviceInfo.getPhoneProduct();
        ParamChecks.checkExpressionValueIsNotNull(phoneProduct, "phoneProduct");
        String phoneManufacturer = deviceInfo.getPhoneManufacturer();
        ParamChecks.checkExpressionValueIsNotNull(phoneManufacturer, "phoneManufacturer");
        String phoneModel = deviceInfo.getPhoneModel();
        ParamChecks.checkExpressionValueIsNotNull(phoneModel, "phoneModel");
        // deviceSpec is sent as its toString() text, and osType as the name() of the OS type.
        String deviceSpec = deviceInfo.getDeviceSpec().toString();
        // The constructor is positional, and its order differs from the reads above:
        // phoneManufacturer and phoneModel come before phoneProduct. Any change to DeviceInfoDTO's
        // parameters must be matched here.
        return new StartDeviceSessionDTO.DeviceInfoDTO(appType, featureTypes, deviceId, osType, deviceOsVersion, mapKeyInfos, phoneManufacturer, phoneModel, phoneProduct, deviceSpec);
    }
}
