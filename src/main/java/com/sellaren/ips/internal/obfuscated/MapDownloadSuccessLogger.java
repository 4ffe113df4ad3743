/*
 * Deferred info log for a successful map download. MapLoader's fallback path runs it only when the
 * map file is on disk.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MapDownloadSuccessLogger extends Lambda implements Function0 {
   final String mapKey;
   final MapFetchResult fetchResult;

   MapDownloadSuccessLogger(String mapKey, MapFetchResult fetchResult) {
      super(0);
      this.mapKey = mapKey;
      this.fetchResult = fetchResult;
   }

   @Override
   public Object invoke() {
      this.logDownloadSuccess();
      return Unit.INSTANCE;
   }

   public final void logDownloadSuccess() {
         SdkLogger logger = SdkLogger.INSTANCE;
         int currentLevel = logger.getLevels().info();
         if (currentLevel < logger.getMinLevel() || logger.getMinLevel() == 0) {
            return;
         }

         // The cast needs fetchResult to be a MapFetchResult.Downloaded, which holds because
         // MapLoader creates this logger only in that branch. A minimum level of 0 stops the
         // message before this point.
         logger.getPrinter().print(currentLevel, logger.getTag(), "Successfully downloaded map data for map key: " + this.mapKey + ". " + "New mapVersionId = " + ((MapFetchResult.Downloaded) this.fetchResult).getMapVersionId());
   }
}
