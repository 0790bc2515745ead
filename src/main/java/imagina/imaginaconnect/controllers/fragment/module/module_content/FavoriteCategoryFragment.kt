/*
 * Shows a searchable list of favorites built from the "contents" JSON of the loaded module
 * content. initializeChildView binds the layout and registers this fragment as the search bar's
 * text, filter and advanced-search listener. onModuleContentLoaded parses the favorites and sets
 * up filters and advanced search, then either opens the only favorite directly or fills the
 * adapter. Each search callback recomputes from the full favorites and replaces dataSet through
 * submitList. binding must be set by initializeChildView before content loads, because
 * onModuleContentLoaded uses it without a check.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.FavoriteCategoryAdapter
import imagina.imaginaconnect.databinding.FragmentFavoriteCategoryBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.content_type.module_content.FavoriteCategoryContent
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.ressources.ClickFunctions
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.utils.adapter.OnSingleItemSelectedListener
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

import org.json.JSONObject

class FavoriteCategoryFragment :
    ChildModuleContentFragment(R.layout.fragment_favorite_category),
    SearchBarView.OnSearchChangedListener,
    SearchBarView.OnFilterSelectedListener,
    AdvancedSearchFragment.OnAdvancedSearchResultListener,
    MainActivity.FragmentScrollListener {

    private lateinit var binding: FragmentFavoriteCategoryBinding
    private lateinit var favoriteCategoryContent: FavoriteCategoryContent
    /**
     * The single list the adapter is built with; submitList clears and refills it in place, so the
     * adapter keeps the same instance.
     */
    private val dataSet = mutableListOf<FavoriteCategoryContent.Favorite>()

    /**
     * Created on first use, which only happens after content has loaded (at the submitList calls),
     * so moduleContent.customization is read then.
     */
    private val adapter by lazy {
        FavoriteCategoryAdapter(dataSet, singleClickListener, this::onCategorySelected).apply {
            customization = moduleContent.customization
        }
    }

    private val searchEngine by lazy { SearchEngine() }

    /**
     * A row tap opens the favorite's content by its type and id within the module's location,
     * unlike onCategorySelected, which pushes a fragment.
     */
    private val singleClickListener: OnSingleItemSelectedListener<FavoriteCategoryContent.Favorite> by lazy {
        OnSingleItemSelectedListener.create { favorite, _, _ ->
            ClickFunctions.loadContent(activity, favorite.type, favorite.id, moduleContent.locationId)
        }
    }

    /**
     * Criteria from the last advanced search, kept so that later text searches still apply them;
     * empty until one is run.
     */
    private var selectedFilters: List<FilterCriteria> = emptyList()

    override fun initializeChildView(view: View) {
        // bind returns a nullable binding, so the !! throws if the view has no data binding.
        binding = DataBindingUtil.bind<ViewDataBinding>(view)!! as FragmentFavoriteCategoryBinding

        binding.customization = moduleContent.customization
        moduleContent.customization?.colorPart?.let {
            binding.fragmentFavoriteCategorySearchView.setBackgroundColor(Customization.parseColor(it))
        }

        binding.fragmentFavoriteCategorySearchView.searchListener = this
        binding.fragmentFavoriteCategorySearchView.filterListener = this
        binding.fragmentFavoriteCategorySearchView.onAdvancedSearchListener = this
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        // getJSONObject throws a JSONException if "contents" is missing or is not an object.
        val favoriteCategoryJson: JSONObject = moduleContent.`object`.getJSONObject("contents")

        this.favoriteCategoryContent = FavoriteCategoryContent(favoriteCategoryJson)

        binding.fragmentFavoriteCategorySearchView.addFilters(favoriteCategoryContent.searchEntity.filters)
        binding.fragmentFavoriteCategorySearchView.enableAdvancedSearch = favoriteCategoryContent.searchEntity.hasAdvancedCriteria()

        dataSet.clear()
        dataSet.addAll(favoriteCategoryContent.favorites)

        // A single favorite is opened directly instead of showing the list
        if(favoriteCategoryContent.favorites.size == 1) {
            // Pops the top back-stack entry before handing the only favorite to
            // onCategorySelected; the adapter is never attached to the RecyclerView in this case.
            requireActivity().supportFragmentManager.popBackStack()
            onCategorySelected(favoriteCategoryContent.favorites.first())
        }
        else {
            adapter.submitList(dataSet)
            binding.fragmentFavoriteCategoryRvFavorites.adapter = adapter
        }

        // Runs in both branches, so the loader is hidden whether the list is shown or skipped.
        dismissLoader()
    }

    /**
     * If an advanced search earlier selected two criteria, typing text filters the full favorites
     * by both criteria and the text together.
     */
    override fun onSearchInputChanged(text: String) =
        submitList(searchEngine.advancedSearch(selectedFilters, favoriteCategoryContent.favorites, text))

    /**
     * Filters the full favorites by this one filter alone, ignoring both the search text and
     * selectedFilters.
     */
    override fun onFilterSelected(filter: Filter) =
        submitList(searchEngine.filter(favoriteCategoryContent.favorites, filter))

    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        this.selectedFilters = selectedFilters
        // Like text search, this starts from the full favorites, not the list currently shown.
        submitList(searchEngine.advancedSearch(selectedFilters, favoriteCategoryContent.favorites, input))
    }

    fun onCategorySelected(category: FavoriteCategoryContent.Favorite) {
        // Only the exact type "module" opens a ModuleFragment; any other type opens a
        // ModuleContentFragment with the same id, title, image and customization.
        if (category.type == "module") {
            (activity as? MainActivity)?.pushFragment(ModuleFragment.newInstance(
                category.id.toLong(), category.title, category.image, moduleContent.locationId.toLong(), moduleContent.customization
            ))
        } else {
            (activity as? MainActivity)?.pushFragment(
                ModuleContentFragment.create(
                    category.id.toLong(),
                    category.title,
                    category.image,
                    moduleContent.customization,
                    moduleContent.locationId.toLong()
                )
            )
        }
    }

    /**
     * The list is changed in place, then submitted to the adapter, which replaces its rows with it.
     */
    private fun submitList(list: List<FavoriteCategoryContent.Favorite>) {
        dataSet.clear()
        dataSet.addAll(list)
        adapter.submitList(dataSet)
    }

    /**
     * Returns false before the view is bound; afterwards true when the list can no longer scroll
     * upward (direction -1).
     */
    override fun scrollIsOnTop(): Boolean =
        if (!::binding.isInitialized) false else !binding.fragmentFavoriteCategoryRvFavorites.canScrollVertically(-1)

    override fun scrollToTop() {
        // Does nothing before the view is bound, so a scroll request that arrives early has no
        // effect.
        if (::binding.isInitialized){
            binding.fragmentFavoriteCategoryRvFavorites.smoothScrollToPosition(0)
        }
    }
}
