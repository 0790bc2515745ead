/*
 * Shows a module's note text, pictures and recordings, and sends each change to the server through
 * SynchronizationWebServices. Both item lists keep an add button at index 0 that is never replaced
 * or removed. The adapter is chosen by checking whether a list is the same object as pictures. New
 * pictures come from the gallery and recordings from AudioRecorderActivity. Each new item is shown
 * at once and swapped for the stored version when the server callback arrives.
 */
package imagina.imaginaconnect.ui.module.notes

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.AudioRecorderActivity
import imagina.imaginaconnect.controllers.EditNoteActivity
import imagina.imaginaconnect.controllers.PlayerActivity
import imagina.imaginaconnect.controllers.adapter.content_type.AddItemAdapter
import imagina.imaginaconnect.databinding.FragmentNotesBinding
import imagina.imaginaconnect.manager.picker.image.GalleryPicker
import imagina.imaginaconnect.manager.picker.image.GalleryPicker.Companion.registerGalleryLauncher
import imagina.imaginaconnect.manager.picker.image.GalleryPickerProvider
import imagina.imaginaconnect.manager.picker.image.TakePicturePicker
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.notes.Notes
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.ChildModuleFragment

/**
 * The "note" module: the note text (edited in EditNoteActivity), its pictures and its recordings
 * (made in AudioRecorderActivity).
 */
class NotesFragment : ChildModuleFragment(R.layout.fragment_notes), GalleryPickerProvider {

    private lateinit var binding: FragmentNotesBinding
    private var notes: Notes? = null

    /**
     * Index 0 of each list holds the add button. This is why reloading clears from index 1, and
     * why deletes and replacements require an index above 0.
     */
    private val pictures = mutableListOf(AddItemAdapter.createAddButton())
    private val records = mutableListOf(AddItemAdapter.createAddButton())

    private val picturesAdapter by lazy { AddItemAdapter(pictures, ItemListener(pictures)) }
    private val recordsAdapter by lazy {
        AddItemAdapter(records, ItemListener(records)).apply {
            actionText = R.string.add_record
            actionDrawable = R.drawable.ic_microphone
        }
    }

    /**
     * The launchers are registered as properties because registerForActivityResult must be called
     * before the fragment is created. A result without a URI, or a detached fragment with no
     * context, adds nothing.
     */
    override val galleryLauncher = registerGalleryLauncher { result ->
        val uri = result.uri ?: return@registerGalleryLauncher
        context?.contentResolver?.let { addItem(pictures, Notes.Picture(TakePicturePicker.getBitmap(it, uri))) }
    }

    private val editNoteLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The edited text replaces both the local copy and the shown text, and is then sent to
            // the server without a callback.
            val text = result.data?.getStringExtra("note")
            notes?.text = text
            binding.fragmentNotesTextNotes.text = text
            SynchronizationWebServices.sendNotesText(context, module.id, text, null)
        }
    }

    /**
     * A result without record_path is dropped by the return. A missing name or duration becomes an
     * empty string.
     */
    private val recorderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            addItem(
                records,
                Notes.Record(
                    data.getStringExtra("record_path") ?: return@registerForActivityResult,
                    data.getStringExtra("record_name") ?: "",
                    data.getCharSequenceExtra("record_duration")?.toString() ?: ""
                )
            )
        }
    }

    override fun initializeChildView(view: View) {
        binding = FragmentNotesBinding.bind(view)
        binding.fragmentNotesRecyclerPictures.layoutManager = GridLayoutManager(context, AddItemAdapter.SPAN_COUNT)
        binding.fragmentNotesRecyclerPictures.adapter = picturesAdapter
        binding.fragmentNotesRecyclerRecords.layoutManager = GridLayoutManager(context, AddItemAdapter.SPAN_COUNT)
        binding.fragmentNotesRecyclerRecords.adapter = recordsAdapter
        binding.fragmentNotesButtonEditNotes.setOnClickListener {
            editNoteLauncher.launch(
                Intent(context, EditNoteActivity::class.java).putExtra(EditNoteActivity.EXTRA_NOTE_DATA, notes?.text)
            )
        }
    }

    /**
     * This reads binding, so initializeChildView must have run first, or the lateinit access
     * throws. Reloading clears everything after the add button before adding the module's items,
     * so repeated loads do not duplicate them.
     */
    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        val notes = Notes(module.getContentJSONObject()).also { this.notes = it }
        binding.fragmentNotesTextNotes.text = notes.text
        pictures.subList(1, pictures.size).clear()
        pictures.addAll(notes.pictures)
        records.subList(1, records.size).clear()
        records.addAll(notes.records)
        picturesAdapter.notifyDataSetChanged()
        recordsAdapter.notifyDataSetChanged()
        dismissLoader()
    }

    /**
     * The new item is shown at the end of the list right away and then uploaded. The upload
     * callback rebuilds it from the stored data as a Record or a Picture, matching the kind of the
     * original item.
     */
    private fun addItem(list: MutableList<AddItemAdapter.Item>, item: AddItemAdapter.Item) {
        list.add(item)
        val adapter = if (list === pictures) picturesAdapter else recordsAdapter
        adapter.notifyItemInserted(list.size - 1)
        // the stored item, with its id, takes the local one's place
        val callback = createCallback({ stored ->
            list.indexOf(item).takeIf { it > 0 }?.let {
                // If the item was deleted before the reply arrived, indexOf gives -1 and the reply
                // is ignored.
                list[it] = if (item is Notes.Record) Notes.Record(stored) else Notes.Picture(stored)
                adapter.notifyItemChanged(it)
            }
        })
        // Recordings send their file link, name and duration, and other items send their bitmap.
        if (item is Notes.Record) {
            SynchronizationWebServices.sendNotesRecording(context, module.id, item.link, item.localFileName, item.duration, callback)
        } else {
            SynchronizationWebServices.sendNotesPhoto(context, module.id, item.bitmap, callback)
        }
    }

    private inner class ItemListener(private val list: MutableList<AddItemAdapter.Item>) : AddItemAdapter.OnItemActionListener {
        override fun onItemAction(item: AddItemAdapter.Item?, action: AddItemAdapter.Action) {
            // One listener class serves both lists. Whether the list is the same object as
            // pictures decides which adapter and which add flow apply.
            val adapter = if (list === pictures) picturesAdapter else recordsAdapter
            when (action) {
                AddItemAdapter.Action.ADD -> if (list === pictures) {
                    GalleryPicker.startGalleryPicker(galleryLauncher)
                } else {
                    recorderLauncher.launch(Intent(context, AudioRecorderActivity::class.java))
                }
                AddItemAdapter.Action.DELETE -> {
                    val index = list.indexOf(item)
                    // The check skips the add button and items that are no longer in the list. The
                    // removed item's id is what the server is told to delete.
                    if (index > 0) {
                        SynchronizationWebServices.sendNotesDelete(context, module.id, list.removeAt(index).id, null)
                        adapter.notifyItemRemoved(index)
                    }
                }
                // Only recordings react to an image click, which opens the player on their link.
                // Picture clicks do nothing here.
                AddItemAdapter.Action.IMAGE_CLICK -> (item as? Notes.Record)?.let {
                    startActivity(Intent(context, PlayerActivity::class.java).apply {
                        putExtra(PlayerActivity.EXTRA_URL, it.link)
                        putExtra(PlayerActivity.EXTRA_TYPE, "audios")
                    })
                }
            }
        }
    }

    /**
     * Before the view is bound, the scroll counts as being at the top. canScrollVertically(-1) is
     * false once there is nothing left to scroll upward.
     */
    override fun scrollIsOnTop() = !::binding.isInitialized || !binding.fragmentNotesScroll.canScrollVertically(-1)

    override fun scrollToTop() {
        if (::binding.isInitialized) binding.fragmentNotesScroll.smoothScrollTo(0, 0)
    }
}
