/*
 * Wraps one call to MapHandler.fetchLatest with the API key and map key, so MapLoader can run the
 * download as a no-argument function. Its result decides which load branch MapLoader takes.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MapFetcher extends Lambda implements Function0 {
   final MapHandler mapHandler;
   final String mapIdAPIKey;
   final String mapKey;

   MapFetcher(MapHandler mapHandler, String mapIdAPIKey, String mapKey) {
      super(0);
      this.mapHandler = mapHandler;
      this.mapIdAPIKey = mapIdAPIKey;
      this.mapKey = mapKey;
   }

   @Override
   public Object invoke() {
      return this.fetchMapData();
   }

   public final MapFetchResult fetchMapData() {
      return this.mapHandler.fetchLatest(this.mapIdAPIKey, this.mapKey);
   }
}
