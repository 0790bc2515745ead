/*
 * Shows the result of a quiz answer and records it with the server. Once the localization
 * repository has loaded, the screen binds its views from the intent extras set by createIntent.
 * The end button calls sendAnswer. A success sets answerSent and closes with RESULT_OK, while a
 * failure only shows the error on the button. binding is first assigned when the repository loads,
 * and the click listener that reads it is attached in the same step.
 */
package imagina.imaginaconnect.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import androidx.databinding.DataBindingUtil
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ActivityGameAnswerBinding
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.webservice.createCallback

/**
 * Answer screen of a quiz step: sends the chosen proposition once, shows whether it was right with
 * the answer's text and image, and returns RESULT_OK when closed with its button.
 */
class GameAnswerActivity : LocalizationActivity(R.layout.activity_game_answer, false) {

    /**
     * Holds the texts bound to the layout's answer variable.
     */
    class UIGameAnswer(val title: String, val content: String)

    companion object {
        private const val EXTRA_PROPOSITION_ID = "proposition_id"
        private const val EXTRA_MODULE_CONTENT_ID = "module_content_id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_CONTENT = "content"
        private const val EXTRA_IMAGE = "image"
        private const val EXTRA_IS_GOOD_ANSWER = "is_good_answer"

        /**
         * Builds the intent this screen reads. A null title or content is shown as empty text, and
         * a null image is handed to loadImage as it is.
         */
        fun createIntent(
            context: Context,
            propositionId: Long,
            moduleContentId: Long,
            title: String?,
            content: String?,
            image: String?,
            isGoodAnswer: Boolean
        ): Intent = Intent(context, GameAnswerActivity::class.java)
            .putExtra(EXTRA_PROPOSITION_ID, propositionId)
            .putExtra(EXTRA_MODULE_CONTENT_ID, moduleContentId)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_CONTENT, content)
            .putExtra(EXTRA_IMAGE, image)
            .putExtra(EXTRA_IS_GOOD_ANSWER, isGoodAnswer)
    }

    private lateinit var binding: ActivityGameAnswerBinding
    /**
     * Set only after the server accepted the answer, so a later tap closes the screen without
     * sending it again.
     */
    private var answerSent = false

    override fun onLocalizationRepositoryLoaded() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_game_answer)
        // A missing extra counts as a wrong answer, which shows the red cross icon.
        val isGoodAnswer = intent.getBooleanExtra(EXTRA_IS_GOOD_ANSWER, false)
        binding.answer = UIGameAnswer(intent.getStringExtra(EXTRA_TITLE).orEmpty(), intent.getStringExtra(EXTRA_CONTENT).orEmpty())
        binding.activityGameAnswerImage.loadImage(intent.getStringExtra(EXTRA_IMAGE))
        binding.activityGameAnswerIcon.setImageResource(if (isGoodAnswer) R.drawable.meeting_button_check_single else R.drawable.ic_close)
        binding.activityGameAnswerIcon.imageTintList = ColorStateList.valueOf(
            resources.getCompatColor(if (isGoodAnswer) R.color.colorGreenAccept else R.color.colorRedRefused)
        )
        binding.activityGameAnswerEnd.setOnClickListener { sendAnswer() }
    }

    /**
     * The answer is recorded before the screen closes; on failure the button shows the error and
     * the screen stays.
     */
    private fun sendAnswer() {
        // Once the answer is recorded, further taps skip the request and just close.
        if (answerSent) {
            close()
            return
        }
        binding.activityGameAnswerEnd.startAnimation()
        // A missing extra is read as 0, so the module content id is sent as the Int 0 and the
        // proposition id as the string "0".
        SynchronizationWebServices.sendGameAnswer(
            this,
            intent.getLongExtra(EXTRA_MODULE_CONTENT_ID, 0L).toInt(),
            intent.getLongExtra(EXTRA_PROPOSITION_ID, 0L).toString(),
            createCallback(
                {
                    answerSent = true
                    close()
                },
                { binding.activityGameAnswerEnd.displayError() }
            )
        )
    }

    /**
     * RESULT_OK is set only on this path, so the caller knows the screen ended through its button.
     */
    private fun close() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
