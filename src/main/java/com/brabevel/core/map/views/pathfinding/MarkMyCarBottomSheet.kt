package com.brabevel.core.map.views.pathfinding

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.gone
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * The sheet of the map widget about the user's car: whether its location is saved, and buttons
 * for the actions of the view shown, each telling the widget its mark-my-car event.
 */
class MarkMyCarBottomSheet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply {
        setTextColor(PTRTheme.defaultForegroundColor.baseColor)
    }

    private val buttons = mapOf(
        MarkMyCarDetailsEvent.Save to R.string.ptr_save, MarkMyCarDetailsEvent.Cancel to R.string.ptr_cancel,
        MarkMyCarDetailsEvent.Navigate to R.string.ptr_navigate, MarkMyCarDetailsEvent.Edit to R.string.ptr_edit,
        MarkMyCarDetailsEvent.Clear to R.string.ptr_clear, MarkMyCarDetailsEvent.Close to R.string.ptr_close,
        MarkMyCarDetailsEvent.Arrived to R.string.ptr_arrived
    ).mapValues { (event, label) ->
        Button(context).apply {
            setText(label)
            setOnClickListener { mapWidget?.onMarkMyCarDetailsEvent(event) }
        }
    }

    /**
     * The widget whose car the sheet shows, set by the widget.
     */
    internal var mapWidget: PTRMapWidgetFragment? = null

    init {
        addView(titleView)
        addView(LinearLayout(context).apply { buttons.values.forEach(::addView) })
        updateView()
    }

    /**
     * Shows the car as it is saved now.
     */
    fun updateView() {
        titleView.setText(if (Pointr.getPointr()?.myCarFeature == null) R.string.ptr_mark_my_car else R.string.ptr_my_car_marked)
    }

    private fun show(vararg events: MarkMyCarDetailsEvent) {
        buttons.forEach { (event, button) -> if (event in events) button.visible() else button.gone() }
        visible()
    }

    /**
     * Shows the widget's pin, whose place on the map is where the car is saved, and the sheet to
     * save or cancel.
     */
    fun setMarkingView() {
        titleView.setText(R.string.ptr_mark_my_car_hint)
        show(MarkMyCarDetailsEvent.Save, MarkMyCarDetailsEvent.Cancel)
        mapWidget?.mapWidgetBinding?.markMyCarPin?.visible()
    }

    /**
     * Shows the saved car on the map, without the pin, and the sheet with its actions.
     */
    fun setSelectedView() {
        updateView()
        show(MarkMyCarDetailsEvent.Navigate, MarkMyCarDetailsEvent.Edit, MarkMyCarDetailsEvent.Clear, MarkMyCarDetailsEvent.Close)
        mapWidget?.mapWidgetBinding?.markMyCarPin?.gone()
        showLayer()
    }

    /**
     * Hides the sheet; the widget's mark-my-car button shows again when mark my car is enabled.
     */
    fun hide() {
        gone()
        mapWidget?.takeIf { it.widgetConfig?.isMarkMyCarEnabled == true }?.mapWidgetBinding?.markMyCarButton?.visible()
    }

    fun showLayer() {
        mapWidget?.mapFragment?.setMarkCarLayersVisible(true)
    }

    fun hideLayer() {
        mapWidget?.mapFragment?.setMarkCarLayersVisible(false)
    }

    /**
     * Shows the route from the user to the saved car, and the sheet to tell the arrival or cancel.
     */
    fun startNavigation() {
        titleView.setText(R.string.ptr_navigating_to_car)
        show(MarkMyCarDetailsEvent.Arrived, MarkMyCarDetailsEvent.Cancel)
        mapWidget?.showPathToMyCar()
    }

    /**
     * Saves the place of the map under the widget's pin as the car's location.
     */
    fun saveLocation() {
        mapWidget?.saveMyCarAtPin()
    }
}
