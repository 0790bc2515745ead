/*
 * Shows a dialog that lists badge reader exports. Tapping one offers its link through the system
 * share sheet and then closes the dialog. The exports travel in the fragment arguments, the nested
 * adapter puts each export's title into a row, and the click listener handed to that adapter
 * builds the share intent.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_badge_reader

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
import imagina.imaginaconnect.models.entities.BadgeReader
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder
import imagina.imaginaconnect.ressources.utils.OnItemClickListener

class BadgeReaderExportFragment

    : DialogFragment() {

    private lateinit var recyclerView: RecyclerView
    // The secondary constructor keeps the exports in the arguments, so they come back when the
    // framework recreates the dialog through the no-argument constructor.
    @Suppress("UNCHECKED_CAST")
    private val exports: List<BadgeReader.Export> get() = arguments?.getSerializable("exports") as? List<BadgeReader.Export> ?: ArrayList()

    constructor(exports: List<BadgeReader.Export>) : this() {
        // Copies the list into an ArrayList, which is Serializable, so bundleOf stores it under
        // the key that the exports getter reads back.
        arguments = bundleOf("exports" to ArrayList(exports))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_badge_reader_export, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_badge_reader_export, null)
        return Dialog(context!!, R.style.ThemeOverlay_AppCompat_Dialog).apply {
            setContentView(view)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs with the view that onCreateView returned, so the list is looked up there. With no
        // arguments, or a value of another type, the exports getter yields an empty list and no
        // rows show.
        recyclerView = view.findViewById(R.id.fragment_badge_reader_export_recycler_view)
        recyclerView.adapter = BadgeReaderExportAdapter(exports, OnItemClickListener { export ->
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.contacts_list))
                putExtra(Intent.EXTRA_TEXT, export.link)
            }
            // The link goes out as plain text with the contacts-list string as its subject, and
            // the dialog is dismissed as soon as the chooser is started.
            startActivity(Intent.createChooser(sendIntent, "Share URL"))
            dismiss()
        })
    }

    class BadgeReaderExportAdapter(dataSet: List<BadgeReader.Export>, listener: OnItemClickListener<BadgeReader.Export>)
        : DefaultRecyclerViewAdapter<BadgeReader.Export>(dataSet, R.layout.adapter_badge_reader_export, listener) {

        override fun onBindViewHolder(defaultViewHolder: DefaultViewHolder<BadgeReader.Export>, i: Int) {
            super.onBindViewHolder(defaultViewHolder, i)

            // After the base class binding, fills the row's text view with the title of the export
            // at this position.
            defaultViewHolder.itemView.findViewById<TextView>(R.id.adapter_badge_reader_export_text).text = getItemAt(i).title
        }
    }
}
