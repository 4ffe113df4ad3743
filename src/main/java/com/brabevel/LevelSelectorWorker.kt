package com.brabevel

import android.view.View
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.positioning.model.CalculatedLocation

/**
 * Fills the map widget's level selector with the levels of the building shown: the level shown
 * selected, the user's own level marked. The selector shows when the widget's configuration allows
 * it and the building has levels.
 */
class LevelSelectorWorker {

    /**
     * Shows the levels of [level]'s building; [callback] gets null, or why nothing was shown.
     */
    fun refreshLevels(
        widget: PTRMapWidgetFragment?,
        level: Level?,
        userLocation: CalculatedLocation?,
        callback: ((String?) -> Unit)?
    ) {
        if (widget == null) {
            callback?.invoke("The map widget is gone")
            return
        }
        widget.executor.runOnUiThread {
            val selector = widget.mapWidgetBinding?.levelSelectorView
            if (selector == null) {
                callback?.invoke("The map widget has no view")
                return@runOnUiThread
            }
            val levels = getLevels(level?.building, level, userLocation).orEmpty()
            selector.updateLevelsList(levels)
            val isEnabled = widget.widgetConfig?.isBuildingLevelSelectorEnabled != false
            selector.visibility = if (isEnabled && levels.isNotEmpty()) View.VISIBLE else View.GONE
            callback?.invoke(null)
        }
    }

    /**
     * Marks the user's level anew.
     */
    fun onLocationUpdate(
        widget: PTRMapWidgetFragment,
        level: Level?,
        location: CalculatedLocation,
        callback: ((String?) -> Unit)?
    ) = refreshLevels(widget, level, location, callback)

    companion object {
        @JvmStatic
        fun getLevels(building: Building?, level: Level?, location: CalculatedLocation?): List<LevelViewModel>? =
            building?.levels?.map { LevelViewModel(it, location?.level == it, it == level) }
    }
}
