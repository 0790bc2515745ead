/*
 * Shows a folder module's child modules in a RecyclerView whose header holds a search bar, with
 * filtering, text and advanced search, favorite toggling and emailing of favorites. Two paths
 * exist. When the module's infinite scroll is enabled, filter and search changes clear the list
 * and ask InfiniteScrollManagerV2 for pages; it calls onLoadMoreContent, which forwards to the
 * parent fragment, and pages come back through onMoreContentLoaded and are appended to dataSet.
 * Otherwise SearchEngine filters folder.modules locally. A favorites filter with id -1 is added to
 * or removed from the adapter options' searchEntity as modules become followed or unfollowed.
 */
package imagina.imaginaconnect.ui.module.folder

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.folder.Folder
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.ClickFunctions
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.favorite.ERROR
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.hasFollowedItems
import imagina.imaginaconnect.ressources.favorite.searchFavorites
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.SearchEntity
import imagina.imaginaconnect.ressources.search.setupWithInfiniteScroll
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ui.common.adapter.SearchViewAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.location.ModuleAction
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.folder.adapter.FolderAdapter

class FolderFragment : ChildModuleFragment(R.layout.fragment_folder),
	SearchBarView.OnFilterSelectedListener,
	SearchBarView.OnSearchChangedListener,
	MainActivity.FragmentScrollListener,
	AdvancedSearchFragment.OnAdvancedSearchResultListener,
	SearchBarView.OnSubmitListener,
	InfiniteScrollManagerV2.OnLoadMoreContentListener {

	/**
	 * Lazy, so the dimension and colour lookups run on first access in initializeChildView rather
	 * than when the fragment is constructed.
	 */
	private val adapter: FolderAdapter by lazy {
		FolderAdapter(SearchViewAdapter.SearchViewOptions.create(
			searchChangedListener = this,
			filterSelectedListener = this,
			advancedSearchChangedListener = this,
			marginStart = getDimension(R.dimen.spacing_large).toInt(),
			marginEnd = getDimension(R.dimen.spacing_large).toInt(),
			marginBottom = getDimension(R.dimen.spacing_medium).toInt(),
			mainColor = getMainColor()
		), ::onExportFavoriteSelected, ::onModuleActionPerformed)
	}


	/**
	 * Set by performLoadMoreContent: true only when the last page request carried search text.
	 * onFilterSelected reads it to decide whether a cancelling search bar still reloads.
	 */
	internal var searchHasBeenSubmitted = false
	internal var searchEntity: SearchEntity? = null
	private val searchEngine: SearchEngine by lazy {
		SearchEngine()
	}

	/**
	 * Mirrors the list given to the adapter. updateAdapter replaces it, and onMoreContentLoaded
	 * appends to it page by page.
	 */
	private val dataSet: MutableList<Module> = mutableListOf()

	/**
	 * The last advanced-search criteria. advancedSearch uses them by default, so a plain text
	 * search keeps them applied.
	 */
	private var selectedFilters: List<FilterCriteria> = listOf()

	private val infiniteScrollManager: InfiniteScrollManagerV2 by lazy {
		val manager = InfiniteScrollManagerV2()
		manager.onLoadMoreContentListener = this
		manager
	}

	/**
	 * Set when the submit animation starts and reset to 0 after results arrive.
	 * onMoreContentLoaded uses it to keep the animation visible for at least 500 ms.
	 */
	private var startSubmitAnimationTime: Long = 0L
	/**
	 * Reapplied by onModuleLoaded, so a reload keeps the user's filter.
	 */
	private var lastFilterSelected: Filter? = null

	private lateinit var folder: Folder
	private lateinit var recyclerView: RecyclerView


	private lateinit var llContainer: LinearLayout

	override fun initializeChildView(view: View) {
		recyclerView = view.findViewById(R.id.fragment_folder_rv_modules)
		llContainer = view.findViewById(R.id.fragment_folder_ll_container)
		recyclerView.adapter = adapter
		// One header row. onFilterSelected switches this to 2 when the favorites filter is chosen
		// in local mode.
		adapter.submitHeaders(1)
		recyclerView.disableAnimation()
	}

	override fun onModuleLoaded(module: Module) {
		folder = Folder.create(module.getContentJSONObject())
		val infiniteScroll = module.infiniteScroll

		// Initialisation du Infinite Scroll lors du premier chargement
		infiniteScrollManager.setup(infiniteScroll)
		// Infinite scroll stays off while the first content renders. The UI block turns it back on
		// only if it is enabled and not all pages are loaded.
		infiniteScrollManager.disableInfiniteScroll()

		var modulesToRender = folder.modules

		// All view and adapter work happens here. If the fragment has no activity, nothing renders
		// and the loader is not dismissed.
		activity?.runOnUiThread {
			val search = folder.search

			// Only the filter whose id matches the remembered one is marked selected. For example,
			// with filters 3 and 5 and a last filter of 5, only 5 is selected and the modules are
			// narrowed locally by it.
			lastFilterSelected?.let { lastFilter ->
				search.filters.forEach { filter ->
					filter.isSelected = filter.id == lastFilter.id
				}
				modulesToRender = searchEngine.filter(modulesToRender, lastFilter)
			}

			adapter.updateOptions {
				it.copy(
					searchEntity = search,
					block = { searchBarView ->
						searchBarView.enableAutoFocus = search.filters.isNotEmpty()
						searchBarView.setupWithInfiniteScroll(module.infiniteScroll, this)
					}
				)
			}

			searchEntity = search


			// The favorites filter is added when the search entity asks for it, or when at least
			// one module is already followed.
			if (!folder.search.displayFavoritesFilter) {
				if (hasFollowedItems(folder.modules)) {
					addFavoriteFilter()
				}
			} else {
				addFavoriteFilter()
			}

			with(adapter) {
				// Sets the skeleton count to 0, clearing the placeholders that onLoadMoreContent
				// shows while a page loads.
				submitSkeletonLoader(0)
				// The adapter and the fragment share one manager instance.
				this.infiniteScrollManager = this@FolderFragment.infiniteScrollManager
				updateAdapter(modulesToRender)
				if (module.infiniteScroll.enable && !module.infiniteScroll.allLoaded) {
					this@FolderFragment.infiniteScrollManager.enableInfiniteScroll()
				}
			}

			dismissLoader()
		}
	}

	private fun onExportFavoriteSelected() {
		context?.let {
			// Reuses the delete-account layout; its password field is reconfigured below as an
			// email input.
			val dialogView = LayoutInflater.from(it).inflate(R.layout.dialog_delete_account, null, false)
			val currentPasswordEt: EditText =
				dialogView.findViewById(R.id.dialog_delete_account_current_password)
			currentPasswordEt.setHint(R.string.email)

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				currentPasswordEt.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS)
			}

			currentPasswordEt.inputType =
				InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
			val alertDialog =
				AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
					.setTitle(R.string.share_favorites_by_mail)
					.setView(dialogView)
					.setPositiveButton(R.string.submit) { dialogInterface: DialogInterface?, i: Int ->
						SynchronizationWebServices.sendFolderFavoriteByMail(
							it,
							module.id,
							currentPasswordEt.text.toString(),
							createCallback {}
						)
					}
					.setNegativeButton(R.string.cancel, null)
					.show()
			// Must follow show(), since AlertDialog creates its buttons only then. Submit stays
			// disabled until the text matches EMAIL_ADDRESS.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
			currentPasswordEt.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(
					charSequence: CharSequence,
					i: Int,
					i1: Int,
					i2: Int
				) {
				}

				override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled =
						android.util.Patterns.EMAIL_ADDRESS.matcher(charSequence ?: "").matches()
				}

				override fun afterTextChanged(editable: Editable?) {}
			})
		}
	}

	private fun onModuleActionPerformed(moduleAction: ModuleAction) {
		when (moduleAction) {
			is ModuleAction.OnModuleSelected -> onModuleSelected(moduleAction.module)
			is ModuleAction.OnFavoriteSelected -> onFavoriteSelected(moduleAction.module, moduleAction.position)
		}
	}

	private fun onModuleSelected(module: Module) {
		// The selected child inherits the folder's location id before navigation.
		module.locationId = this.module.locationId
		view?.let { Tools.closeKeyboard(it) }
		ClickFunctions.clickContent(module, activity as Activity?, this, module.locationId)
	}

	private fun onFavoriteSelected(
		module: Module, position: Int
	) {
		// Optimistic toggle. When the favorites filter is not forced by the search entity, it
		// follows the new state.
		module.getFavorite().apply {
			isFavorite = !isFavorite
			refreshAdapter(position)
			searchEntity?.let { searchEntity ->
				if (!searchEntity.displayFavoritesFilter) {
					manageFavoriteFilter(isFavorite)
				}
			}
		}

		// The toggle above is applied before the request. When the callback reports ERROR, it is
		// flipped back, and the filter is updated again so the UI matches the restored state.
		context?.let { c ->
			sendFavorite(c, FavoriteType.MODULE, module, module.getFavorite().isFavorite) {
				if (it == ERROR) {
					module.getFavorite().apply {
						isFavorite = !isFavorite
						refreshAdapter(position)
						searchEntity?.let { searchEntity ->
							if (!searchEntity.displayFavoritesFilter) {
								manageFavoriteFilter(isFavorite)
							}
						}
					}
				}
			}
		}
	}

	override fun onFilterSelected(filter: Filter) {

		lastFilterSelected = filter

		// In infinite-scroll mode, filtering is server-side and is started from the search bar
		// block. The condition equals "not cancelling, or a search was submitted".
		if (module.infiniteScroll.enable) {
			adapter.updateOptions {
				it.copy(block = { searchBarView ->
					if (!searchBarView.isCancelling || (searchBarView.isCancelling && searchHasBeenSubmitted)) {
						performLoadMoreContent(filter = filter)
					}
					searchBarView.setupWithInfiniteScroll(module.infiniteScroll, this)
				})
			}

		} else {
			val newDataSet = when {
				// Id -1 is the favorites filter: two header rows, and only followed modules are
				// shown.
				filter.id == -1L -> {
					adapter.submitHeaders(2)
					searchFavorites(folder.modules)
				}

				else -> {
					adapter.submitHeaders(1)
					searchEngine.filter(folder.modules, filter)
				}
			}
			updateAdapter(newDataSet)
		}

	}

	override fun onSearchInputChanged(text: String) {
		Log.w("Dev9", "onSearchInputChanged")
		advancedSearch(text)
	}

	override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
		this.selectedFilters = selectedFilters
		advancedSearch(input, selectedFilters)
	}

	/**
	 * Defaults to the stored criteria, so a text change alone keeps earlier advanced filters.
	 */
	private fun advancedSearch(
		input: String, selectedFilters: List<FilterCriteria> = this.selectedFilters
	) {
		if (module.infiniteScroll.enable) {
			Log.w("Dev9", "advancedSearch Infinite Scroll" + input)
			performLoadMoreContent(search = input, advancedSearchIds = selectedFilters)

		} else {
			Log.w("Dev9", "advancedSearch Normal")
			val newDataSet = searchEngine.advancedSearch(selectedFilters, folder.modules, input)
			updateAdapter(newDataSet)
		}

	}

	internal fun refreshAdapter(position: Int) {
		adapter.notifyItemChanged(position)
	}

	override fun scrollIsOnTop(): Boolean {
		return recyclerView.isScrollOnTop()
	}

	override fun scrollToTop() {
		recyclerView.scrollToTop()
	}

	/**
	 * The same modules go to both dataSet and the adapter, keeping them in step.
	 */
	private fun updateAdapter(modules: List<Module>) {
		dataSet.clear()
		dataSet.addAll(modules)
		adapter.submitList(modules)
	}

	private fun performLoadMoreContent(
		filter: Filter? = null, search: String? = null, advancedSearchIds: List<FilterCriteria>? = null
	) {


		Log.w("Dev9", "LoadMoreContent")
		// Clearing the adapter is posted to the RecyclerView's queue. dataSet is cleared at once,
		// so the next page is appended to an empty list.
		recyclerView.post {
			adapter.clearDataSet()
		}
		dataSet.clear()
		// A filter-only load resets this to false.
		searchHasBeenSubmitted = search != null
		infiniteScrollManager.loadMoreContent(filter, search, advancedSearchIds)
	}

	override fun onLoadMoreContent(
		page: Int, filterId: String?, search: String?, advancedSearchIds: String?
	) {

		Log.w("Dev9", "OnLoadMoreContent")
		(parentFragment as? InfiniteScrollManagerV2.OnLoadMoreContentListener)?.let {
			recyclerView.post {
				adapter.submitSkeletonLoader(3)
			}
			it.onLoadMoreContent(page, filterId, search, advancedSearchIds)
		}
	}

	override fun onMoreContentLoaded(content: Module, page: Int) {

		Log.w("Dev9", "onMoreContentLoaded")

		super.onMoreContentLoaded(content, page)
		val folder = Folder.create(content.getContentJSONObject())
		searchEntity = folder.search

		adapter.submitSkeletonLoader(0)
		// Receives the page's allLoaded flag, so the manager can stop requesting once the server
		// reports the end.
		infiniteScrollManager.hasMoreContentToLoad(content.infiniteScroll.allLoaded)

		dataSet.addAll(folder.modules)
		// The whole accumulated list is submitted, not just this page.
		adapter.submitList(dataSet)

		val displayFavoritesFilter = folder.search.displayFavoritesFilter
		// The favorites filter is kept when the page's search entity forces it or when any loaded
		// module is followed.
		manageFavoriteFilter(displayFavoritesFilter || hasFollowedItems(dataSet))

		// Example: animation started at 1000 ms and results arrive at 1200 ms, so diffTime is 200
		// and the stop is delayed 300 ms. With no submit, the start is 0, diffTime is large, and
		// the animation stops at once.
		val diffTime = System.currentTimeMillis() - startSubmitAnimationTime

		adapter.updateOptions {
			it.copy(block = { searchBarView ->

				// Keep the submit animation running for at least 500 ms
				if (diffTime < 500L) {
					searchBarView.postDelayed({
						searchBarView.stopSubmitAnimation()
					}, 500L - diffTime)
				} else {
					searchBarView.stopSubmitAnimation()
				}
				searchBarView.setupWithInfiniteScroll(module.infiniteScroll, this)
			})
		}

		startSubmitAnimationTime = 0L
		dismissLoader()
	}

	override fun onSubmit(inputText: String) {
		Log.w("Dev9", "onSubmit")
		callLoader()
		adapter.updateOptions {
			// Every submit step runs in the options block, which receives the search bar view; the
			// timestamp is recorded there.
			it.copy(block = { searchBarView ->
				searchBarView.releaseInputFocus()
				searchBarView.startSubmitAnimation()
				startSubmitAnimationTime = System.currentTimeMillis()
				advancedSearch(inputText)
				searchBarView.setupWithInfiniteScroll(module.infiniteScroll, this)
			})
		}
	}

	/**
	 * Removes the favorites filter only if it is present and no module in folder.modules is
	 * followed. Adds it only if it is absent, so it never appears twice.
	 */
	private fun manageFavoriteFilter(isFavorite: Boolean) {

		val searchEntity = adapter.options.searchEntity

		if (!isFavorite) {
			if (searchEntity.filters.hasFavoriteFilter()) {
				if (!hasFollowedItems(folder.modules)) {
					removeFavoriteFilter()
				}
			}
		} else {
			if (!searchEntity.filters.hasFavoriteFilter()) {
				addFavoriteFilter()
			}
		}
	}

	private fun List<Filter>.hasFavoriteFilter(): Boolean {
		return any { it.id == -1L }
	}

	private fun addFavoriteFilter() {

		val searchEntity = adapter.options.searchEntity

		val newFilters = searchEntity.filters.toMutableList()

		// If filter list is empty, add favorites item
		if (newFilters.isEmpty()) {
			newFilters.add(Filter.createMyFavoritesFilter(resources))
		} else {
			// Inserts at myFavoritesIndex when that is a valid position, else appends. With
			// filters [A, B], index 1 gives [A, Fav, B], while index 2 is not below size 2 and
			// gives [A, B, Fav].
			if (searchEntity.myFavoritesIndex < newFilters.size) { // length to index
				newFilters.add(
					searchEntity.myFavoritesIndex, Filter.createMyFavoritesFilter(resources)
				)
			} else {
				newFilters.add(Filter.createMyFavoritesFilter(resources))
			}
		}

		adapter.updateOptions {
			it.copy(searchEntity = searchEntity.copy(filters = newFilters))
		}
	}

	private fun removeFavoriteFilter() {

		val searchEntity = adapter.options.searchEntity

		// Works on a copy of the list and drops every entry with id -1, then stores the copy
		// through updateOptions.
		adapter.updateOptions { adapterOptions ->
			adapterOptions.copy(searchEntity = searchEntity.copy(filters = searchEntity.filters.toMutableList()
				.also { list ->
				list.removeAll { it.id == -1L }
			}))
		}
	}
}
