/*
 * Turns events from the mark-my-car bottom sheet into changes on the sheet and on the map widget
 * fragment. These include marking, editing, saving, selecting, navigating to, clearing and closing
 * a stored car location. Each event is routed to one handler. Most handlers post their work to the
 * UI thread through this class's executor. The stored location lives in
 * Pointr.pointr?.myCarFeature, which the handlers read to pick a branch and which handleClear sets
 * to null. Every fragment access goes through a weak reference and null-safe calls, so fragment
 * steps are skipped when it is gone, while sheet calls outside those blocks still run.
 */
package com.brabevel.core.map.handlers

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.brabevel.MarkMyCarEventType
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.gone
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.WeakReference

class MarkMyCarDetailsEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) :
    MarkMyCarDetailsEventsListener {
    /**
     * A weak reference keeps the handler from holding the fragment alive. Each use calls get()
     * again, so one handler can see the fragment in one step and miss it in the next.
     */
    private val mapWidgetFragmentRef = WeakReference(mapWidgetFragment)
    /**
     * The executor is tagged with the fragment class's name string. It serves every handler except
     * handleCancel, which posts through the fragment's own executor.
     */
    internal val executor =
        PointrExecutor(PTRMapWidgetFragment::class.java.toString())

    override fun onMarkMyCarDetailsEvent(
        markMyCarSheet: MarkMyCarBottomSheet,
        markMyCarDetailsEvent: MarkMyCarDetailsEvent
    ) {
        // Only Mark and Arrived are handled inline. Mark runs on the caller's thread rather than
        // being posted.
        when (markMyCarDetailsEvent) {
            MarkMyCarDetailsEvent.Mark -> {
                // A missing fragment or config counts as disabled through `?: false`, so Mark logs
                // an error and stops before touching the button or sheet.
                if (!(mapWidgetFragmentRef.get()?.widgetConfig?.isMarkMyCarEnabled ?: false)) {
                    Plog.e("Mark my car is not enabled")
                    return
                }
                mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarButton?.gone()
                markMyCarSheet.setMarkingView()
            }
            MarkMyCarDetailsEvent.Select -> {
                handleSelect(markMyCarSheet)
            }
            MarkMyCarDetailsEvent.Navigate -> {
                handleNavigate(markMyCarSheet)
            }
            MarkMyCarDetailsEvent.Save -> {
                handleSave(markMyCarSheet)
            }
            MarkMyCarDetailsEvent.Edit -> {
                handleEdit(markMyCarSheet)
            }
            MarkMyCarDetailsEvent.Clear -> {
                handleClear(markMyCarSheet)
            }
            MarkMyCarDetailsEvent.Arrived -> {
                // Arrived only asks the fragment for the confirm-delete dialog. Any clearing
                // happens later, outside this method.
                mapWidgetFragmentRef.get()?.showMarkCarConfirmDeleteDialog()
            }
            MarkMyCarDetailsEvent.Close -> {
                handleClose(markMyCarSheet)
            }
            MarkMyCarDetailsEvent.Cancel -> {
                handleCancel(markMyCarSheet)
            }
        }
    }

    /**
     * Cancel returns to the selected view only when a car is stored and the pin is visible;
     * otherwise it does a full close. If the fragment is gone, the visibility check compares null
     * with VISIBLE, so the close path is taken.
     */
    private fun handleCancel(markMyCarSheet: MarkMyCarBottomSheet) {
        val selectedCar = Pointr.pointr?.myCarFeature
        if (selectedCar == null || mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarPin?.visibility != View.VISIBLE) {
            handleClose(markMyCarSheet)
        } else {
            // With no fragment there is no executor, and nothing runs.
            mapWidgetFragmentRef.get()?.executor?.runOnUiThread {
                markMyCarSheet.setSelectedView()
            }
        }
    }

    /**
     * Close hides the sheet, cancels navigation and hides the pin. It then restores the search
     * panel or the bottom margin, but only once the fragment has shown its components.
     */
    private fun handleClose(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            markMyCarSheet.hide()

            mapWidgetFragmentRef.get()?.let { pTRMapWidgetFragment ->
                // Cancel any in-progress navigation.
                pTRMapWidgetFragment.cancelNavigation()

                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarPin?.gone()
                if (!pTRMapWidgetFragment.didShowComponents) {
                    Plog.w("Did not show components yet, no need to arrange.")
                } else {
                    // Search counts as enabled when no config is present.
                    val isSearchEnabled =
                        pTRMapWidgetFragment.widgetConfig?.isSearchEnabled ?: true
                    if (isSearchEnabled) {
                        pTRMapWidgetFragment.searchFragment?.clearSearchLayoutStack()
                        pTRMapWidgetFragment.searchFragment?.show()
                    } else {
                        // Without search, the component container's bottom margin is reset to 0.
                        pTRMapWidgetFragment.setComponentContainerBottomMargin(0)
                    }
                }
            }

            // These two calls sit outside the fragment block, so they run even when the fragment
            // is gone.
            markMyCarSheet.updateView()
            markMyCarSheet.showLayer()
        }
    }

    /**
     * The bottom margin is read from the sheet's measuredHeight inside the posted block, so it
     * uses the height at run time. This offsets the pin by the sheet's height before the marking
     * view is shown.
     */
    private fun handleEdit(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarPin?.setMargins(
                0, 0, 0, markMyCarSheet.measuredHeight
            )

            mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarPin?.visible()

            markMyCarSheet.hideLayer()

            markMyCarSheet.setMarkingView()
        }
    }

    /**
     * Starts navigation on the sheet, then hides both the button and the pin.
     */
    private fun handleNavigate(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            markMyCarSheet.startNavigation()
            mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarButton?.gone()
            mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarPin?.gone()
        }
    }

    private fun handleSave(markMyCarSheet: MarkMyCarBottomSheet) {
        // The car is read before saveLocation is posted, so the branch below reflects whether a
        // car was stored before this save.
        val selectedCar = Pointr.pointr?.myCarFeature
        executor.runOnUiThread {
            markMyCarSheet.saveLocation()

            mapWidgetFragmentRef.get()?.let { pTRMapWidgetFragment ->
                Pointr.pointr?.analyticsManager?.addMarkMyCarEvent(MarkMyCarEventType.Marked)
                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarPin?.gone()

                // The button gets a theme-coloured background with a base-colour icon, the reverse
                // of the tints handleClear applies.
                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarButton?.backgroundTintList =
                    ColorStateList.valueOf(PTRTheme.defaultThemeColor.v800)
                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarButton?.imageTintList =
                    ColorStateList.valueOf(PTRTheme.defaultBackgroundColor.baseColor)

                // On a first save with no car stored, selectedCar is null, so the sheet is hidden
                // and search or margin is restored. On a save after Edit with a car already
                // stored, the sheet switches to the selected view.
                if (selectedCar != null) {
                    markMyCarSheet.setSelectedView()
                } else {
                    markMyCarSheet.hide()
                    val isSearchEnabled =
                        pTRMapWidgetFragment.widgetConfig?.isSearchEnabled ?: true
                    if (isSearchEnabled) {
                        pTRMapWidgetFragment.searchFragment?.clearSearchLayoutStack()
                        pTRMapWidgetFragment.searchFragment?.show()
                    } else {
                        pTRMapWidgetFragment.setComponentContainerBottomMargin(0)
                    }
                }
                // Unlike in handleClose, these calls sit inside the fragment block and are skipped
                // when the fragment is gone.
                markMyCarSheet.updateView()
                markMyCarSheet.showLayer()
            }
        }
    }

    private fun handleSelect(markMyCarSheet: MarkMyCarBottomSheet) {
        // The config is checked on the caller's thread, while the stored car is checked later,
        // when the posted block runs.
        val isMarkMyCarEnabled = mapWidgetFragmentRef.get()?.widgetConfig?.isMarkMyCarEnabled ?: false
        if (!isMarkMyCarEnabled) {
            Plog.e("Mark my car is not enabled")
        } else {
            executor.runOnUiThread {
                if (Pointr.pointr?.myCarFeature != null) {
                    // Records Retrieved, hides the pin and button, then shows the sheet in its
                    // selected state.
                    Pointr.pointr?.analyticsManager?.addMarkMyCarEvent(MarkMyCarEventType.Retrieved)
                    mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarPin?.gone()
                    mapWidgetFragmentRef.get()?.mapWidgetBinding?.markMyCarButton?.gone()
                    markMyCarSheet.setSelectedView(); markMyCarSheet.showLayer()
                } else {
                    mapWidgetFragmentRef.get()?.showNoCarMarkedDialog()
                }
            }
        }
    }

    /**
     * Clear removes the car from the map before nulling myCarFeature, because removal needs the
     * feature itself.
     */
    private fun handleClear(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            Pointr.pointr?.myCarFeature?.let {
                mapWidgetFragmentRef.get()?.mapFragment?.removeMarkCarFeature(arrayListOf(it))
            }
            Pointr.pointr?.myCarFeature = null

            markMyCarSheet.hide()

            mapWidgetFragmentRef.get()?.let { pTRMapWidgetFragment ->
                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarPin?.gone()
                val isSearchEnabled = pTRMapWidgetFragment.widgetConfig?.isSearchEnabled ?: true
                if (isSearchEnabled) {
                    pTRMapWidgetFragment.searchFragment?.clearSearchLayoutStack()
                    pTRMapWidgetFragment.searchFragment?.show()
                } else {
                    pTRMapWidgetFragment.setComponentContainerBottomMargin(0)
                }
                // The tints are reset and then set to a background-colour fill with a theme-colour
                // icon, undoing the marked look from handleSave.
                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarButton?.backgroundTintList = null
                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarButton?.imageTintList = null

                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarButton?.backgroundTintList =
                    ColorStateList.valueOf(PTRTheme.defaultBackgroundColor.baseColor)

                pTRMapWidgetFragment.mapWidgetBinding?.markMyCarButton?.imageTintList =
                    ColorStateList.valueOf(PTRTheme.defaultThemeColor.v800)

                // requireContext throws if the fragment is not attached to a context. The warning
                // icon is tinted red and used as the toast's background drawable.
                val clearMyCarIcon =
                    ContextCompat.getDrawable(
                        pTRMapWidgetFragment.requireContext(),
                        R.drawable.alert_triangle
                    )

                clearMyCarIcon?.setTint(
                    ContextCompat.getColor(
                        pTRMapWidgetFragment.requireContext(),
                        R.color.danger_red
                    )
                )

                // The toast text falls back to an empty string when the context is null.
                val toastMessage = pTRMapWidgetFragment.context?.ptrString(R.string.my_car_location_cleared_str) ?: ""

                // The toast is queued, not shown at once. It uses the fragment's tracking toast
                // duration, a corner radius of 50 and a no-op dismiss callback.
                pTRMapWidgetFragment.queueToastMessageModel(
                    ToastMessageModel(
                        type = "TOAST_MESSAGE_TYPE_MARK_MY_CAR_CLEARED_MODE",
                        writtenMessage = toastMessage,
                        textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
                        backgroundDrawable = clearMyCarIcon,
                        durationMs = pTRMapWidgetFragment.trackingToastDurationInMs,
                        cornerRadius = 50,
                        functionToRunOnDismissSuccess = {}
                    )
                )
            }

            // This ends with hideLayer, whereas handleClose and handleSave end with showLayer.
            markMyCarSheet.updateView()
            markMyCarSheet.hideLayer()
        }
    }
}
