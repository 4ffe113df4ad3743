/*
 * Looks up the map widget's views once, right after the ptr_map_widget layout is inflated, and
 * keeps them as typed fields. The private constructor means instances come only from inflate. Each
 * lookup uses !!, so a layout missing any of these ids throws at construction rather than later at
 * use.
 */
package com.brabevel.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brabevel.core.R
import com.brabevel.core.map.views.level_selector.PTRLevelSelectorView
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet

/**
 * The views of the map widget's layout, `ptr_map_widget`.
 */
class PtrMapWidgetBinding private constructor(val root: View) {
    val componentContainer: LinearLayout = root.findViewById(R.id.component_container)!!
    val levelSelectorView: PTRLevelSelectorView = root.findViewById(R.id.level_selector_view)!!
    val trackingModeButton: TextView = root.findViewById(R.id.tracking_mode_button)!!
    val markMyCarButton: ImageButton = root.findViewById(R.id.mark_my_car_button)!!
    val markMyCarPin: ImageView = root.findViewById(R.id.mark_my_car_pin)!!
    val markMyCarBottomSheet: MarkMyCarBottomSheet = root.findViewById(R.id.mark_my_car_bottom_sheet)!!
    val exitButton: TextView = root.findViewById(R.id.exit_button)!!
    val toastView: TextView = root.findViewById(R.id.toast_view)!!
    val poiDetailsView: TextView = root.findViewById(R.id.poi_details_view)!!

    companion object {
        /**
         * Inflates with attachToRoot false, so the caller adds root itself; parent only supplies
         * layout params.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): PtrMapWidgetBinding =
            PtrMapWidgetBinding(inflater.inflate(R.layout.ptr_map_widget, parent, false))
    }
}
