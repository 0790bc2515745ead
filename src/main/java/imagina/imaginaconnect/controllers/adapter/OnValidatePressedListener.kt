/*
 * Callback that receives the circular button whose validate press triggered it.
 */
package imagina.imaginaconnect.controllers.adapter

import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton

interface OnValidatePressedListener {

    fun onValidatePressed(button : ImaginaCircularButton)

}
