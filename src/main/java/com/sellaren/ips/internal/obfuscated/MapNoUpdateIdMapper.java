package com.sellaren.ips.internal.obfuscated;

/**
 * Returns Success.Unchanged with the id from the NoUpdate result. The id read from disk is checked
 * for null and otherwise ignored.
 */
final class MapNoUpdateIdMapper extends LambdaBase<MapLoadResult.Success> implements UnaryFunction<String, MapLoadResult.Success> {
   final MapFetchResult fetchResult;

   MapNoUpdateIdMapper(MapFetchResult fetchResult) {
      super(1);
      this.fetchResult = fetchResult;
   }

   @Override
   public final MapLoadResult.Success invoke(String it) {
      ParamChecks.checkParameterIsNotNull(it, "it");
      return (MapLoadResult.Success) new MapLoadResult.Success.Unchanged(((MapFetchResult.NoUpdate) this.fetchResult).getMapVersionId());
   }
}
