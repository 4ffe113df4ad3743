/*
 * Deferred info log saying that no newer map exists and the existing version id is kept. MapLoader
 * runs it only when the map file exists.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MapNoUpdateLogger extends Lambda implements Function0 {
   final String mapKey;
   final MapFetchResult fetchResult;

   MapNoUpdateLogger(String mapKey, MapFetchResult fetchResult) {
      super(0);
      this.mapKey = mapKey;
      this.fetchResult = fetchResult;
   }

   @Override
   public Object invoke() {
      this.logNoUpdate();
      return Unit.INSTANCE;
   }

   public final void logNoUpdate() {
         SdkLogger logger = SdkLogger.INSTANCE;
         int currentLevel = logger.getLevels().info();
         if (currentLevel < logger.getMinLevel() || logger.getMinLevel() == 0) return;

         // The cast relies on MapLoader creating this logger only for a NoUpdate fetch result.
         logger.getPrinter().print(currentLevel, logger.getTag(), "No updates found for map key: " + this.mapKey + ". " + "Use existing mapVersionId = " + ((MapFetchResult.NoUpdate) this.fetchResult).getMapVersionId());
   }
}
