package imagina.imaginaconnect.ui.location

import androidx.recyclerview.widget.ConcatAdapter

/**
 * Adapter builder, required for lazy loading [ConcatAdapter]
 */
internal object AdapterFactory : () -> ConcatAdapter {
    /**
     * Each call returns a new empty ConcatAdapter.
     */
    override fun invoke() = ConcatAdapter()
}
