/*
 * Stateless mapper used after a failed download: the version id read from the existing file
 * becomes a Cached success, marking data that was not refreshed.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MapVersionIdMapper extends Lambda<MapLoadResult.Success> implements Function1<String, MapLoadResult.Success> {
   public static final MapVersionIdMapper INSTANCE = new MapVersionIdMapper();

   MapVersionIdMapper() {
      super(1);
   }

   @Override
   public final MapLoadResult.Success invoke(String mapVersionId) {
      ParamChecks.checkParameterIsNotNull(mapVersionId, "mapVersionId");
      return new MapLoadResult.Success.Cached(mapVersionId);
   }
}
