/*
 * Registration form entries passed between screens as a Parcelable, where only email is required
 * and @JvmOverloads gives Java the shorter constructors.
 */
package imagina.imaginaconnect.models.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InscriptionInformations @JvmOverloads constructor(
    val email: String,
    val firstName: String = "",
    val lastName: String = "",
    val password: String = "",
    val gender: String = ""
) : Parcelable
