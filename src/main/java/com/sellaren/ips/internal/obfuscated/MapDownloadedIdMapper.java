package com.sellaren.ips.internal.obfuscated;

/**
 * Reports the id carried by the download result, not the id read from disk. The argument is only
 * checked for null.
 */
final class MapDownloadedIdMapper extends LambdaBase<MapLoadResult.Success> implements UnaryFunction<String, MapLoadResult.Success> {
   final MapFetchResult fetchResult;

   MapDownloadedIdMapper(MapFetchResult fetchResult) {
      super(1);
      this.fetchResult = fetchResult;
   }

   @Override
   public final MapLoadResult.Success invoke(String it) {
      ParamChecks.checkParameterIsNotNull(it, "it");
      return (MapLoadResult.Success) new MapLoadResult.Success.Downloaded(((MapFetchResult.Downloaded) this.fetchResult).getMapVersionId());
   }
}
