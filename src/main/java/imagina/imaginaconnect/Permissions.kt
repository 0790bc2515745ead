/*
 * Wraps Android runtime permission checks and requests in one-line helpers. Each is...Enabled
 * function returns true only when every permission it checks is granted. Request helpers come in
 * fragment and activity overloads. The overloads without a code pass one of the constants at the
 * bottom, so the caller compares the code received in onRequestPermissionsResult with that
 * constant to know which request answered.
 */
package imagina.imaginaconnect

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Declare the permission codes in the fragment or activity so we can match the result with permission request
 * @param: context
 * @return: True/False
 * */

fun isLocationPermissionEnabled(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

fun isCameraPermissionEnabled(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}

fun isStoragePermissionEnabled(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}

/**
 * Checks READ_CONTACTS, the same permission that requestCallPermission asks for.
 */
fun isCallPermissionEnabled(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
}

fun isRecordAudioPermissionEnabled(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
}

fun isBluetoothPermissionEnabled(context: Context): Boolean {
    // Both Bluetooth permissions must be granted. If either one is denied, the result is false.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
}

/**
 * Fragment.requestPermissions sends the answer to this fragment's own onRequestPermissionsResult,
 * not the host activity's.
 */
fun requestLocationPermission(fragment: Fragment, resultCode: Int) {
    // Asks for fine and coarse location together, while isLocationPermissionEnabled checks only
    // fine. A user who grants only approximate location therefore still reads as not enabled.
    fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), resultCode)
}

fun requestStoragePermission(fragment: Fragment, resultCode: Int) {
    fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), resultCode)
}

fun requestCameraPermission(fragment: Fragment, resultCode: Int) {
    fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), resultCode)
}

fun requestCallPermission(fragment: Fragment, resultCode: Int) {
    fragment.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), resultCode)
}

fun requestRecordAudioPermission(fragment: Fragment, resultCode: Int) {
    fragment.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), resultCode)
}

/**
 * ActivityCompat sends the answer to the activity's onRequestPermissionsResult.
 */
fun requestRecordAudioPermission(activity: AppCompatActivity, resultCode: Int) {
    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), resultCode)
}

fun requestCameraPermission(activity: AppCompatActivity, resultCode: Int) {
    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), resultCode)
}

fun requestStoragePermission(activity: AppCompatActivity, resultCode: Int) {
    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), resultCode)
}

/**
 * Each code-less overload forwards to the overload above that takes a code, passing the matching
 * constant.
 */
fun requestLocationPermission(fragment: Fragment) { //Preset to 1
    requestLocationPermission(fragment, LOCATION_PERMISSION)
}

fun requestStoragePermission(fragment: Fragment) { //Preset to 2
    requestStoragePermission(fragment, STORAGE_PERMISSION)
}

fun requestCameraPermission(fragment: Fragment) { //Preset to 0
    requestCameraPermission(fragment, CAMERA_PERMISSION)
}

fun requestCallPermission(fragment: Fragment) { //Preset to 3
    requestCallPermission(fragment, CALL_PERMISSION)
}

fun requestRecordAudioPermission(fragment: Fragment) { //Preset to 4
    requestRecordAudioPermission(fragment, RECORD_AUDIO_PERMISSION)
}

fun requestRecordAudioPermission(activity: AppCompatActivity) { //Preset to 4
    requestRecordAudioPermission(activity, RECORD_AUDIO_PERMISSION)
}

fun requestCameraPermission(activity: AppCompatActivity) { //Preset to 0
    requestCameraPermission(activity, CAMERA_PERMISSION)
}

fun requestStoragePermission(activity: AppCompatActivity) { //Preset to 2
    requestStoragePermission(activity, STORAGE_PERMISSION)
}

/**
 * Value to declare in the onRequestPermissionsResult in Activity or Fragment
 */
const val CAMERA_PERMISSION: Int = 0
/**
 * The codes are distinct so a single onRequestPermissionsResult can tell the requests apart. They
 * are small enough for the fragment request path, which only accepts codes that fit in the lower
 * 16 bits.
 */
const val LOCATION_PERMISSION: Int = 1
const val STORAGE_PERMISSION = 2
const val CALL_PERMISSION: Int = 3
const val RECORD_AUDIO_PERMISSION: Int = 4
const val BLUETOOTH_PERMISSION: Int = 5
