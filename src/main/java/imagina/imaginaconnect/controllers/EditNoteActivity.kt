/*
 * Shows an editable text field prefilled from an intent extra and returns the edited text when the
 * user taps the action bar's home button. The field and action bar are set up only after the
 * localization repository has loaded.
 */
package imagina.imaginaconnect.controllers

import android.content.Intent
import android.view.MenuItem
import android.widget.EditText
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.localization.LocalizationActivity

class EditNoteActivity : LocalizationActivity(R.layout.activity_edit_note) {
    private lateinit var etInput: EditText

    companion object {
        const val EXTRA_NOTE_DATA = "extra_note_data"
    }

    override fun onLocalizationRepositoryLoaded() {
        setContentView(R.layout.activity_edit_note)

        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setTitle(R.string.note_edition)
        }

        etInput = findViewById(R.id.activity_edit_note_et_input)
        val previousNote = intent.getStringExtra(EXTRA_NOTE_DATA)
        // A missing extra leaves the field empty.
        previousNote?.let { etInput.append(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button always reports RESULT_OK with the current text under the literal
                // key "note", even when it is unchanged or empty.
                val resultIntent = Intent().apply {
                    putExtra("note", etInput.text.toString())
                }
                setResult(RESULT_OK, resultIntent)
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
