/*
 * Assembles a PositioningEngine and the collaborators it needs, and supplies two creators the
 * engine calls later for per-map sessions and single-map managers. The factory holds no state and
 * is reached through its instance singleton. createPositioningEngine checks every argument, then
 * builds network status, a remote map data source with a retry policy, a map provider over it, a
 * settings-based heading provider and a store provider. Each call builds new collaborators, except
 * the shared DataLoggerAndroid instance, the StoreFactory function and the gray logger from
 * LoggerRegistry.
 */
package com.sellaren.ips.internal;

import android.content.Context;

import com.sellaren.ips.MapKey;
import com.sellaren.ips.SellarenIPS;
import com.sellaren.ips.internal.obfuscated.AnalyticsReporterManager;
import com.sellaren.ips.internal.obfuscated.AndroidNetworkStatusHelper;
import com.sellaren.ips.internal.obfuscated.CachingMapProvider;
import com.sellaren.ips.internal.obfuscated.CollectionUtils;
import com.sellaren.ips.internal.obfuscated.DefaultGrayLoggerConfig;
import com.sellaren.ips.internal.obfuscated.DefaultRetryPolicy;
import com.sellaren.ips.internal.obfuscated.DeviceInfo;
import com.sellaren.ips.internal.obfuscated.DeviceInfoProvider;
import com.sellaren.ips.internal.obfuscated.FloorPlanSource;
import com.sellaren.ips.internal.obfuscated.GrayLoadEventLogger;
import com.sellaren.ips.internal.obfuscated.GrayLogger;
import com.sellaren.ips.internal.obfuscated.GrayLoggerConfig;
import com.sellaren.ips.internal.obfuscated.HeadingProvider;
import com.sellaren.ips.internal.obfuscated.IpsSensorManager;
import com.sellaren.ips.internal.obfuscated.IpsSettings;
import com.sellaren.ips.internal.obfuscated.LoggerRegistry;
import com.sellaren.ips.internal.obfuscated.LoggingStoreSource;
import com.sellaren.ips.internal.obfuscated.MainThreadHandler;
import com.sellaren.ips.internal.obfuscated.MapData;
import com.sellaren.ips.internal.obfuscated.MapDataMapLoader;
import com.sellaren.ips.internal.obfuscated.MapDataSession;
import com.sellaren.ips.internal.obfuscated.MapDataSessionCreator;
import com.sellaren.ips.internal.obfuscated.MapDataSource;
import com.sellaren.ips.internal.obfuscated.MapSettings;
import com.sellaren.ips.internal.obfuscated.MapUsageContext;
import com.sellaren.ips.internal.obfuscated.MotionSensorHeadingEstimator;
import com.sellaren.ips.internal.obfuscated.NavFilterFactory;
import com.sellaren.ips.internal.obfuscated.NetworkStatusHelper;
import com.sellaren.ips.internal.obfuscated.ParamChecks;
import com.sellaren.ips.internal.obfuscated.RemoteMapDataSession;
import com.sellaren.ips.internal.obfuscated.SettingsHeadingProvider;
import com.sellaren.ips.internal.obfuscated.SingleMapManager;
import com.sellaren.ips.internal.obfuscated.SingleMapManagerCreator;
import com.sellaren.ips.internal.obfuscated.SingleMapManagerImpl;
import com.sellaren.ips.internal.obfuscated.SingleMapManagerListener;
import com.sellaren.ips.internal.obfuscated.StoreProvider;
import com.sellaren.ips.internal.obfuscated.StoreProviderImpl;
import com.sellaren.ips.internal.obfuscated.UsedMapInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class PositioningServiceFactory
{
    /**
     * Creates one RemoteMapDataSession per call. It combines the fixed API key, customer id,
     * device info and network helper with the map, settings and manager passed to that call.
     */
    public static final class MapSessionFactory
        implements MapDataSessionCreator
    {

        @Override
        public MapDataSession create(UsedMapInfo usedMapInfo, MapSettings settings, SingleMapManager singleMapManager)
        {
            ParamChecks.checkParameterIsNotNull(usedMapInfo, "usedMapInfo");
            ParamChecks.checkParameterIsNotNull(settings, "settings");
            ParamChecks.checkParameterIsNotNull(singleMapManager, "singleMapManager");
            // MapUsageContext ties the device, the used map and the customer id together for the
            // remote session.
            return new RemoteMapDataSession(apiKey, new MapUsageContext(deviceInfo, usedMapInfo, customerId), settings, networkStatusHelper, singleMapManager);
        }

        /**
         * Fixed at construction and shared by every session this creator makes.
         */
        private final DeviceInfo deviceInfo;
        private final String customerId;
        private final String apiKey;
        private final NetworkStatusHelper networkStatusHelper;

        public MapSessionFactory(DeviceInfo deviceInfo, String customerId, String apiKey, NetworkStatusHelper networkStatusHelper)
        {
            ParamChecks.checkParameterIsNotNull(deviceInfo, "deviceInfo");
            ParamChecks.checkParameterIsNotNull(customerId, "customerId");
            ParamChecks.checkParameterIsNotNull(apiKey, "apiKey");
            ParamChecks.checkParameterIsNotNull(networkStatusHelper, "networkStatusHelper");
            this.deviceInfo = deviceInfo;
            this.customerId = customerId;
            this.apiKey = apiKey;
            this.networkStatusHelper = networkStatusHelper;
        }
    }

    /**
     * Creates a SingleMapManagerImpl per call, each with its own new DefaultGrayLoggerConfig and
     * the shared IpsSettings.
     */
    public static final class SingleMapManagerFactory
        implements SingleMapManagerCreator
    {

        @Override
        public SingleMapManager create(SingleMapManagerListener listener, NavFilterFactory navFilterFactory, MapData mapData, boolean enableGrayLogging, FloorPlanSource floorPlanSource)
        {
            ParamChecks.checkParameterIsNotNull(listener, "listener");
            ParamChecks.checkParameterIsNotNull(navFilterFactory, "navFilterFactory");
            ParamChecks.checkParameterIsNotNull(mapData, "mapData");
            settings.isGrayLoggingEnabled();
            GrayLoggerConfig grayLoggerConfig = new DefaultGrayLoggerConfig();
            // Gray logging for the manager follows the enableGrayLogging argument; floorPlanSource
            // is passed on unchecked and may be null.
            return new SingleMapManagerImpl(listener, navFilterFactory, mapData, enableGrayLogging, settings, grayLoggerConfig, floorPlanSource);
        }

        private final IpsSettings settings;

        public SingleMapManagerFactory(IpsSettings settings)
        {
            ParamChecks.checkParameterIsNotNull(settings, "settings");
            this.settings = settings;
        }
    }


    /**
     * Argument checks come first, so a null argument fails before any network or logging object is
     * built. The supplied grayLogger feeds only the map-load event logger; the engine itself
     * receives the logger from LoggerRegistry.
     */
    public final PositioningEngine createPositioningEngine(Context context, String customerId, String apiKey, List<? extends MapKey> mapKeys, SellarenIPS.StatusListener statusListener, IpsSensorManager sensorManager, MotionSensorHeadingEstimator motionSensorHeadingEstimator, IpsSettings settings, MainThreadHandler mainThreadHandler, 
            GrayLogger grayLogger, AnalyticsReporterManager analyticsReporterManager)
    {
        ParamChecks.checkParameterIsNotNull(context, "context");
        ParamChecks.checkParameterIsNotNull(customerId, "customerId");
        ParamChecks.checkParameterIsNotNull(apiKey, "apiKey");
        ParamChecks.checkParameterIsNotNull(mapKeys, "mapKeys");
        ParamChecks.checkParameterIsNotNull(statusListener, "statusListener");
        ParamChecks.checkParameterIsNotNull(sensorManager, "sensorManager");
        ParamChecks.checkParameterIsNotNull(motionSensorHeadingEstimator, "motionSensorHeadingEstimator");
        ParamChecks.checkParameterIsNotNull(settings, "settings");
        ParamChecks.checkParameterIsNotNull(mainThreadHandler, "mainThreadHandler");
        ParamChecks.checkParameterIsNotNull(grayLogger, "grayLogger");
        ParamChecks.checkParameterIsNotNull(analyticsReporterManager, "analyticsReporterManager");
        // One network helper, shared by the remote data source and by every map session the
        // MapSessionFactory creates.
        NetworkStatusHelper networkStatusHelper = new AndroidNetworkStatusHelper(context);
        SingleMapManagerCreator singleMapManagerFactory = new SingleMapManagerFactory(settings);
        // Turns the MapKey list into a list of their raw values, sized up front from mapKeys.
        Collection mapKeyValues = new ArrayList(CollectionUtils.collectionSizeOrDefault(mapKeys, 10));
        Object value;
        // The add sits in the for update clause, so it runs after the body sets value. Each key
        // therefore adds exactly one value, in order, with duplicates kept, and an empty mapKeys
        // gives an empty list.
        for (Iterator iterator = mapKeys.iterator(); iterator.hasNext(); mapKeyValues.add(value))
        {
            MapKey mapKey = (MapKey)iterator.next();
            value = mapKey.getValue();
        }

        List mapKeyObjects = (List)mapKeyValues;
        // This same data source goes both into the map loader below and straight to the engine.
        MapDataSource mapDataSourceInstance = new com.sellaren.ips.internal.obfuscated.RemoteMapDataSource(apiKey, mapKeyObjects, networkStatusHelper, new com.sellaren.ips.internal.obfuscated.AndroidRequestClient.Builder(context).build(), new DefaultRetryPolicy(0.0D, null, 3, null));
        // Map loads pass through MapDataMapLoader, whose load events reach the supplied grayLogger
        // via GrayLoadEventLogger; the provider wraps that loader.
        CachingMapProvider locationSourceConfig = new CachingMapProvider(new MapDataMapLoader(mapDataSourceInstance, new GrayLoadEventLogger(grayLogger)), com.sellaren.ips.internal.obfuscated.DataLoggerAndroid.getInstance(), null, null, null, null, null, 124, null);
        HeadingProvider headingProvider = new SettingsHeadingProvider(settings);
        // Stores come from StoreFactory.instance, a function that returns a new Store each time,
        // wrapped by a logging source on the shared DataLoggerAndroid.
        StoreProvider storeProvider = new StoreProviderImpl(new LoggingStoreSource(com.sellaren.ips.internal.obfuscated.DataLoggerAndroid.getInstance(), StoreFactory.instance));
        // Device info is read for this context once, here, and stays fixed in the
        // MapSessionFactory for all later sessions.
        return new PositioningEngine(statusListener, sensorManager, mapDataSourceInstance, analyticsReporterManager, new MapSessionFactory(DeviceInfoProvider.INSTANCE.getDeviceInfo(context), customerId, apiKey, networkStatusHelper), locationSourceConfig, headingProvider, motionSensorHeadingEstimator, LoggerRegistry.getGrayLogger(), singleMapManagerFactory, storeProvider, mainThreadHandler);
    }

    /**
     * The single shared instance; the private constructor below prevents others.
     */
    public static final PositioningServiceFactory instance = new PositioningServiceFactory();

    private PositioningServiceFactory()
    {
    }

}
