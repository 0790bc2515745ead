/*
 * Shows a module's favorite categories in a searchable, filterable list and opens a category's
 * content when one is tapped. initializeChildView binds the view and makes this fragment the
 * search bar's listener. onModuleLoaded then parses the module's "contents" JSON into favorites
 * and gives its categories to the adapter. Search and filter callbacks each start again from the
 * full category list, so the adapter's contents are replaced rather than narrowed further. The
 * scroll methods let MainActivity check and reset this list's scroll position.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_favorite

import android.view.View
import androidx.databinding.DataBindingUtil
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.FavoritesAdapter
import imagina.imaginaconnect.databinding.FragmentFavoritesBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.favorite.Favorites
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.utils.adapter.OnSingleItemSelectedListener
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

/**
 * Favorites fragment
 */
class FavoritesFragment : ChildModuleFragment(R.layout.fragment_favorites),
    SearchBarView.OnSearchChangedListener,
    SearchBarView.OnFilterSelectedListener,
    MainActivity.FragmentScrollListener {

    /**
     * Adapter
     */
    private val adapter: FavoritesAdapter by lazy {
        // Taps are reported to onCategorySelected. Customization is read on first access, which
        // happens in onModuleLoaded once the module is available.
        FavoritesAdapter(this::onCategorySelected).apply {
            customization = module.customization
        }
    }

    /**
     * View binding
     */
    private lateinit var binding: FragmentFavoritesBinding

    /**
     * Favorites
     */
    private lateinit var favorites: Favorites

    /**
     * Search engine
     */
    private val searchEngine: SearchEngine by lazy {
        SearchEngine()
    }

    /**
     * On category selected listener
     */
    private val singleClickListener: OnSingleItemSelectedListener<Favorites.Category> by lazy {
        OnSingleItemSelectedListener.create { item, _, _ ->
            pushFragment(ModuleContentFragment.create(item.id.toLong(), locationId = module.locationId.toLong()))
        }
    }

    /**
     * canScrollVertically(-1) is false when the list cannot move further up, meaning it is at the
     * top. Returns false until the binding exists.
     */
    override fun scrollIsOnTop(): Boolean =
        ::binding.isInitialized && !binding.fragmentFavoritesRvFavorites.canScrollVertically(-1)

    /**
     * Does nothing if the view has not been bound yet.
     */
    override fun scrollToTop() {
        if (::binding.isInitialized) {
            binding.fragmentFavoritesRvFavorites.smoothScrollToPosition(0)
        }
    }

    /**
     * The list is submitted before the adapter is attached, and the loader is dismissed only after
     * both steps. Uses binding, so initializeChildView must already have run.
     */
    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)

        // Map favorites
        favorites = Favorites(module.`object`.getJSONObject("contents"))

        // Submit list
        adapter.submitList(favorites.categories)

        // Set adapter
        binding.fragmentFavoritesRvFavorites.adapter = adapter

        // Dismiss loader
        dismissLoader()
    }

    /**
     * Creates the binding that onModuleLoaded and the scroll methods depend on.
     */
    override fun initializeChildView(view: View) {

        // Instantiate binding
        binding = DataBindingUtil.bind(view)!!

        // Set search bar color
        module.customization?.let {
            // Without a colorPart value, the search bar keeps its layout background.
            if (it.colorPart != null) {
                binding.fragmentFavoritesSearchView.setBackgroundColor(Customization.parseColor(it.colorPart!!))
            }
        }

        // Set search listener
        binding.fragmentFavoritesSearchView.searchListener = this

        // Set filter listener
        binding.fragmentFavoritesSearchView.filterListener = this

    }

    /**
     * Always searches the complete favorites categories, not the currently shown results. The
     * output replaces the adapter's list.
     */
    override fun onSearchInputChanged(text: String) {

        // Get list
        val list: List<Favorites.Category> = favorites.categories

        // Submit list
        list.let { submitList(searchEngine.search(it, text, favorites.categories)) }

    }

    /**
     * Filters the complete category list, so choosing a filter discards any current search result.
     */
    override fun onFilterSelected(filter: Filter) {
        favorites.let {
            submitList(searchEngine.filter(it.categories, filter))
        }
    }

    /**
     * Submit list
     */
    private fun submitList(list: List<Favorites.Category>): Unit =
        adapter.submitList(list)

    /**
     * Pushes only when the host is a MainActivity, otherwise nothing happens. The module's
     * customization and its location id, converted to Long, are passed along with the category's
     * id, title and image.
     */
    internal fun onCategorySelected(category: Favorites.Category) {
        (activity as? MainActivity)?.pushFragment(
            ModuleContentFragment.create(
                category.id.toLong(),
                category.title,
                category.image,
                customization = module.customization,
                locationId = module.locationId.toLong()
            )
        )
    }

}
