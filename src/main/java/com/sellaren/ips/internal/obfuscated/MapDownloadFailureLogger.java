/*
 * Deferred warning for a failed map download that falls back to cached data. MapLoader passes it
 * to loadMapOrFallback, which runs it only when the map file exists.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MapDownloadFailureLogger extends Lambda implements Function0 {
   final String mapKey;

   MapDownloadFailureLogger(String mapKey) {
      super(0);
      this.mapKey = mapKey;
   }

   @Override
   public Object invoke() {
      this.logDownloadFailure();
      return Unit.INSTANCE;
   }

   public final void logDownloadFailure() {
         SdkLogger logger = SdkLogger.INSTANCE;
         int currentLevel = logger.getLevels().warn();
         // Logging is skipped when the warn level is below the logger's minimum, or when the
         // minimum is 0.
         if (currentLevel < logger.getMinLevel() || logger.getMinLevel() == 0) {
            return;
         }

         logger.getPrinter().print(currentLevel, logger.getTag(), "Failed to download latest map data for map key " + this.mapKey + ". " + "Will use cached data instead.");
   }
}
