/*
 * Lets a participant edit their networking profile. It reads the profile and two ids from the
 * arguments, flattens the non-empty parts and their fields into one adapter list in edit mode, and
 * routes the adapter's clicks to preview, submit, file pick, file open and file delete. File edits
 * are tracked in filesToUpload and filesToDelete. pickFile stores selectedFileId and
 * selectedPosition so the later picker result can find the field. On submit, performValidation
 * marks every field, and then all field values are sent as JSON along with both file lists. The
 * profile and the placeholder flag are saved in instance state, so restored fields keep their
 * edits and their inserted placeholder.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingProfileAdapter
import imagina.imaginaconnect.databinding.FragmentMeetingEditProfileBinding
import imagina.imaginaconnect.models.entities.content_type.module_networking.FieldInputType
import imagina.imaginaconnect.models.entities.content_type.module_networking.MeetingProfileField
import imagina.imaginaconnect.models.entities.content_type.module_networking.MeetingProfileFieldType
import imagina.imaginaconnect.models.entities.content_type.module_networking.MeetingProfileProposition
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingProfile
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingProfilePart
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the activity's scroll contract through scrollIsOnTop and scrollToTop, both of which
 * act on the profile list.
 */
class NetworkingEditProfileFragment : Fragment(), MainActivity.FragmentScrollListener {
    private lateinit var binding: FragmentMeetingEditProfileBinding
    private var networkingProfile: NetworkingProfile? = null
    private var participantId = 0
    private var locationId = 0
    /**
     * Pending uploads. finalizeFilePicking keeps at most one entry per field id by removing the
     * older entry first.
     */
    private val filesToUpload = mutableListOf<MeetingProfileFileField>()
    /**
     * Ids of fields whose stored file should be removed on submit. Picking a new file for the same
     * field takes its id back out.
     */
    private val filesToDelete = mutableListOf<Int>()
    /**
     * The value -1 means no pick is in progress. It is set in pickFile and reset in
     * finalizeFilePicking.
     */
    private var selectedFileId: Int = -1
    private var selectedPosition: Int = -1
    /**
     * Guards the one-time insertion of the "select answer" proposition at the head of each ONLY
     * field.
     */
    private var placeholdersAdded = false
    /**
     * Lazy, so one adapter per fragment instance is reused each time the view is recreated.
     */
    private val adapter: NetworkingProfileAdapter by lazy { NetworkingProfileAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(MEETING_PROFILE_KEY)) {
                networkingProfile = it.getParcelable(MEETING_PROFILE_KEY)
            }
            if (it.containsKey(PARTICIPANT_ID_KEY)) {
                participantId = it.getInt(PARTICIPANT_ID_KEY)
            }
            if (it.containsKey(LOCATION_ID_KEY)) {
                locationId = it.getInt(LOCATION_ID_KEY)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentMeetingEditProfileBinding.inflate(inflater, container, false).apply {
            // A saved profile takes precedence over the argument copy. The placeholder flag is
            // restored only together with that profile.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(MEETING_PROFILE_KEY)) {
                    networkingProfile = savedInstanceState.getParcelable(MEETING_PROFILE_KEY)!!
                    placeholdersAdded = savedInstanceState.getBoolean(PLACEHOLDERS_ADDED_KEY)
                }
            }
            profile = networkingProfile
        }

        // Must run after binding is assigned, because setupData attaches the adapter to the
        // binding's list.
        setupData()

        return binding.root
    }

    private fun setupData() {
        // With no profile the list gets no adapter and stays empty.
        networkingProfile?.let { profile ->
            adapter.setInEditMode(true)
            adapter.setOnItemClick { type -> onItemClick(type) }
            adapter.submitHeaders(1)

            val itemsList = mutableListOf<Any>()

            profile.parts.forEach { part ->
                if (!part.isEmpty()) {
                    itemsList.add(part)

                    part.fields.forEach { field ->
                        if (!placeholdersAdded && field.type_2 == MeetingProfileFieldType.ONLY) {
                            field.propositions.add(
                                0,
                                MeetingProfileProposition.createDefault(context?.getString(R.string.select_answer) ?: "")
                            )
                        }

                        itemsList.add(field)
                    }
                }
            }

            // Set even when no ONLY field exists, so a recreated view never inserts a second
            // placeholder.
            placeholdersAdded = true
            adapter.submitList(itemsList)
            adapter.submitFooters(1)
            binding.fragmentMeetingEditProfileList.adapter = adapter
        }
    }

    private fun onItemClick(type: NetworkingProfileAdapter.ItemClickType) {
        when (type) {
            is NetworkingProfileAdapter.ItemClickType.PreviewType -> seeMyProfile()
            is NetworkingProfileAdapter.ItemClickType.ValidateType -> sendData(type.button)
            is NetworkingProfileAdapter.ItemClickType.FilePickerType -> pickFile(type.id, type.extensions, type.position)
            is NetworkingProfileAdapter.ItemClickType.FileContentType -> onFileClicked(type.link, type.isLocal)
            is NetworkingProfileAdapter.ItemClickType.DeleteFileType -> displayDeleteDialog(type.field, type.position)
        }
    }

    /**
     * True when the field already holds a non-empty value, which means a new pick would replace a
     * file. An unknown id gives false.
     */
    private fun shouldDisplayPickFileDialog(id: Int): Boolean {
        @Suppress("UNCHECKED_CAST")
        val field = getFieldById(id) as? MeetingProfileField<String>
        val value = field?.value

        return !(value == null || value.isEmpty())
    }

    private fun pickFile(id: Int, extensions: List<String>, position: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        val mimetypes = ArrayList<String>()

        extensions.forEach { extension ->
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.let {
                mimetypes.add(it)
            }
        }

        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes.toTypedArray())
        // Stored before launching, because the result only arrives later in onActivityResult.
        selectedFileId = id
        selectedPosition = position
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), FILE_CHOOSER_CODE)
    }

    private fun displayDeleteDialog(field: MeetingProfileField<String>, position: Int) {
        context?.let { context ->
            val builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)

            builder.setTitle(R.string.warning)
                .setMessage(R.string.want_delete_file)
                .setPositiveButton(R.string.delete) { _, _ -> deleteFile(field, position) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Drops any pending upload for the field, queues its id for server deletion, clears the value
     * and name, and redraws the row.
     */
    private fun deleteFile(field: MeetingProfileField<String>, position: Int, ) {
        filesToUpload
            .firstOrNull { it.id == field.id }
            ?.takeIf { filesToUpload.remove(it) }

        // Added even when the field only held a freshly picked local file.
        filesToDelete.add(field.id)

        field.value = null
        field.fileName = null

        adapter.notifyItemChanged(position)
    }

    /**
     * A local value is a picked content Uri. It is copied to a temp file and exposed through the
     * FileProvider with read permission. A remote value is opened directly as a URL.
     */
    private fun onFileClicked(url: String, isLocal: Boolean) {
        activity?.let { activity ->
            val intent = if (isLocal) {
                val uri = Uri.parse(url)
                val file = SynchronizationWebServices.createTempFile(activity, uri, getNameFromUri(uri) ?: "")!!

                Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(activity, "img.imaginaconnect.provider", file))
                    .apply { flags = Intent.FLAG_GRANT_READ_URI_PERMISSION }
            } else {
                Intent(Intent.ACTION_VIEW, url.toUri())
            }

            // Shows a toast instead of launching when no installed app can handle the intent.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                Toast.makeText(activity, "No activity can handle this !", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the file chooser request is handled, and resultCode is not checked. onFilePicked does
     * nothing when the intent or its Uri is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            FILE_CHOOSER_CODE -> onFilePicked(data)
        }
    }

    private fun onFilePicked(result: Intent?) {
        result?.data?.let { uri ->
            if (isSizeValid(getSizeFromUri(uri))) {
                displayPickFileDialog(uri)
            } else {
                onInvalidSize()
            }
        }
    }

    private fun displayPickFileDialog(uri: Uri) {
        // Asks for confirmation only when the field already has a value. Otherwise the pick is
        // applied at once.
        if (shouldDisplayPickFileDialog(selectedFileId)) {
            context?.let { context ->
                val builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)

                builder.setTitle(R.string.warning)
                    .setMessage(R.string.want_replace_file)
                    .setPositiveButton(R.string.to_replace) { _, _ ->  finalizeFilePicking(uri) }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        } else {
            finalizeFilePicking(uri)
        }
    }

    private fun finalizeFilePicking(uri: Uri) {
        context?.let { context ->
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver?.getType(uri)).orEmpty()
            // The elvis operator binds looser than +, so the suffix is added only to the fallback.
            // With no display name and pdf the name is "file_<millis>.pdf".
            val name = getNameFromUri(uri) ?: "file_${System.currentTimeMillis()}" + if (ext.isNotEmpty()) ".$ext" else ""

            // Replaces any earlier pending upload for the same field.
            filesToUpload.removeAll { it.id == selectedFileId }
            filesToUpload.add(
                MeetingProfileFileField(selectedFileId, uri, name, context.contentResolver?.getType(uri) ?: "")
            )

            @Suppress("UNCHECKED_CAST")
            val field: MeetingProfileField<String>? = getFieldById(selectedFileId) as MeetingProfileField<String>?
            field?.let {
                // The Uri string becomes the value, and isLocal makes onFileClicked treat the file
                // as local.
                it.value = uri.toString()
                it.fileName = name
                it.isLocal = true
            }

            if (selectedPosition != -1) {
                adapter.notifyItemChanged(selectedPosition)
            }
        }

        // Runs even without a context, so a pending deletion for this field is cancelled and the
        // selection is cleared in every case.
        filesToDelete.remove(selectedFileId)
        selectedFileId = -1
        selectedPosition = -1
    }

    private fun onInvalidSize() {
        context?.let { context ->
            val builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)

            builder.setTitle(R.string.warning)
                .setMessage(R.string.file_must_not_exceed_10_mo)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    /**
     * Linear search through all parts that returns the first field with a matching id. It returns
     * null when the profile is null or nothing matches.
     */
    private fun getFieldById(id: Int) = networkingProfile?.parts?.let {
        for (part in it) {
            for (field in part.fields) {
                if (field.id == id) {
                    return@let field
                }
            }
        }

        return@let null
    }

    /**
     * Reads the display name from the first row of the query and closes the cursor. It returns
     * null when there is no context or the query returns no cursor.
     */
    private fun getNameFromUri(uri: Uri): String? {
        context?.contentResolver?.let { cr ->
            cr.query(uri, null, null, null, null)?.let {
                val col = it.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                it.moveToFirst()
                val fileName = it.getString(col)
                it.close()

                return fileName
            }
        }

        return null
    }

    /**
     * Reads the reported size the same way, and returns -1L when there is no context or no cursor.
     */
    private fun getSizeFromUri(uri: Uri): Long {
        context?.contentResolver?.let { cr ->
            cr.query(uri, null, null, null, null)?.let {
                val col = it.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE)
                it.moveToFirst()
                val size = it.getLong(col)
                it.close()

                return size
            }
        }

        return -1L
    }

    /**
     * Pushes the read-only profile screen with the in-memory profile, so the preview shows unsaved
     * edits. It does nothing unless the host is MainActivity.
     */
    private fun seeMyProfile() {
        val activity = activity
        (activity as? MainActivity)?.let { main ->
            val fragment = NetworkingProfileFragment.create(participantId, locationId, networkingProfile)

            main.pushFragment(fragment)
        }
    }

    /**
     * Sends nothing unless validation passes. On a successful response the screen navigates back.
     * A failure or an unsuccessful response only stops the button animation.
     */
    private fun sendData(button: ImaginaCircularButton) {
        if (performValidation()) {
            button.startAnimation()
            SynchronizationWebServices.sendNetworkingParticipantProfileEdit(
                context,
                participantId,
                createResponseJSON(networkingProfile!!.parts).toString(),
                filesToUpload,
                filesToDelete.toIntArray(),
                object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        button.stopAnimation()
                        if (response.isSuccessful) {
                            activity?.onBackPressed()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        button.stopAnimation()
                    }
                }
            )
        }
    }

    /**
     * Visits every field. Required fields are checked according to type_2. An optional FREE MAIL
     * field is checked only when it is non-empty. A null profile or null parts list gives false.
     */
    private fun performValidation() = networkingProfile?.let { profile ->
        profile.parts?.let {
            var isFormValid = true

            for (part in it) {
                for (field in part.fields) {
                    if (field.required) {
                        field.isValid = when(field.type_2!!) {
                            MeetingProfileFieldType.MULTI -> {
                                (field.value as? MutableList<*>)?.isNotEmpty() == true
                            }
                            MeetingProfileFieldType.ONLY -> {
                                // Passes unless the value is the Int -1.
                                val value = field.value as? Int

                                value != -1
                            }
                            MeetingProfileFieldType.FREE -> {
                                performFreeFieldValidation(field)
                            }
                            MeetingProfileFieldType.TAGS -> {
                                val value = field.value as? Array<String>


                                value?.isNotEmpty() == true
                            }
                            MeetingProfileFieldType.FILE -> {
                                val value = field.value as? String

                                value?.isNotEmpty() == true
                            }
                        }

                        // Non-short-circuit and, so every remaining field still gets its isValid
                        // flag set after one fails.
                        isFormValid = isFormValid and field.isValid
                    } else {
                        // Optional mail fields are only checked when something was typed
                        if (field.type_2 == MeetingProfileFieldType.FREE && field.inputType == FieldInputType.MAIL) {
                            val value = field.value as? String

                            field.isValid = value.isNullOrEmpty() || Patterns.EMAIL_ADDRESS.matcher(value).matches()
                            isFormValid = isFormValid and field.isValid
                        }
                    }
                }
            }

            // Redraws all rows so the new isValid marks become visible.
            adapter.notifyDataSetChanged()

            return@let isFormValid
        }

        return@let false
    } ?: false


    /**
     * TEXT, MULTILINE, PHONE and WEB need a non-empty value. MAIL also needs a match against
     * Patterns.EMAIL_ADDRESS. Any other input type fails.
     */
    private fun performFreeFieldValidation(field: MeetingProfileField<*>): Boolean {
        when (field.inputType) {
            FieldInputType.TEXT, FieldInputType.MULTILINE, FieldInputType.PHONE, FieldInputType.WEB -> {
                val value = field.value as? CharSequence

                return !value.isNullOrEmpty()
            }
            FieldInputType.MAIL -> {
                val value = field.value as? CharSequence
                val text = field.value as? String

                return !value.isNullOrEmpty() && text?.let { Patterns.EMAIL_ADDRESS.matcher(it).matches() }!!
            }
            else -> return false
        }
    }

    /**
     * Builds a flat array with one object per field across all parts. Unlike setupData, fields of
     * empty parts are included.
     */
    private fun createResponseJSON(
        parts: MutableList<NetworkingProfilePart>
    ): JSONArray = JSONArray()
        .apply {
            parts.forEach {
                it.fields.forEach { field ->
                    put(createFieldJSON(field))
                }
            }
        }

    /**
     * Produces {"id": ..., "value": ...}. Because org.json removes a key that is put with null, an
     * empty or mismatched value leaves only "id".
     */
    private fun createFieldJSON(meetingProfileField: MeetingProfileField<*>): JSONObject {
        val map = JSONObject()

        map.put("id", meetingProfileField.id)

        // Multi-choice and tag values are sent as comma-separated strings
        val value: Any? = when (meetingProfileField.type_2!!) {
            // Example: [3, 7.0] becomes "3,7", because each element is converted through
            // Number.toInt(). An empty list gives null.
            MeetingProfileFieldType.MULTI -> {
                (meetingProfileField.value as? MutableList<*>)
                    ?.takeIf { it.isNotEmpty() }
                    ?.joinToString(",") { (it as Number).toInt().toString() }
            }
            MeetingProfileFieldType.ONLY -> {
                // Sent as-is, and omitted when the value is not an Int.
                meetingProfileField.value as? Int
            }
            MeetingProfileFieldType.FREE -> {
                meetingProfileField.value as? String
            }
            // Example: ["a", "b"] becomes "a,b". An empty array gives null.
            MeetingProfileFieldType.TAGS -> {
                (meetingProfileField.value as? Array<String>)
                    ?.takeIf { it.isNotEmpty() }
                    ?.joinToString(",")
            }
            MeetingProfileFieldType.FILE -> {
                meetingProfileField.value as? String
            }
        }

        map.put("value", value)

        return map
    }

    override fun scrollIsOnTop(): Boolean {
        // The list is at the top when it can no longer scroll upward.
        return !binding.fragmentMeetingEditProfileList.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        binding.fragmentMeetingEditProfileList.smoothScrollToPosition(0)
    }

    /**
     * Saves the edited profile, including inserted placeholders, together with the flag, so
     * restoring does not insert the placeholders again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(MEETING_PROFILE_KEY, this.networkingProfile)
        outState.putBoolean(PLACEHOLDERS_ADDED_KEY, placeholdersAdded)
        super.onSaveInstanceState(outState)
    }

    /**
     * Inclusive comparison against MAX_FILE_SIZE in the units reported by the resolver's size
     * column.
     */
    private fun isSizeValid(size: Long) = size <= MAX_FILE_SIZE

    /**
     * A picked file waiting for upload, keyed by field id. extension holds the MIME type given in
     * finalizeFilePicking.
     */
    data class MeetingProfileFileField(
        val id: Int,
        val uri: Uri,
        val name: String,
        val extension: String,
    )

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        private const val FILE_CHOOSER_CODE = 0
        private const val MAX_FILE_SIZE = 10_240_000L
        private const val MEETING_PROFILE_KEY = "meeting_profile"
        private const val PLACEHOLDERS_ADDED_KEY = "placeholders_added"
        private const val PARTICIPANT_ID_KEY = "participant_id"
        private const val LOCATION_ID_KEY = "location_id"

        /**
         * The parameter order is profile, locationId, participantId, so callers must pass the ids
         * in that order.
         */
        fun create(networkingProfile: NetworkingProfile, locationId: Int, participantId: Int) = NetworkingEditProfileFragment()
            .apply {
                arguments = Bundle().apply {
                    putParcelable(MEETING_PROFILE_KEY, networkingProfile)
                    putInt(LOCATION_ID_KEY, locationId)
                    putInt(PARTICIPANT_ID_KEY, participantId)
                }
            }
    }
}
