/*
 * Couples the base positioning engine with map-data loading, status reporting and beacon
 * observation reporting. The constructor registers value providers for the BLE scan listener,
 * engine listeners, data logger and data writer in lists the base class exposes. It then
 * subscribes to cache-loader and map-selector failures, forwarding them to the status listener as
 * errors, and starts the cache loader. Each time the base class applies new map data, the beacon
 * observation reporter is stopped and rebuilt for the current single-map manager, and the
 * analytics manager receives the map info. start, stop and release drive the reporter alongside
 * the base engine's own lifecycle.
 */
package com.sellaren.ips.internal;

import com.sellaren.ips.LocationAvailability;
import com.sellaren.ips.LocationSource;
import com.sellaren.ips.SellarenIPS;
import com.sellaren.ips.SellarenIPSError;
import com.sellaren.ips.internal.obfuscated.AnalyticsReporterManager;
import com.sellaren.ips.internal.obfuscated.BeaconObservationReporter;
import com.sellaren.ips.internal.obfuscated.BeaconObservationReporterFactory;
import com.sellaren.ips.internal.obfuscated.BeaconRegistry;
import com.sellaren.ips.internal.obfuscated.BleScan;
import com.sellaren.ips.internal.obfuscated.BleScanListener;
import com.sellaren.ips.internal.obfuscated.CollectionUtils;
import com.sellaren.ips.internal.obfuscated.DataLoggerWriter;
import com.sellaren.ips.internal.obfuscated.EngineListener;
import com.sellaren.ips.internal.obfuscated.EventListener;
import com.sellaren.ips.internal.obfuscated.GrayLogEvent;
import com.sellaren.ips.internal.obfuscated.GrayLogger;
import com.sellaren.ips.internal.obfuscated.HeadingSwitcher;
import com.sellaren.ips.internal.obfuscated.LocationAvailabilityNotifier;
import com.sellaren.ips.internal.obfuscated.Logger;
import com.sellaren.ips.internal.obfuscated.MainThreadHandler;
import com.sellaren.ips.internal.obfuscated.MapInfo;
import com.sellaren.ips.internal.obfuscated.MotionSensorHeadingEstimator;
import com.sellaren.ips.internal.obfuscated.ParamChecks;
import com.sellaren.ips.internal.obfuscated.PositionEngineImpl;
import com.sellaren.ips.internal.obfuscated.PositioningMapDataCacheLoader;
import com.sellaren.ips.internal.obfuscated.PositioningMapDataSelector;
import com.sellaren.ips.internal.obfuscated.SellarenPositioningEngine;
import com.sellaren.ips.internal.obfuscated.SensorManager;
import com.sellaren.ips.internal.obfuscated.SingleMapManager;
import com.sellaren.ips.internal.obfuscated.SingleMapManagerFactory;
import com.sellaren.ips.internal.obfuscated.Subscription;
import com.sellaren.ips.internal.obfuscated.ValueProvider;


/**
 * Implementation of the [SellarenPositioningEngine] interface which is based on the [PositionEngineImpl].
 */
public final class PositioningEngine extends PositionEngineImpl implements SellarenPositioningEngine {
    private final SellarenIPS.StatusListener statusListener;
    private final SensorManager sensorManager;
    private final PositioningMapDataCacheLoader positioningMapDataCacheLoader;
    private final AnalyticsReporterManager analyticsReporterManager;
    private final BeaconObservationReporterFactory beaconObservationReporterFactory;
    private final GrayLogger grayLogger;
    /**
     * Reporter for the current single-map manager. It is null when no manager exists and is
     * replaced on every successful map data application, so each use reads it again through the
     * getter.
     */
    private BeaconObservationReporter beaconObservationReporter;
    /**
     * Handed to the base engine through BleScanListenerSupplier; assigned as the last step of the
     * constructor.
     */
    private final BleScanListener bleScanListener;

    public PositioningEngine(SellarenIPS.StatusListener statusListener, SensorManager sensorManager,
                             PositioningMapDataCacheLoader positioningMapDataCacheLoader, AnalyticsReporterManager analyticsReporterManager,
                             BeaconObservationReporterFactory beaconObservationReporterFactory, PositioningMapDataSelector<String> positioningMapDataSelector,
                             HeadingSwitcher headingSwitcher, MotionSensorHeadingEstimator motionSensorHeadingEstimator,
                             GrayLogger grayLogger, SingleMapManagerFactory singleMapManagerFactory, DataLoggerWriter dataLoggerWriter,
                             MainThreadHandler mainThreadHandler) {
        super(sensorManager, singleMapManagerFactory, positioningMapDataSelector, headingSwitcher,
                motionSensorHeadingEstimator, analyticsReporterManager, mainThreadHandler, true, true, null, 512, null);

        ParamChecks.checkParameterIsNotNull(statusListener, "statusListener");
        ParamChecks.checkParameterIsNotNull(sensorManager, "sensorManager");
        ParamChecks.checkParameterIsNotNull(positioningMapDataCacheLoader, "positioningMapDataCacheLoader");
        ParamChecks.checkParameterIsNotNull(analyticsReporterManager, "analyticsReporterManager");
        ParamChecks.checkParameterIsNotNull(beaconObservationReporterFactory, "beaconObservationReporterFactory");
        ParamChecks.checkParameterIsNotNull(positioningMapDataSelector, "positioningMapDataSelector");
        ParamChecks.checkParameterIsNotNull(headingSwitcher, "headingSwitcher");
        ParamChecks.checkParameterIsNotNull(motionSensorHeadingEstimator, "motionSensorHeadingEstimator");
        ParamChecks.checkParameterIsNotNull(grayLogger, "grayLogger");
        ParamChecks.checkParameterIsNotNull(singleMapManagerFactory, "singleMapManagerFactory");
        ParamChecks.checkParameterIsNotNull(dataLoggerWriter, "dataLoggerWriter");
        ParamChecks.checkParameterIsNotNull(mainThreadHandler, "mainThreadHandler");

        this.statusListener = statusListener;
        this.sensorManager = sensorManager;
        this.positioningMapDataCacheLoader = positioningMapDataCacheLoader;
        this.analyticsReporterManager = analyticsReporterManager;
        this.beaconObservationReporterFactory = beaconObservationReporterFactory;
        this.grayLogger = grayLogger;

        // Built before any map data is applied, so it is null whenever the base class has no
        // single-map manager at this point.
        beaconObservationReporter = createBeaconObservationReporter();

        // Each supplier is added to a provider list owned by the base class, which calls provide
        // to get the object it needs. The engine-listener list receives two entries: the data
        // logger and the analytics manager.
        BleScanListenerSupplier bleScanListenerSupplier = new BleScanListenerSupplier();
        getBleScanListenerProviders().addAll(CollectionUtils.listOf(bleScanListenerSupplier));
        AnalyticsReporterSupplier analyticsReporterSupplier = new AnalyticsReporterSupplier();
        DataLoggerSupplier dataLoggerSupplier = new DataLoggerSupplier(dataLoggerWriter);
        getEngineListenerProviders().addAll(CollectionUtils.listOfAll(
                new ValueProvider[]{dataLoggerSupplier, analyticsReporterSupplier}));
        LoggerWriterSupplier loggerWriterSupplier = new LoggerWriterSupplier(dataLoggerWriter);
        getDataLoggerProviders().addAll(CollectionUtils.listOf(loggerWriterSupplier));
        DataWriterSupplier dataWriterSupplier = new DataWriterSupplier(dataLoggerWriter);
        getDataWriterProviders().addAll(CollectionUtils.listOf(dataWriterSupplier));

        // Subscriptions are made before startLoading, so load states and selector failures emitted
        // once loading begins reach the status listener.
        subscribeToMapDataEvents();
        positioningMapDataCacheLoader.startLoading();

        // Assigned after its supplier was registered. BleScanListenerSupplier reads this field
        // when provide is called, so a call made before this line would return null.
        bleScanListener = new BleScanListener() {
            @Override
            public void onBleScan(BleScan bleScan) {
                SingleMapManager singleMapManager;
                ParamChecks.checkParameterIsNotNull(bleScan, "bleScan");

                singleMapManager = getSingleMapManager();

                // Without a map manager or a reporter, the scan is dropped.
                if (singleMapManager == null || getBeaconObservationReporter() == null) {
                    return;
                }

                // Only report scans when reporting is enabled and either the map is active or reporting is always on
                if (singleMapManager.getReportingConfig().isEnabled()
                        && (singleMapManager.isActive() || singleMapManager.getReportingConfig().isAlwaysEnabled())) {
                    // The reporter is read again, and the beacon registry is checked. A scan is
                    // reported only when the map manager has a registry, with the device state
                    // taken from the sensor manager at that moment.
                    BeaconObservationReporter beaconObservationReporter = getBeaconObservationReporter();
                    if (beaconObservationReporter != null) {
                        BeaconRegistry beacons = singleMapManager.getBeaconRegistry();
                        if (beacons != null) {
                            beaconObservationReporter.report(bleScan, beacons, singleMapManager.getMapContext(), sensorManager.getDeviceState());
                        }
                    }
                }
            }
        };
    }

    /**
     * Only no-connection and failed cache states become status errors; any other state is ignored.
     */
    private void onPositioningMapDataSelected(PositioningMapDataCacheLoader.CacheLoadState cacheLoadState) {
        if (cacheLoadState instanceof PositioningMapDataCacheLoader.CacheLoadState.NoInternetConnection) {
            statusListener.onError(SellarenIPSError.FailedToLoadMapDataDueToNoInternetConnection);
        } else if (cacheLoadState instanceof PositioningMapDataCacheLoader.CacheLoadState.Failed) {
            statusListener.onError(SellarenIPSError.FailedToLoadMapData);
        }
    }

    /**
     * Every map load failure from the selector surfaces as the same generic error, whatever key it
     * carries.
     */
    private void reportBuildingMapLoadFailure(String mapKey) {
        statusListener.onError(SellarenIPSError.FailedToLoadMapData);
    }

    /**
     * Both subscriptions are handed to trackSubscription in the base class rather than kept in a
     * field here.
     */
    private void subscribeToMapDataEvents() {
        Subscription subscription = positioningMapDataCacheLoader.getLoadStates().subscribe(
                new EventListener<PositioningMapDataCacheLoader.CacheLoadState>() {
            @Override
            public final void onEvent(PositioningMapDataCacheLoader.CacheLoadState loadState) {
                ParamChecks.checkExpressionValueIsNotNull(loadState, "it");
                onPositioningMapDataSelected(loadState);
            }
        });
        ParamChecks.checkExpressionValueIsNotNull(subscription, "positioningMapDataCacheL\u2026LoadFailure(it)\n        }");
        trackSubscription(subscription);

        Subscription subscription2 = getPositioningMapDataSelector().getMapLoadFailures().subscribe(new EventListener<String>() {
            @Override
            public final void onEvent(String str) {
                ParamChecks.checkExpressionValueIsNotNull(str, "it");
                reportBuildingMapLoadFailure(str);
            }
        });
        ParamChecks.checkExpressionValueIsNotNull(subscription2, "positioningMapDataSelect\u2026ildingMapLoadFailed(it) }");
        trackSubscription(subscription2);
    }

    /**
     * The base application runs first, so createBeaconObservationReporter sees the single-map
     * manager for the new data. The previous reporter is stopped before its replacement is created
     * and started.
     */
    @Override
    protected void applyPositioningMapData(PositioningMapDataSelector.Selection<String> keyAndPositioningMapData) {
        ParamChecks.checkParameterIsNotNull(keyAndPositioningMapData, "keyAndPositioningMapData");
        try {
            super.applyPositioningMapData(keyAndPositioningMapData);
            BeaconObservationReporter previousReporter = beaconObservationReporter;
            if (previousReporter != null) {
                previousReporter.stop();
            }
            beaconObservationReporter = createBeaconObservationReporter();
            BeaconObservationReporter beaconObservationReporter = this.beaconObservationReporter;
            if (beaconObservationReporter != null) {
                beaconObservationReporter.start();
            }
            // Analytics map info is set only when the data carries map info and the base engine
            // has a location source.
            MapInfo mapInfo = keyAndPositioningMapData.getData().getMetadata().getMapInfo();
            LocationSource locationSource = getLocationSource();
            if (!(mapInfo == null || locationSource == null)) {
                this.analyticsReporterManager.setMapInfo(mapInfo, locationSource);
            }
            Logger logger = Logger.INSTANCE;
            // Logs only when the configured level is at least the minimum and the minimum is
            // nonzero. With level 3 and minimum 2 the message is written at level 3, while a
            // minimum of 0 suppresses it.
            int level = logger.getConfig().getLevel();
            int minLevel = logger.getMinLevel();
            if (level >= minLevel && minLevel != 0) {
                logger.getSink().log(level, logger.getTag(), "Positioning started on map for map key: " + keyAndPositioningMapData.getKey() + '.');
            }
        } catch (Exception e) {
            this.grayLogger.report(GrayLogEvent.NAV_FILTER_POSITIONING_ENGINE__FAILED_TO_INITIALIZE_BUILDING_MAP, e);
            this.statusListener.onError(SellarenIPSError.FailedToLoadMapData);
        }
    }

    /**
     * Starts the base engine and marks location as not available. It then refreshes the cached map
     * data, starts the current reporter if one exists, and last reports any Bluetooth problem to
     * the status listener.
     */
    @Override
    public void start() {
        super.start();
        Logger logger = Logger.INSTANCE;
        int level = logger.getConfig().getLevel();
        int minLevel = logger.getMinLevel();
        if (level >= minLevel && minLevel != 0) {
            logger.getSink().log(level, logger.getTag(), "Starting the Sellaren positioning engine.");
        }
        LocationAvailabilityNotifier.notifyAvailability(this, LocationAvailability.NotAvailable, null, 2, null);
        PositioningMapDataCacheLoader.Defaults.refresh(this.positioningMapDataCacheLoader, false, 1, null);
        BeaconObservationReporter beaconObservationReporter = this.beaconObservationReporter;
        if (beaconObservationReporter != null) {
            beaconObservationReporter.start();
        }
        checkBluetoothState();
    }

    /**
     * Logs, stops the reporter, then stops the base engine; the cache loader is left running until
     * release.
     */
    @Override
    public void stop() {
        Logger logger = Logger.INSTANCE;
        int level = logger.getConfig().getLevel();
        int minLevel = logger.getMinLevel();
        if (level >= minLevel && minLevel != 0) {
            logger.getSink().log(level, logger.getTag(), "Stopping the Sellaren positioning engine.");
        }
        BeaconObservationReporter beaconObservationReporter2 = this.beaconObservationReporter;
        if (beaconObservationReporter2 != null) {
            beaconObservationReporter2.stop();
        }
        super.stop();
    }

    /**
     * Pause and resume have no effect here; only start, stop and release change what runs.
     */
    @Override
    public void onResume() {
        // No-op
    }

    @Override
    public void onPause() {
        // No-op
    }

    public final BeaconObservationReporter getBeaconObservationReporter() {
        return beaconObservationReporter;
    }

    /**
     * Builds a reporter from the current manager's map key and reporting config, passing the
     * manager itself as the third argument; returns null when no manager exists.
     */
    private BeaconObservationReporter createBeaconObservationReporter() {
        SingleMapManager singleMap = getSingleMapManager();
        if (singleMap != null) {
            return beaconObservationReporterFactory.create(singleMap.getMapKey(), singleMap.getReportingConfig(), singleMap);
        }
        return null;
    }

    /**
     * Availability is checked before enablement, so at most one Bluetooth error is sent; missing
     * hardware reports BLENotAvailable and skips the enablement check.
     */
    private void checkBluetoothState() {
        if (!sensorManager.isBleAvailable()) {
            statusListener.onError(SellarenIPSError.BLENotAvailable);
        } else if (!sensorManager.isBleEnabled()) {
            statusListener.onError(SellarenIPSError.BLENotEnabled);
        }
    }

    /**
     * Releases the base engine, then the cache loader, then stops the reporter; the reporter field
     * keeps its value.
     */
    @Override
    public void release() {
        super.release();
        positioningMapDataCacheLoader.release();
        BeaconObservationReporter reporter = beaconObservationReporter;
        if (reporter != null) {
            reporter.stop();
        }
    }

    /**
     * Reads the outer bleScanListener field on each call rather than capturing it, so it can be
     * created before that field is set.
     */
    private class BleScanListenerSupplier implements ValueProvider {
        @Override
        public Object provide() {
            return bleScanListener();
        }

        public final BleScanListener bleScanListener() {
            return bleScanListener;
        }
    }

    /**
     * Casts the analytics manager on each call; a manager that does not implement EngineListener
     * throws ClassCastException here.
     */
    private class AnalyticsReporterSupplier implements ValueProvider {
        @Override
        public Object provide() {
            return analyticsReporter();
        }

        public final EngineListener analyticsReporter() {
            return (EngineListener) analyticsReporterManager;
        }
    }

    /**
     * Hands the data logger writer out as an engine listener; the cast throws ClassCastException
     * if the writer does not implement EngineListener.
     */
    private static class DataLoggerSupplier implements ValueProvider {
        private final DataLoggerWriter dataLoggerWriter;

        DataLoggerSupplier(DataLoggerWriter dataLoggerWriter) {
            this.dataLoggerWriter = dataLoggerWriter;
        }

        @Override
        public Object provide() {
            return engineListener();
        }

        public final EngineListener engineListener() {
            return (EngineListener) dataLoggerWriter;
        }
    }

    /**
     * Supplies the same writer instance to the data-logger provider list.
     */
    private static class LoggerWriterSupplier implements ValueProvider {
        private final DataLoggerWriter dataLoggerWriter;

        LoggerWriterSupplier(DataLoggerWriter dataLoggerWriter) {
            this.dataLoggerWriter = dataLoggerWriter;
        }

        @Override
        public Object provide() {
            return dataLoggerWriter();
        }

        public final DataLoggerWriter dataLoggerWriter() {
            return dataLoggerWriter;
        }
    }

    /**
     * Supplies that writer again, this time to the data-writer list, so one writer object fills
     * three provider roles.
     */
    private static class DataWriterSupplier implements ValueProvider {
        private final DataLoggerWriter dataLoggerWriter;

        DataWriterSupplier(DataLoggerWriter dataLoggerWriter) {
            this.dataLoggerWriter = dataLoggerWriter;
        }

        @Override
        public Object provide() {
            return dataLoggerWriter();
        }

        public final DataLoggerWriter dataLoggerWriter() {
            return dataLoggerWriter;
        }
    }
}
