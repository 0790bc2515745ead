/*
 * Lets a participant edit their networking profile. The profile, colors and ids come from the
 * fragment arguments, and a saved profile replaces them after recreation. The non-empty parts and
 * their fields are shown in a NetworkingProfileAdapter in edit mode, and item clicks are routed to
 * preview, validation, file picking, file viewing and file deletion. A picked file is
 * size-checked, optionally confirmed as a replacement, then recorded in filesToUpload while its
 * field takes the local uri; deleted files go to filesToDelete. On validate, fields are checked,
 * serialized as id/value objects and sent with those two lists; success closes the screen.
 */
package imagina.imaginaconnect.ui.module.networking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.databinding.FragmentMeetingEditProfileBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.networking.FieldInputType
import imagina.imaginaconnect.models.entities.module.networking.FieldInputType.MAIL
import imagina.imaginaconnect.models.entities.module.networking.FieldInputType.MULTILINE
import imagina.imaginaconnect.models.entities.module.networking.FieldInputType.PHONE
import imagina.imaginaconnect.models.entities.module.networking.FieldInputType.TEXT
import imagina.imaginaconnect.models.entities.module.networking.FieldInputType.WEB
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileField
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileFieldType
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileFieldType.FILE
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileFieldType.FREE
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileFieldType.MULTI
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileFieldType.ONLY
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileFieldType.TAGS
import imagina.imaginaconnect.models.entities.module.networking.MeetingProfileProposition
import imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile
import imagina.imaginaconnect.models.entities.module.networking.NetworkingProfilePart
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter.ItemClickType
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter.ItemClickType.DeleteFileType
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter.ItemClickType.FileContentType
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter.ItemClickType.FilePickerType
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter.ItemClickType.PreviewType
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter.ItemClickType.ValidateType
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the scroll listener so MainActivity can ask whether the list is at its top and scroll
 * it back there.
 */
class NetworkingEditProfileFragment : Fragment(), MainActivity.FragmentScrollListener {

    companion object {
        /**
         * Request code matched in onActivityResult to send the chooser's result to onFilePicked.
         */
        private const val FILE_CHOOSER_CODE = 0
        private const val MEETING_PROFILE_KEY = "meeting_profile"
        private const val CUSTOMIZATION_KEY = "customization"
        private const val PARTICIPANT_ID_KEY = "participant_id"
        private const val LOCATION_ID_KEY = "location_id"
        /**
         * Inclusive upper bound in bytes, compared by isSizeValid against the size the content
         * resolver reports.
         */
        private const val MAX_FILE_SIZE = 10240000L // 10 Mo

        fun create(
            networkingProfile: NetworkingProfile,
            locationId: Int,
            participantId: Int,
            customization: Customization
        ): NetworkingEditProfileFragment {
            // All four values go into the arguments bundle, so onCreate can read them back when
            // the system recreates the fragment.
            return NetworkingEditProfileFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(MEETING_PROFILE_KEY, networkingProfile)
                    putParcelable(CUSTOMIZATION_KEY, customization)
                    putInt(LOCATION_ID_KEY, locationId)
                    putInt(PARTICIPANT_ID_KEY, participantId)
                }
            }
        }
    }

    /**
     * Assigned in onCreateView, so the scroll callbacks and anything else touching binding must
     * run after the view exists.
     */
    private lateinit var binding: FragmentMeetingEditProfileBinding

    private var customization: Customization? = null
    private var participantId = 0
    private var locationId = 0
    private var networkingProfile: NetworkingProfile? = null
    /**
     * Files picked in this session, at most one per field id, because finalizeFilePicking removes
     * an older entry for the same id before adding; sent with the edit request.
     */
    private val filesToUpload: MutableList<MeetingProfileFileField> = mutableListOf()
    /**
     * Ids of fields whose file the server should remove; a later pick for the same id takes it out
     * again.
     */
    private val filesToDelete: MutableList<Int> = mutableListOf()
    /**
     * Field id and adapter position of the file field being picked, with -1 meaning none; set in
     * pickFile because the chooser result arrives without them, and reset after
     * finalizeFilePicking.
     */
    private var selectedFileId = -1
    private var selectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key is read only when present, so missing arguments leave the defaults: a null
        // profile and ids of 0.
        arguments?.apply {
            if (containsKey(MEETING_PROFILE_KEY))
                networkingProfile = getParcelable(MEETING_PROFILE_KEY)
            if (containsKey(PARTICIPANT_ID_KEY))
                participantId = getInt(PARTICIPANT_ID_KEY)
            if (containsKey(LOCATION_ID_KEY))
                locationId = getInt(LOCATION_ID_KEY)
            if (containsKey(CUSTOMIZATION_KEY))
                customization = getParcelable(CUSTOMIZATION_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMeetingEditProfileBinding.inflate(inflater, container, false)
        val itemSelector = binding.fragmentMeetingEditProfileBtValidate
        itemSelector.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                Customization.parseColor(customization?.mainColor ?: "#FF326FB1")
        )
        // A profile saved by onSaveInstanceState replaces the one from the arguments, keeping
        // field values edited before recreation.
        savedInstanceState?.apply {
            if (containsKey(MEETING_PROFILE_KEY))
                networkingProfile = getParcelable<NetworkingProfile>(MEETING_PROFILE_KEY)!!
        }
        // Once the validate button's height is known, the last item gets a bottom margin of that
        // height plus two large spacings, so it can scroll clear of the button; a 48 px button
        // with 16 px spacing gives 80 px. Only the last item is rebound.
        itemSelector.getHeightAsync {
            adapter.lastItemMargin = it + getDimensionAsInt(R.dimen.spacing_large) * 2
            if (adapter.itemCount > 0)
                adapter.notifyItemChanged(adapter.itemCount - 1)
        }
        binding.fragmentMeetingEditProfileBtValidate.setOnClickListener {
            sendData(binding.fragmentMeetingEditProfileBtValidate)
        }
        binding.profile = networkingProfile
        setupData()
        return binding.root
    }

    /**
     * Does nothing when the profile is null; otherwise builds one flat list, after one header,
     * where each non-empty part is followed directly by its own fields.
     */
    private fun setupData() = networkingProfile?.also {
        binding.fragmentMeetingEditProfileList.also { list ->
            adapter.mainColor = Customization.parseColor(customization?.mainColor ?: "#FF326FB1")
            adapter.isInEditMode = true
            adapter.onItemClick = this::onItemClick
            adapter.submitHeaders(1)
            val data = mutableListOf<NetworkingProfileAdapter.MeetingProfileItem>()
            it.parts
                .asSequence()
                .filterNot(NetworkingProfilePart::isEmpty)
                .forEach { part ->
                    data += part
                    part.fields.forEach { field ->
                        if (field.type == MeetingProfileFieldType.ONLY && field.propositions.firstOrNull()?.id != MeetingProfileProposition.DEFAULT_PROPOSITION_ID) {
                            // A prompt entry is put first, once, in the choices of every
                            // single-choice field, and the profile's own list is changed.
                            (field.propositions as MutableList<MeetingProfileProposition>).add(
                                0, MeetingProfileProposition.createDefault(
                                    context?.getString(R.string.select_answer).orEmpty()
                                )
                            )
                        }
                        data += field
                    }
                }
            // The list is filled before the adapter is attached to the RecyclerView.
            adapter.submitList(data)
            list.adapter = adapter
        }
    }

    /**
     * Lazy, so the dimensions are resolved on first use, which happens in onCreateView after the
     * fragment is attached to a context.
     */
    private val adapter by lazy { NetworkingProfileAdapter().apply {
        radius = getDimension(R.dimen.small_corner_radius)
        elevation = getDimension(R.dimen.card_elevation)
    } }

    /**
     * Click types not matched below are ignored.
     */
    private fun onItemClick(clickType: ItemClickType) {
        when (clickType) {
            is PreviewType -> seeMyProfile()
            is ValidateType -> sendData(clickType.button)
            is FilePickerType -> pickFile(clickType.id, clickType.extensions, clickType.position)
            is FileContentType -> onFileClicked(clickType.link, clickType.isLocal)
            is DeleteFileType -> displayDeleteDialog(clickType.field, clickType.position)
            else -> {}
        }
    }

    // If the field's string value is not null and not empty, then it should display
    private fun shouldDisplayPickFileDialog(currentFieldId: Int) =
        (getFieldById(currentFieldId) as? MeetingProfileField<String?>)
            ?.value
            .isNullOrEmpty()
            .not()

    private fun pickFile(id: Int, extensions: List<String>, position: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        val mimeTypes = extensions
            .mapNotNull { ext ->
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(ext)
            }
            .toTypedArray()
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        // Stored before the chooser opens, because onActivityResult only gets back the request
        // code and the intent.
        selectedFileId = id
        selectedPosition = position
        startActivityForResult(
                Intent.createChooser(intent, "Choose a file"),
                FILE_CHOOSER_CODE
        )
    }

    /**
     * Deletion happens only after the user confirms; cancel leaves the field untouched.
     */
    private fun displayDeleteDialog(field: MeetingProfileField<String>, position: Int) {
        context?.run {
            AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.want_delete_file)
                    .setPositiveButton(R.string.delete) { _, _ ->
                        deleteFile(field, position)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }
    }

    /**
     * Drops any pending upload for this field and queues its id for server-side deletion. Value
     * and file name are cleared so the rebound item shows an empty file slot.
     */
    private fun deleteFile(field: MeetingProfileField<String>, position: Int) {
        filesToUpload.firstOrNull {
            it.id == field.id
        }?.apply {
            filesToUpload.remove(this)
        }
        filesToDelete.add(field.id)
        field.value = null
        field.fileName = null
        adapter.notifyItemChanged(position)
    }

    private fun onFileClicked(url: String, isLocal: Boolean) {
        activity?.run {
            // A local file, meaning a content uri picked in this session, is copied to a temp file
            // and shared through the FileProvider with read permission granted. A remote file
            // opens its url directly.
            val intent = if (isLocal) {
                val contentUri = Uri.parse(url).let {
                    val name = getNameFromUri(it).orEmpty()
                    SynchronizationWebServices.createTempFile(this, it, name)
                }
                Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(
                        this,
                        "img.imaginaconnect.provider",
                        contentUri!!
                )).apply {
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            // Shows a toast instead of starting the activity when no installed app can handle the
            // intent.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(
                        this,
                        "No activity can handle this !",
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Routes by request code only; when the chooser is cancelled the data is null and onFilePicked
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            FILE_CHOOSER_CODE -> onFilePicked(data)
        }
    }

    /**
     * The size check comes before the replace prompt, so a file over MAX_FILE_SIZE never changes
     * the field or the upload list.
     */
    private fun onFilePicked(fileIntent: Intent?) {
        fileIntent?.data?.let {
            if (!isSizeValid(getSizeFromUri(it))) {
                onInvalidSize()
            } else {
                displayPickFileDialog(it)
            }
        }
    }

    private fun displayPickFileDialog(uri: Uri) {
        // Confirmation is asked only when the field already holds a non-empty value; otherwise the
        // pick is applied at once.
        if (shouldDisplayPickFileDialog(selectedFileId)) {
            context?.run {
                AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.want_replace_file)
                        .setPositiveButton(R.string.to_replace) { _, _ ->
                            finalizeFilePicking(uri)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            }
        } else {
            finalizeFilePicking(uri)
        }
    }

    /**
     * Records the picked uri as the field's pending upload and shows it in the list. When the
     * provider gives no display name, the name falls back to "file_" plus the current millis, then
     * a dot and the extension derived from the mime type. For application/pdf this gives a name
     * ending in ".pdf".
     */
    private fun finalizeFilePicking(uri: Uri) {
        context?.run {
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver?.getType(uri)).orEmpty()
            // The + binds tighter than ?:, so the extension is appended only to the fallback name,
            // never to a display name from the provider.
            val fileName = getNameFromUri(uri) ?: "file_${System.currentTimeMillis()}" + if (extension.isNotEmpty()) ".$extension" else ""
            // The mime type is kept as given by the resolver and stored in the extension property
            // of MeetingProfileFileField, or an empty string when unknown.
            val fileType = contentResolver?.getType(uri) ?: ""
            // Replaces any earlier pick for the same field, so one field never has two pending
            // uploads.
            filesToUpload.removeAll { it.id == selectedFileId }
            filesToUpload.add(
                    MeetingProfileFileField(
                            selectedFileId,
                            uri,
                            fileName,
                            fileType
                    )
            )
            // The field's value becomes the content uri string with isLocal set to true, so a
            // later click on it takes the local branch of onFileClicked.
            getFieldById(selectedFileId)?.let {
                (it as MeetingProfileField<String?>).also {
                    it.value = uri.toString()
                    it.fileName = fileName
                    it.isLocal = true
                }
            }
            if (selectedPosition != -1) {
                adapter.notifyItemChanged(selectedPosition)
            }
        }
        // Runs outside the context block, so the pending-deletion entry and the selection are
        // cleared even when the fragment is detached.
        filesToDelete.remove(selectedFileId)
        selectedFileId = -1
        selectedPosition = -1
    }

    private fun onInvalidSize() {
        context?.run {
            AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.file_must_not_exceed_10_mo)
                    .setPositiveButton(R.string.ok, null)
                    .show()
        }
    }

    /**
     * Linear search over every part's fields; returns the first field with the id, or null when
     * there is no profile or no match.
     */
    private fun getFieldById(id: Int): MeetingProfileField<*>? = networkingProfile?.let {
        it.parts.forEach { part ->
            part.fields.forEach { field ->
                if (field.id == id) {
                    return field
                }
            }
        }
        return null
    }

    private fun isSizeValid(size: Long) = size <= MAX_FILE_SIZE

    /**
     * Returns the DISPLAY_NAME column of the first row and closes the cursor after reading; null
     * when there is no context or the query gives no cursor.
     */
    private fun getNameFromUri(uri: Uri): String? = context?.run {
        contentResolver?.run {
            query(uri, null, null, null, null)?.let { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                cursor.getString(nameIndex).also {
                    cursor.close()
                }
            }
        }
    }

    /**
     * Reads the SIZE column of the first row in bytes; returns -1 when there is no context or the
     * query gives no cursor.
     */
    private fun getSizeFromUri(uri: Uri): Long = context?.run {
        contentResolver?.run {
            query(uri, null, null, null, null)?.let { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                cursor.moveToFirst()
                cursor.getLong(nameIndex).also {
                    cursor.close()
                }
            }
        }
    } ?: -1

    /**
     * Shows the profile as it is in memory, including edits not yet sent.
     */
    private fun seeMyProfile() {
        (activity as? MainActivity)?.pushFragment(
                NetworkingProfileFragment.create(
                        participantId,
                        locationId,
                        networkingProfile
                )
        )
    }

    /**
     * Nothing is sent unless every required field and optional mail passes; on a 200 with a body
     * the screen closes and sync data is flagged as pending.
     */
    private fun sendData(button: ImaginaCircularButton) {
        // Validation also sets isValid on each checked field and redraws the list, so errors are
        // shown even when nothing is sent.
        val isValid = performValidation()
        if (isValid) {
            button.startAnimation()
            // The request carries every field as JSON, the pending uploads and the ids of files to
            // delete.
            SynchronizationWebServices.sendNetworkingParticipantProfileEdit(
                    context,
                    participantId,
                    createResponseJSON(networkingProfile!!.parts.toMutableList()).toString(),
                    filesToUpload,
                    filesToDelete.toIntArray(),
                    object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            // Success needs both a body and status 200; any other response, like a
                            // network failure, leaves the screen open and shows the error state on
                            // the button.
                            if (response.body() != null && response.code() == 200) {
                                (activity as? MainActivity)?.popFragment()
                                if (activity is MainActivity)
                                    (activity as MainActivity).setWaitingSynchronizationData()
                            } else
                                button.displayError()
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            button.displayError()
                        }
                    }
            )
        }
    }

    /**
     * Returns false when there is no profile. Every field is visited even after one fails, so all
     * invalid fields are flagged at once.
     */
    private fun performValidation() = networkingProfile
        ?.run {
            var perform = true
            parts.forEach {
                it.fields.forEach {
                    if (it.required) {
                        val isValid = when (it.type) {
                            FREE -> performFreeFieldValidation(it as MeetingProfileField<String?>)
                            // A single-choice field passes unless its value is -1.
                            ONLY -> (it.value as? Int).let { it !=  -1 }
                            // Multi-choice and tag fields need at least one entry; a file field
                            // needs a non-empty value string.
                            MULTI -> (it.value as? MutableList<Number>)?.isNotEmpty() ?: false
                            TAGS -> (it.value as? Array<String>)?.isNotEmpty() ?: false
                            FILE -> (it.value as? String).let { it?.isNotEmpty() } ?: false
                        }
                        it.isValid = isValid
                        perform = perform && it.isValid
                    } else if (it.type == FREE && it.inputType == FieldInputType.MAIL) {
                        // An optional mail is valid when left empty
                        val isValid = (it.value as? String).let {
                            it.isNullOrEmpty() || (it.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(it).matches())
                        }
                        it.isValid = isValid
                        perform = perform && it.isValid
                    }
                }
            }
            adapter.notifyDataSetChanged()
            perform
        } ?: false

    /**
     * For required free fields: text, phone, multiline and web inputs need a non-empty value, mail
     * must also match the platform's email pattern, and any other input type fails.
     */
    private fun performFreeFieldValidation(field: MeetingProfileField<String?>) =
            when (field.inputType) {
                PHONE,
                TEXT,
                MULTILINE,
                WEB -> field.value?.isNotEmpty() ?: false
                MAIL -> field.value?.isNotEmpty() ?: false
                        && field.value?.let { Patterns.EMAIL_ADDRESS.matcher(it).matches() } ?: false
                else -> false
            }

    /**
     * Produces a flat array with one object per field across all parts, in part order. Fields
     * whose value maps to null still appear, but org.json's put with a null value removes the key,
     * so their object holds only "id".
     */
    private fun createResponseJSON(parts: MutableList<NetworkingProfilePart>) =
            //{
            //    "id":"property_id",
            //    "value":"the content"
            //}
        JSONArray().apply {
            parts
                .map(NetworkingProfilePart::fields)
                .forEach {
                    it.forEach { field ->
                        this.put(createFieldJSON(field))
                    }
                }
        }

    /**
     * Multi-choice numbers are written as integers joined by commas, so [3.0, 7] gives "3,7"; tags
     * are joined the same way. Empty lists and arrays give null and are left out of the object.
     */
    private fun createFieldJSON(field: MeetingProfileField<*>) = JSONObject().apply {
        put("id", field.id)
        put("value", when (field.type) {
            FREE -> (field.value as? String)
            ONLY -> (field.value as? Int)
            MULTI -> (field.value as? MutableList<Number>)?.let {
                if (it.isNotEmpty())
                    it.joinToString(",") { it.toInt().toString() }
                else
                    null
            }
            TAGS -> (field.value as? Array<String>)?.let { it.takeUnless { it.isEmpty() }?.joinToString(",") }
            FILE -> (field.value as? String)
        })
    }

    /**
     * The list is at its top when it can no longer scroll upward.
     */
    override fun scrollIsOnTop() = !binding.fragmentMeetingEditProfileList.canScrollVertically(-1)
    override fun scrollToTop() {
        binding.fragmentMeetingEditProfileList.smoothScrollToPosition(0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the profile with its current field values, which onCreateView restores.
        outState.putParcelable(MEETING_PROFILE_KEY, networkingProfile)
        super.onSaveInstanceState(outState)
    }

    /**
     * A pending upload: the field id, the picked content uri, the file name, and the mime type in
     * the extension property.
     */
    data class MeetingProfileFileField(val id: Int, val uri: Uri, val name: String, val extension: String)

}
