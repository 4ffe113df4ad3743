package com.brabevel.core.management;

import com.brabevel.core.management.models.Site;
import com.brabevel.core.map.models.PTRBaseError;

import java.util.List;

/**
 * The methods of {@link DataManager.Listener}. Declared in Java so that listeners may take the
 * error list as nullable or not.
 */
public interface DataManagerListenerBase {

    /**
     * Called on a background thread when loading a site's content starts.
     *
     * @param hasSavedData true when the site's content was loaded before
     */
    default void onDataManagerStartDataManagementForSite(Site site, boolean hasSavedData) {
    }

    /**
     * Called on a background thread when loading a site's content ended.
     *
     * @param successful   true when every part of the content was loaded
     * @param isOnlineData true when a part of the content was freshly loaded from the server
     * @param errors       an error for every part that could not be loaded
     */
    void onDataManagerCompleteAllForSite(Site site, boolean successful, boolean isOnlineData, List<PTRBaseError> errors);
}
