/*
 * Shows a module's favorite categories in a searchable, filterable list and opens a category's
 * content when it is tapped. The full category list in favorites stays untouched, while dataSet
 * holds what the last search kept. A search starts from dataSet and stores its result there, while
 * a filter always starts from the full list and leaves dataSet alone.
 */
package imagina.imaginaconnect.ui.module.favorite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.databinding.FragmentFavoritesBinding
import imagina.imaginaconnect.models.entities.module.favorite.Favorites
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

class FavoritesFragment : ChildModuleFragment(R.layout.fragment_favorites), SearchBarView.OnSearchChangedListener, SearchBarView.OnFilterSelectedListener {

    private val adapter by lazy { FavoritesAdapter(this::onCategorySelected) }
    private val searchEngine by lazy { SearchEngine() }
    private val dataSet = mutableListOf<Favorites.Category>()
    private lateinit var binding: FragmentFavoritesBinding
    private lateinit var favorites: Favorites

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is assigned here because initializeChildView and the scroll methods read it,
        // and lateinit throws if it is unset.
        binding = FragmentFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initializeChildView(view: View) {
        binding.fragmentFavoritesRvFavorites.adapter = adapter
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        favorites = Favorites(module.getContentJSONObject())
        dataSet.addAll(favorites.categories)
        adapter.submitList(favorites.categories)

        dismissLoader()
    }

    fun onCategorySelected(category: Favorites.Category) {
        val activity : MainActivity? = getActivity() as? MainActivity
        // Nothing happens unless the host is a MainActivity. The id and locationId are widened to
        // Long for ModuleContentFragment.create, which also receives the module's customization.
        activity?.pushFragment(ModuleContentFragment.create(category.id.toLong(), category.title, category.image, module.customization, module.locationId.toLong()))
    }

    override fun onSearchInputChanged(text: String) {
        // The search runs over the current dataSet, with the full list passed as well. The result
        // then replaces dataSet, so the next search starts from it.
        val list = searchEngine.search(dataSet, text, favorites.categories)

        dataSet.clear()
        dataSet.addAll(list)
        adapter.submitList(list)
    }

    override fun onFilterSelected(filter: Filter) {
        // dataSet is not updated here, so a later search resumes from the last search result
        // rather than from this filtered list.
        adapter.submitList(searchEngine.filter(favorites.categories, filter))
    }

    override fun scrollIsOnTop(): Boolean {
        return binding.fragmentFavoritesRvFavorites.isScrollOnTop()
    }

    override fun scrollToTop() {
        binding.fragmentFavoritesRvFavorites.scrollToTop()
    }

}
