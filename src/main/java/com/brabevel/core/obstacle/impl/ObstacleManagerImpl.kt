/*
 * Connects the ObstacleManager interface to a native object held through a CppSharedPtr that is
 * passed to NativeObjectBase. hasContentForSite sends the site's internalIdentifier to native
 * code. addListener0 returns a wrapper pointer that removeListener0 later takes back. The
 * companion's init loads the native library when the class is initialised.
 */
package com.brabevel.core.obstacle.impl

import com.brabevel.NativeObjectBase
import com.brabevel.core.management.models.Site
import com.brabevel.core.obstacle.ObstacleManager
import com.brabevel.core.util.CppSharedPtr

/**
 * @hide
 */
class ObstacleManagerImpl(cppObstacleManager: CppSharedPtr) : NativeObjectBase(cppObstacleManager), ObstacleManager {

    override fun hasContentForSite(site: Site): Boolean = hasContentForSite0(nativeRef, site.internalIdentifier)
    private external fun hasContentForSite0(nativeRef: CppSharedPtr, siteId: Int): Boolean
    protected external override fun addListener0(nativeRef: CppSharedPtr, listener: ObstacleManager.Listener): CppSharedPtr
    protected external override fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
