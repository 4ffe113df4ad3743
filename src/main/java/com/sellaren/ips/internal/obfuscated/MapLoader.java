/*
 * Decides which map version to use for a map key. It fetches the latest map data and logs the
 * outcome. Unless the download was interrupted, it then checks that a map file is on disk and
 * reads its version id. Each fetch outcome (failure, downloaded, no update) gives its own logger,
 * success mapper and error messages to one shared fallback routine. The result is a Success
 * variant or a Failure wrapping the cause.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class MapLoader {
   public static final MapLoader INSTANCE = new MapLoader();

   private MapLoader() {
   }

   private final MapLoadResult loadMapOrFallback(boolean mapFileExists, Function0<Unit> logFailureOrSuccess, MapHandler mapsHandler, String mapKey, Function1<? super String, ? extends MapLoadResult.Success> onFoundMapMapper, String onNotFoundMessage, String onFailureMessage) {
      // The logger runs only when the file exists. When it doesn't, nothing is logged here and a
      // General failure with onNotFoundMessage is returned.
      if (mapFileExists) {
         logFailureOrSuccess.invoke();
         Function0 mapVersionReader = new MapVersionReader(mapsHandler, mapKey);
         try {
            // Any exception from reading the version id becomes a General failure: an IOException
            // carrying onFailureMessage and the cause. This includes checked exceptions rethrown
            // by MapVersionReader.
            return onFoundMapMapper.invoke((String) mapVersionReader.invoke());
         } catch (Exception e) {
            return new MapLoadResult.Failure.General(new IOException(onFailureMessage, e));
         }
      } else {
         return new MapLoadResult.Failure.General(new Exception(onNotFoundMessage));
      }
   }

   public final MapLoadResult loadMap(String mapKey, String apiKey, MapHandler mapHandler, Function1<? super String, Boolean> hasMapFile) {
      ParamChecks.checkParameterIsNotNull(mapKey, "mapKey");
      ParamChecks.checkParameterIsNotNull(apiKey, "apiKey");
      ParamChecks.checkParameterIsNotNull(mapHandler, "mapHandler");
      ParamChecks.checkParameterIsNotNull(hasMapFile, "hasMapFile");
      MapFetcher mapFetcher = new MapFetcher(mapHandler, apiKey, mapKey);
      MapFetchResult fetchResult = (MapFetchResult) mapFetcher.invoke();

      if (fetchResult instanceof MapFetchResult.Failure) {
         Exception exception = ((MapFetchResult.Failure) fetchResult).getException();
         String errorMessage = "An exception was thrown while downloading latest map data for map key " + mapKey + ".";
         SdkLogger logger = SdkLogger.INSTANCE;
         int currentLevel = logger.getLevels().error();
         // Error logging needs the error level at or above a nonzero minimum level; the stack
         // trace is appended only when an exception is present.
         if (currentLevel >= logger.getMinLevel() && logger.getMinLevel() != 0) {
            if (exception != null) {
               logger.getPrinter().print(currentLevel, logger.getTag(), errorMessage + "\n" + exception + "\n" + Throwables.stackTraceOf(exception));
            } else {
               logger.getPrinter().print(currentLevel, logger.getTag(), errorMessage);
            }
         }

         // Only an interruption wrapped in WrappedException stops the load. For example, a wrapped
         // InterruptedIOException returns Interrupted without checking the disk, while any other
         // failure falls back to the file already on disk.
         if (exception instanceof WrappedException && (((WrappedException) exception).getWrappedCause() instanceof InterruptedException || ((WrappedException) exception).getWrappedCause() instanceof InterruptedIOException)) {
            return new MapLoadResult.Failure.Interrupted(new InterruptedException(errorMessage + ", " + exception));
         } else {
            return this.loadMapOrFallback(hasMapFile.invoke(mapKey), new MapDownloadFailureLogger(mapKey), mapHandler, mapKey, MapVersionIdMapper.INSTANCE, "Failed to load map", "Error occurred when trying to get mapVersionId of existing map file");
         }
      } else if (fetchResult instanceof MapFetchResult.Downloaded) {
         return this.loadMapOrFallback(hasMapFile.invoke(mapKey), new MapDownloadSuccessLogger(mapKey, fetchResult), mapHandler, mapKey, new MapDownloadedIdMapper(fetchResult), "File reported Successfully downloaded but can't be found on disk", "File reported Successfully downloaded, but error occurred when trying to get mapVersionId of existing map file");
      } else if (fetchResult instanceof MapFetchResult.NoUpdate) {
         return this.loadMapOrFallback(hasMapFile.invoke(mapKey), new MapNoUpdateLogger(mapKey, fetchResult), mapHandler, mapKey, new MapNoUpdateIdMapper(fetchResult), "No updates reported for map file, but it can't be found on disk", "No updates reported for map file, but error occurred when trying to get mapVersionId of existing map file");
      } else {
         // Reached only if the fetch result is none of the three handled variants.
         throw new NoWhenBranchMatchedException();
      }
   }
}
