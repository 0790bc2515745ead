/*
 * Turns file actions from the registration form (pick, delete, view) into dialogs, system intents
 * and results sent to the attached fragment. attach must run before any file action, early in the
 * fragment's lifecycle, because it registers the activity-result launcher; it also stores the
 * fragment and callback, and detach clears all three. A pick stores the tapped field and position
 * in selectedFileData and launches the picker. When a result comes back, the file size is checked,
 * confirmation is asked if the field already has a value, and a PickedFile is built from the
 * stored selection. Deletes go through a confirmation dialog before OnFileDeleted is sent.
 */
package imagina.imaginaconnect.ui.module.registration.form.action_handler

import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import imagina.imaginaconnect.R
import imagina.imaginaconnect.manager.picker.file.FilePicker
import imagina.imaginaconnect.manager.picker.file.FilePickerOptions
import imagina.imaginaconnect.manager.picker.file.FilePickerResult
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.utils.form.BaseFormAdapter
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment

/**
 * This class handle all actions performed in registration form
 */
class RegistrationFormActionHandler(
    private val filePropertyReader: FilePropertyReader = FilePropertyReader.Default
) : BaseFormAdapter.OnActionPerformedListener {
    private var fragment: Fragment? = null
    private var launcher: ActivityResultLauncher<Intent>? = null

    /**
     * The no-op default drops results produced before attach or after detach.
     */
    private var callback: (RegistrationFormActionHandlerResult) -> Unit = {}

    /**
     * Holds the pending selection across the asynchronous picker round trip; it is reset only
     * after a pick is finalized, not when the picker is cancelled, the size is rejected or the
     * replace dialog is dismissed.
     */
    private var selectedFileData: SelectedFileData = SelectedFileData.empty


    fun attach(fragment: Fragment, callback: (RegistrationFormActionHandlerResult) -> Unit) {
        this.fragment = fragment
        this.callback = callback
        // Picker results reach onFilePickerResult through this launcher; while it is null, a pick
        // stores the selection but opens nothing.
        launcher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            FilePicker.provideFileResultCallback(this::onFilePickerResult)
        )
    }

    fun detach() {
        fragment = null
        launcher = null
        callback = {}
    }

    override fun onActionPerformed(action: BaseFormAdapter.BaseFormAction) {
        handle(action)
    }

    /**
     * Action on view clicked in the registration form
     */
    fun handle(action: BaseFormAdapter.BaseFormAction) {
        when (action) {
            is BaseFormAdapter.BaseFormAction.FilePickerClickAction -> {
                // Each proposition title of the field is passed to the picker as an allowed
                // extension, and the field and row position are kept so the later result can be
                // matched back to its row.
                pickFile(
                    extensions = action.field.propositions.map { it.title },
                    selectedFileData = SelectedFileData(
                        selectedField = action.field, selectedPosition = action.position
                    ),
                )
            }
            is BaseFormAdapter.BaseFormAction.FileDeleteClickAction -> {
                displayDeleteFileDialog(action.field, action.position)
            }
            is BaseFormAdapter.BaseFormAction.FileContentClickAction -> {
                showFile(action.link)
            }
        }
    }

    /**
     * Pick a file
     */
    private fun pickFile(extensions: List<String>, selectedFileData: SelectedFileData) {
        this.selectedFileData = selectedFileData
        launcher?.also {
            FilePicker.startFilePicker(
                it, options = FilePickerOptions(
                    extensions = extensions,
                    chooserTitle = "Choose a file"
                )
            )
        }
    }

    /**
     * Only a successful pick with an available content resolver goes further; any other result is
     * ignored and the stored selection stays.
     */
    private fun onFilePickerResult(result: FilePickerResult) {
        when (result) {
            is FilePickerResult.Success -> fragment?.context?.contentResolver?.also { contentResolver ->
                if (filePropertyReader.readSize(contentResolver, result.uri).isValidFileSize()) {
                    displayReplaceFileDialog(result.uri)
                } else {
                    onInvalidSize()
                }
            }
            else -> {
                // Nothing to do
            }
        }
    }

    /**
     * Display a dialog when a file is already loaded able to ask for replacement
     */
    private fun displayReplaceFileDialog(uri: Uri) {
        // Asks first only when the stored field already holds a non-empty value; a null field or
        // an empty value goes straight to finalizing.
        if (selectedFileData.selectedField.shouldDisplayPickFileDialog()) {
            fragment?.context?.also { context ->
                AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.want_replace_file)
                    .setPositiveButton(R.string.to_replace) { _, _ -> finalizeFilePicking(uri) }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        } else {
            finalizeFilePicking(uri)
        }
    }

    private fun BaseFormQuestion<String>?.shouldDisplayPickFileDialog() = !this?.value.isNullOrEmpty()

    /**
     * Display a dialog explaining that the file size is not accepted
     */
    private fun onInvalidSize() {
        fragment?.context?.also { context ->
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.warning)
                .setMessage(R.string.file_must_not_exceed_10_mo)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    /**
     * Finalize the file picking.
     * It will compute the file extension and the file name
     */
    private fun finalizeFilePicking(uri: Uri) {
        // The extension comes from the content resolver's MIME type and is empty when it is
        // unknown. If no name can be read, a name such as file_<millis>.pdf is generated, or just
        // file_<millis> with no extension.
        fragment?.context?.also { context ->
            val extension =
                MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver?.getType(uri)).orEmpty()
            val name = filePropertyReader.readName(context.contentResolver, uri)
                ?: "file_${System.currentTimeMillis()}" + if (extension.isNotEmpty()) ".$extension" else ""

            // selectedField is force-unwrapped, so this step requires a field stored by pickFile;
            // id and orderTicketId fall back to -1 when absent.
            callback(
                RegistrationFormActionHandlerResult.PickedFile(
                    selectedField = selectedFileData.selectedField!!,
                    registrationFileData = RegistrationStepFormFragment.RegistrationFileData(
                        id = selectedFileData.selectedField?.id ?: -1,
                        orderTicketId = selectedFileData.selectedField?.orderTicketId ?: -1,
                        uri = uri,
                        name = name,
                        extension = extension,
                    ),
                    position = selectedFileData.selectedPosition
                )
            )
        }
        // Runs even when no context was available, so the next pick starts from an empty
        // selection.
        selectedFileData = SelectedFileData.empty
    }

    /**
     * Handle the click on the delete button of a file
     */
    private fun displayDeleteFileDialog(question: BaseFormQuestion<String>, position: Int) {
        fragment?.context?.also { context ->
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.warning)
                .setMessage(R.string.want_delete_file)
                .setPositiveButton(R.string.delete) { _, _ -> deleteFile(question, position) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Notify that the file of the field has been deleted
     */
    private fun deleteFile(field: BaseFormQuestion<String>, position: Int) {
        callback(RegistrationFormActionHandlerResult.OnFileDeleted(field, position))
    }

    /**
     * Show a file
     */
    private fun showFile(link: String) {
        fragment?.activity?.also { activity ->

            val uri = Uri.parse(link)
            // Both http and https count as online and open directly; any other scheme is treated
            // as local content.
            val isOnline = uri.scheme?.startsWith("http") == true
            val intent: Intent = if (isOnline) {
                Intent(Intent.ACTION_VIEW, uri)
            } else {
                // Local content is copied to a temporary file named after its display name, or an
                // empty name if none is found, then shared through the FileProvider authority.
                val fileName = filePropertyReader.readName(activity.contentResolver, uri)
                val file = SynchronizationWebServices.createTempFile(activity, uri, fileName.orEmpty())
                Intent(
                    Intent.ACTION_VIEW,
                    FileProvider.getUriForFile(activity, "img.imaginaconnect.provider", file!!)
                ).apply {
                    // Grants the viewer app read access to the provider URI, which it could not
                    // open otherwise.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
            }

            // startActivity throws when no app can handle the intent, so a toast is shown instead.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                Toast.makeText(activity, "No activity can handle this !", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun Long.isValidFileSize() = this <= MAX_FILE_SIZE_ACCEPTED

    /**
     * 10240000 bytes is 10000 × 1024, the limit the warning dialog calls 10 Mo. isValidFileSize
     * compares with <=, so a file of exactly this size is accepted and one byte more is rejected.
     */
    companion object {
        // accept 10mo max
        const val MAX_FILE_SIZE_ACCEPTED = 10240000L
    }
}
