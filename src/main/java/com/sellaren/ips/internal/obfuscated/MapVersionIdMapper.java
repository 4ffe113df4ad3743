package com.sellaren.ips.internal.obfuscated;

/**
 * Wraps the version id read from disk as Success.Cached. The id must be non-null.
 */
final class MapVersionIdMapper extends LambdaBase<MapLoadResult.Success> implements UnaryFunction<String, MapLoadResult.Success> {
   public static final MapVersionIdMapper INSTANCE = new MapVersionIdMapper();

   MapVersionIdMapper() {
      super(1);
   }

   @Override
   public final MapLoadResult.Success invoke(String mapVersionId) {
      ParamChecks.checkParameterIsNotNull(mapVersionId, "mapVersionId");
      return (MapLoadResult.Success) new MapLoadResult.Success.Cached(mapVersionId);
   }
}
