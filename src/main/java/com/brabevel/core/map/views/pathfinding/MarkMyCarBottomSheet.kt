package com.brabevel.core.map.views.pathfinding

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.PTRTheme

/**
 * The sheet of the map widget about the user's car: whether its location is saved.
 */
class MarkMyCarBottomSheet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply {
        setTextColor(PTRTheme.defaultForegroundColor.baseColor)
    }

    init {
        addView(titleView)
        updateView()
    }

    /**
     * Shows the car as it is saved now.
     */
    fun updateView() {
        titleView.setText(if (Pointr.getPointr()?.myCarFeature == null) R.string.ptr_mark_my_car else R.string.ptr_my_car_marked)
    }
}
