/*
 * Shows a module's animations in a recycler list; tapping one opens either a results web page or
 * that item's module content screen. The module comes from the constructor or from onRefresh, and
 * setupData parses its content JSON into interactivity. It then rebuilds the adapter, starts the
 * scheduler with the module's refresh interval and dismisses the loader. interactivity and
 * locationId are written in onSaveInstanceState and read back in restoreState, which rebuilds the
 * list without any module. The scroll methods serve the activity's scroll listener and do nothing
 * until the recycler view is initialized.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_interactivity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.InteractivityAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.Interactivity2
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView
import imagina.imaginaconnect.ressources.ui.NoResultView
import imagina.imaginaconnect.ressources.utils.AbsRefreshFragment
import imagina.imaginaconnect.ressources.utils.adapter.OnSingleItemSelectedListener
import org.json.JSONException

class InteractivityFragment : AbsRefreshFragment<Module>, MainActivity.FragmentScrollListener {
	
	/**
	 * Null when the no-argument constructor is used, so setupData does nothing until onRefresh
	 * supplies a module.
	 */
	private var module: Module? = null
	private var interactivity: Interactivity2? = null
	private var isRestoringState = false
	
	/* Views */
	private lateinit var recyclerView: EmptyRecyclerView
	private lateinit var noResultView: NoResultView
	/**
	 * Copied from the module in setupData, or restored from the bundle, because item clicks need
	 * it to open a content screen.
	 */
	private var locationId: Int = 0
	
	constructor(): super(R.layout.fragment_interactivity, null)
	constructor(module: Module, callback: Callback) : super(R.layout.fragment_interactivity, callback) {
		this.module = module
	}
	
	override fun initializeViews(view: View) {
		if (view != null) {
			/* InteractivityLayout */
			recyclerView = view.findViewById(R.id.lvInteractivity)
			
			/* NoResultView */
			noResultView = view.findViewById(R.id.fragment_interactivity_no_result) as NoResultView
			recyclerView?.setEmptyView(noResultView)
			
			recyclerView?.layoutManager = LinearLayoutManager(context)
		}
	}
	
	override fun initializeListeners() {}
	
	override fun setupData() {
		module?.let { module ->
			locationId = module.locationId
			
			noResultView.setMessage(module.noResultText)
			noResultView.setImage(module.noResultImage)
			
			// When both keys are null this returns before the scheduler is started or the loader
			// dismissed.
			if (module.`object`.isNull("result") && module.`object`.isNull("contents")) return
			
			try {
				val interactivityObject = module.getContentJSONObject()
				
				interactivity?.let { interactivity ->
					val oldAnimationList = ArrayList(interactivity.animations)
					this.interactivity = Interactivity2.create(interactivityObject)
					
					if (this.interactivity!!.animations.any { !oldAnimationList.contains(it) }) {
						recyclerView?.scrollToPosition(0)
					}
					
				} ?: run {
					this.interactivity = Interactivity2.create(interactivityObject)
				}
				
				setAdapter()
				// The refresh interval is converted to Long, and the same two calls also run on
				// the JSON failure path below.
				startScheduler(module.getTimeReactualize().toLong())
				dismissLoader()
			} catch (exception: JSONException) {
				// Unparsable content: keep the current state
				startScheduler(module.getTimeReactualize().toLong())
				dismissLoader()
			}
		}
	}
	
	private fun setAdapter() {
		interactivity?.let {
			// The adapter gets its own mutable copy of the animations, and the lambda's
			// interactivity parameter is the tapped item, not the field.
			val adapter = InteractivityAdapter(it.animations.toMutableList(), OnSingleItemSelectedListener.create { interactivity, _, _ ->
				val activity = activity as? MainActivity
				
				// Results go to a full-height web view titled with the results string; otherwise
				// the item id is narrowed to Int and paired with the stored locationId.
				if (interactivity.displayResults) {
					val fragment = WebViewFragment()
					val bundle = Bundle()
					bundle.putString("url", interactivity.resultsLink)
					bundle.putBoolean("should_match_parent", true)
					bundle.putString("title", getString(R.string.results))
					fragment.arguments = bundle
					activity?.pushFragment(Tools.getCurrentContainer(activity), fragment)
				}
				else {
					activity?.pushFragment(Tools.getCurrentContainer(activity), ModuleContentFragment(interactivity.id.toInt(), locationId))
				}
			})
			
			recyclerView?.let {
				if (it.adapter != null) {
					// With false, the new adapter reuses the views already on screen, which suits
					// a refresh whose rows share view types.
					it.swapAdapter(adapter, false)
				}
				else {
					it.adapter = adapter
				}
			}
		}
	}
	
	override fun restoreState(savedInstanceState: Bundle?) {
		isRestoringState = true
		// A null bundle leaves interactivity null and locationId 0, and setAdapter then does
		// nothing.
		interactivity = savedInstanceState?.getParcelable(INTERACTIVITY_KEY)
		locationId = savedInstanceState?.getInt(LOCATION_ID) ?: 0
		setAdapter()
	}
	
	override fun onRefresh(data: Module) {
		module = data
		// The module is always stored, but it is parsed only once the views exist.
		if (viewHasBeenInitialized) {
			setupData()
		}
	}
	
	override fun scrollIsOnTop(): Boolean {
		if (!::recyclerView.isInitialized) {
			return false
		}
		
		// An empty list counts as at the top; otherwise the list is at the top when it cannot
		// scroll further up.
		if (recyclerView.childCount == 0) {
			return true
		}
		
		return if (recyclerView.getChildAt(0) == null) {
			false
		} else !recyclerView.canScrollVertically(-1)
	}
	
	override fun scrollToTop() {
		if (::recyclerView.isInitialized) {
			recyclerView.smoothScrollToPosition(0)
		}
	}
	
	override fun onSaveInstanceState(outState: Bundle) {
		outState.putParcelable(INTERACTIVITY_KEY, interactivity)
		outState.putInt(LOCATION_ID, locationId)
		super.onSaveInstanceState(outState)
	}

	companion object {
		private const val INTERACTIVITY_KEY = "interactivity"
		private const val LOCATION_ID = "location_id"
	}
}
