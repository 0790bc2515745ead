/*
 * Declares a Spinner extension taking a drop-down icon resource, corner radius, background color,
 * and border stroke and color, each with a default.
 */
package imagina.imaginaconnect.ui.common.view_extension

import android.graphics.Color
import android.widget.Spinner

import imagina.imaginaconnect.R

fun Spinner.applySpinnerBackground(
   dropDownIcon: Int = R.drawable.ic_back_arrow,
   cornerRadius: Float = 0f,
   backgroundColor: Int = Color.WHITE,
   borderStroke: Int = 0,
   borderColor: Int = Color.WHITE,

){

}
