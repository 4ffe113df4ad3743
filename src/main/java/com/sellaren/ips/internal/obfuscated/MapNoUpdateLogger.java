package com.sellaren.ips.internal.obfuscated;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Logs at info level that the existing version stays. fetchResult must be a
 * MapFetchResult.NoUpdate for the cast to succeed.
 */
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
         SdkLogger this_ = SdkLogger.INSTANCE;
         SdkLogger lambdaLogger = SdkLogger.INSTANCE;
         int currentLevel = this_.getLevels().info();
         // Same level gate as the other map loggers: a minimum of 0 turns logging off.
         if (currentLevel < lambdaLogger.getMinLevel() || lambdaLogger.getMinLevel() == 0) return;

         lambdaLogger.getPrinter().print(currentLevel, lambdaLogger.getTag(), "No updates found for map key: " + this.mapKey + ". " + "Use existing mapVersionId = " + ((MapFetchResult.NoUpdate) this.fetchResult).getMapVersionId());
   }
}
