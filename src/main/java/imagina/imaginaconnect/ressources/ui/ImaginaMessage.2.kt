package imagina.imaginaconnect.ressources.ui

import android.graphics.Color
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module.ModuleMessage
import imagina.imaginaconnect.ressources.ClickFunctions

/**
 * A null callback makes the button do nothing. A callback returning true means it handled the
 * click. Returning false falls through to loading the action's content.
 */
fun ImaginaMessage.setup(message: ModuleMessage, id: Int, locationId: Int, actionCallback: ((ModuleMessage.Action) -> Boolean)?) {
    this.setTitle(message.title)
    this.setMessage(message.content)
    // Color.parseColor throws IllegalArgumentException on an unparseable color string, so a bad
    // color in the message aborts setup.
    this.setBackgroundColor(Color.parseColor(message.colorBackground))
    this.setBorderColor(Color.parseColor(message.colorBorder))
    this.customId = id.toString()

    val action = message.action
    if(action != null) {

        this.setButtonText(action.title)
        this.setButtonColor(Color.parseColor(action.color))
        this.setButtonTextColor(Color.parseColor(action.textButtonColor))
        this.setButtonClickListener {

            // Without a callback the click is ignored
            if(actionCallback != null && !actionCallback(action)){
                // The animation only starts when there is content data. The loadContent callback
                // stops it.
                if (action.contentData.isNotEmpty()) {
                    startButtonAnimation()
                }

                (context as? MainActivity)?.let {
                    ClickFunctions.loadContent(
                        mainActivity = it,
                        contentType = action.contentType,
                        contentId = action.contentId,
                        locationId = locationId,
                        jsonAttributes = action.contentData,
                        callback = ActionDataCallback { stopAnimation() },
                        additionalData = null
                    )
                }
            }
        }
    }
}

/**
 * The callback always returns false, so every button click loads the action's content.
 */
fun ImaginaMessage.setup(message: ModuleMessage, id: Int, locationId: Int) {
    setup(message, id, locationId) { false }
}

@JvmOverloads
fun ImaginaMessage.setOnClickListener(message: ModuleMessage, locationId: Int, actionCallback: (ModuleMessage.Action) -> Boolean = {_-> true }) {
    val action = message.action
    if(action != null) {

        this.setButtonClickListener {

            // Only a false result from the callback triggers the default content load.
            if(!actionCallback(action)){
                if (action.contentData.isNotEmpty()) {
                    startButtonAnimation()
                }

                (context as? MainActivity)?.let {
                    ClickFunctions.loadContent(
                        mainActivity = it,
                        contentType = action.contentType,
                        contentId = action.contentId,
                        locationId = locationId,
                        jsonAttributes = action.contentData,
                        callback = ActionDataCallback { stopAnimation() },
                        additionalData = null
                    )
                }
            }
        }
    }
}
