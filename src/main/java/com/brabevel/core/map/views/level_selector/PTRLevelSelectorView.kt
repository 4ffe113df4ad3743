/*
 * Draws one square text cell per level, at least 48 dp on each side, and rebuilds every cell on
 * each change. Cells go from the highest level index to the lowest. The shown level comes from
 * setSelectedLevelModel or from the first model marked isSelected in updateLevelsList. Both the
 * list and the shown level are kept, so each call redraws with the latest value of the other.
 */
package com.brabevel.core.map.views.level_selector

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.util.Utils

/**
 * The levels of the building shown, the highest on top: the shown level in the theme colour, the
 * user's own level in bold. Tapping a level tells [onLevelSelected].
 */
class PTRLevelSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * A tap only reports the level; the shown level changes when the owner then calls
     * setSelectedLevelModel.
     */
    var onLevelSelected: ((Level) -> Unit)? = null
    private var levels: List<LevelViewModel> = emptyList()
    private var selectedLevel: Level? = null

    fun setSelectedLevelModel(levelModel: LevelViewModel) {
        selectedLevel = levelModel.level
        showLevels()
    }

    fun updateLevelsList(levels: List<LevelViewModel>) {
        this.levels = levels
        // When no model is marked selected, the earlier shown level is kept.
        levels.firstOrNull { it.isSelected }?.let { selectedLevel = it.level }
        showLevels()
    }

    private fun showLevels() {
        // Clearing first keeps the cells from piling up across redraws.
        removeAllViews()
        val size = Utils.dpToPx(48).toInt()
        // Indices 0, 2, 1 give cells for 2, 1, 0 in that order.
        for (model in levels.sortedByDescending { it.level.index }) {
            // Levels are matched by equality, so a level from a new list can still match the shown
            // one.
            val isShown = model.level == selectedLevel
            addView(TextView(context).apply {
                text = model.level.getShortTitle()
                gravity = Gravity.CENTER
                minWidth = size
                minHeight = size
                // Sets the cell's selected state as well as its colours.
                isSelected = isShown
                setTypeface(null, if (model.isUserLevel) Typeface.BOLD else Typeface.NORMAL)
                // The shown cell swaps the colours: text in the background colour on the theme
                // colour.
                setTextColor(if (isShown) PTRTheme.defaultBackgroundColor.baseColor else PTRTheme.defaultForegroundColor.baseColor)
                setBackgroundColor(if (isShown) PTRTheme.defaultThemeColor.baseColor else PTRTheme.defaultBackgroundColor.baseColor)
                setOnClickListener { onLevelSelected?.invoke(model.level) }
            })
        }
    }
}
