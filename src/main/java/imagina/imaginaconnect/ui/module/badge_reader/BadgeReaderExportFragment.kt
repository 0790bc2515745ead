/*
 * Shows a dialog listing badge reader exports and, when one is tapped, shares its link as plain
 * text through the system chooser and then closes. The export list lives only in the fragment
 * arguments. The one-argument constructor writes it there, and the exports getter reads it back
 * each time it is used. onViewCreated hands that list to the nested adapter, whose rows show each
 * export's title.
 */
package imagina.imaginaconnect.ui.module.badge_reader

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.badge_reader.BadgeReader
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder
import imagina.imaginaconnect.ressources.utils.OnItemClickListener

class BadgeReaderExportFragment : DialogFragment {
    private lateinit var recyclerView: RecyclerView
    /**
     * Read from the arguments on every access. With no arguments, no "exports" key or a value that
     * is not a List, it yields an empty list, so the dialog shows no rows.
     */
    @Suppress("UNCHECKED_CAST")
    private val exports get() = arguments?.getSerializable("exports") as? List<BadgeReader.Export> ?: listOf()

    /**
     * Leaves the arguments unset, so a dialog built this way and never given arguments lists
     * nothing.
     */
    constructor()

    /**
     * Exports are kept in the arguments, so they come back when the framework recreates the
     * dialog through the no-argument constructor.
     */
    constructor(exports: List<BadgeReader.Export>) {
        // The list is copied into an ArrayList so it can be stored as a Serializable under the
        // same key the exports getter reads.
        arguments = bundleOf("exports" to ArrayList(exports))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_badge_reader_export, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.fragment_badge_reader_export, null)
        return Dialog(requireContext(), R.style.ThemeOverlay_AppCompat_Dialog).apply {
            setContentView(view)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.fragment_badge_reader_export_recycler_view)
        recyclerView.adapter =
            BadgeReaderExportAdapter(exports) { export ->
                Intent(android.content.Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_SUBJECT,
                        resources.getString(R.string.contacts_list)
                    )
                    putExtra(
                        Intent.EXTRA_TEXT, export.link
                    )
                    // The chooser is started before dismiss(), so the dialog closes only after the
                    // link has been handed off.
                    startActivity(Intent.createChooser(this, "Share URL"))
                    dismiss()
                }
            }
    }

    class BadgeReaderExportAdapter(
        dataSet: List<BadgeReader.Export>,
        listener: OnItemClickListener<BadgeReader.Export>
    ) :
        DefaultRecyclerViewAdapter<BadgeReader.Export>(
            dataSet,
            R.layout.adapter_badge_reader_export,
            listener
        ) {
        override fun onBindViewHolder(
            defaultViewHolder: DefaultViewHolder<BadgeReader.Export>,
            i: Int
        ) {
            super.onBindViewHolder(defaultViewHolder, i)
            defaultViewHolder.itemView
                .findViewById<TextView>(R.id.adapter_badge_reader_export_text)
                .text = getItemAt(i).title
        }
    }
}
