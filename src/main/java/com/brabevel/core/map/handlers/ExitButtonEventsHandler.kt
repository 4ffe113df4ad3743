package com.brabevel.core.map.handlers

import android.widget.TextView
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * What the map widget's exit button does. By default it takes the widget off the screen.
 */
open class ExitButtonEventsHandler {
    open fun onExitClicked(mapWidget: PTRMapWidgetFragment, textView: TextView) {
        mapWidget.parentFragmentManager.beginTransaction().remove(mapWidget).commitAllowingStateLoss()
    }
}
