/*
 * Interface with one method taking a ToastMessage and two methods taking a ToastMessageView.
 */
package imagina.imaginaconnect.ressources.toast

import imagina.imaginaconnect.models.entities.ToastMessage

interface ToastMessageManager {
    fun show(toastMessage: ToastMessage)
    fun addToast(view: ToastMessageView)
    fun removeToast(view: ToastMessageView)
}
