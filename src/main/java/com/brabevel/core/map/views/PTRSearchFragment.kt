/*
 * Shows a search field whose hint names where the search runs: the building given to
 * setCategoryBuilding when there is one, else the site given to setSite. Both setters and
 * onViewCreated redraw the hint, so values set before the view exists still show once it is
 * created.
 */
package com.brabevel.core.map.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brabevel.core.R
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.models.PTRSearchLayoutState
import com.brabevel.core.util.PointrExecutor

/**
 * The search of the map widget, over the site shown or, when a building is shown, that building.
 * Its field names where it searches.
 */
class PTRSearchFragment : Fragment() {
    private val executor = PointrExecutor(PTRSearchFragment::class.java.name)
    private var site: Site? = null
    private var categoryBuilding: Building? = null
    private var layoutState = PTRSearchLayoutState.Base

    /**
     * The root of the ptr_search layout; showScope changes its hint only when this root is a
     * TextView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ptr_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showScope()
    }

    fun setSite(site: Site) {
        this.site = site
        showScope()
    }

    fun setCategoryBuilding(building: Building?) {
        // Passing null takes the hint back to the site's title.
        categoryBuilding = building
        showScope()
    }

    fun getLayoutState(): PTRSearchLayoutState = layoutState

    /**
     * Goes back to the search field alone.
     */
    fun clearSearchLayoutStack() {
        // Nothing else in this class changes the state, so it stays Base.
        layoutState = PTRSearchLayoutState.Base
    }

    fun show() {
        executor.runOnUiThread { view?.visible() }
    }

    private fun showScope() {
        // Runs on the UI thread through the executor, since the setters may be called from any
        // thread.
        executor.runOnUiThread {
            // With both titles null the hint is left as it was; a building title wins over the
            // site title.
            val scope = categoryBuilding?.title ?: site?.title ?: return@runOnUiThread
            (view as? TextView)?.hint = getString(R.string.ptr_search_in, scope)
        }
    }
}
