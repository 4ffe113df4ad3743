/*
 * Maps a map version id that was read to a Downloaded success. It reports the version id from the
 * fetch result, not the string passed in, which is only checked for null.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MapDownloadedIdMapper extends Lambda<MapLoadResult.Success> implements Function1<String, MapLoadResult.Success> {
   final MapFetchResult fetchResult;

   MapDownloadedIdMapper(MapFetchResult fetchResult) {
      super(1);
      this.fetchResult = fetchResult;
   }

   @Override
   public final MapLoadResult.Success invoke(String it) {
      ParamChecks.checkParameterIsNotNull(it, "it");
      return new MapLoadResult.Success.Downloaded(((MapFetchResult.Downloaded) this.fetchResult).getMapVersionId());
   }
}
