/*
 * Reads the version id of a stored map from its SLNR file through MapHandler, as a no-argument
 * function that MapLoader calls inside its try block.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MapVersionReader extends Lambda implements Function0 {
   final MapHandler mapHandler;
   final String mapKey;

   MapVersionReader(MapHandler mapHandler, String mapKey) {
      super(0);
      this.mapHandler = mapHandler;
      this.mapKey = mapKey;
   }

   @Override
   public Object invoke() {
      return this.getMapVersionId();
   }

   public final String getMapVersionId() {
      // Every throwable is rethrown unchanged, so a checked exception reaches MapLoader's catch of
      // Exception as the original exception.
      try {
         return this.mapHandler.readMapVersionId(this.mapKey, MapFiles.FileType.SLNR);
      } catch (Throwable throwable) {
         throw sneakyThrow(throwable);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
