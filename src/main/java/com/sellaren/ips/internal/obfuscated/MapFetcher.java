package com.sellaren.ips.internal.obfuscated;

/**
 * Deferred call to MapHandler.fetchLatest. The API key goes first, then the map key.
 */
final class MapFetcher extends LambdaBase implements NullaryFunction {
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
      return (MapFetchResult) this.mapHandler.fetchLatest(this.mapIdAPIKey, this.mapKey);
   }
}
