/*
 * Turns a map version id that was read into an Unchanged success, taking the id from the NoUpdate
 * fetch result; the string passed in is only checked for null.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MapNoUpdateIdMapper extends Lambda<MapLoadResult.Success> implements Function1<String, MapLoadResult.Success> {
   final MapFetchResult fetchResult;

   MapNoUpdateIdMapper(MapFetchResult fetchResult) {
      super(1);
      this.fetchResult = fetchResult;
   }

   @Override
   public final MapLoadResult.Success invoke(String it) {
      ParamChecks.checkParameterIsNotNull(it, "it");
      return new MapLoadResult.Success.Unchanged(((MapFetchResult.NoUpdate) this.fetchResult).getMapVersionId());
   }
}
