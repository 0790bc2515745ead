package imagina.imaginaconnect.debug

import android.content.Context
import android.util.Log
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Region

/**
 * A separate logger intended for beacon technology.
 * The [log] method in this class allows to write and/or print a logged message.
 * A full formatted log line written to the file is defined as follows:
 * - [SEVERITY] timestamp: message
 *
 * Where `severity` can be VERBOSE, DEBUG, INFO, WARN or ERROR matching
 * the severity level provided as a parameter of the log function.
 * Also, the output of this debugger is sent to Logcat and, when requested, to a local file:
 *
 * - The filename is `beacon_debug.txt` and it is located on the default application's storage directory.
 * - In contrast with the output to local (public) directory, it may require extra effort to access files on application's private storage.
 *   In order to solve this issue, you must first enable USB Debugging and install adb (Android Debug Bridge) command line tool.
 *   Connect the android device to a usb port and run the following command:
 *   %ANDROID_SDK_FOLDER%\platform-tools> adb devices
 *   Take note of the device name displayed after running the above command.
 *   This device name is going to be used in the following command:
 *   %ANDROID_SDK_FOLDER%\platform-tools> adb -s {DEVICE_NAME} shell
 *   After that, it's possible to navigate the Android filesystem where `r`ead or `i`nspect
 *   any file needed to review; this can be done using the following commands for example: `ls`, `cd`, `cat`, etc.
 * - More info can be found on of [Android Docs Data and File Storage Overview](https://developer.android.com/training/data-storage).
 *
 * Also, it's possible to log messages from several services or modules using the [log] method with an additional argument `tag`.
 * This feature enables you to filter the log messages from a given area of interest. Use carefully. ;)
 */
class BeaconDebugger private constructor(context: Context) {

    private val context: Context = context

    fun log(message: String) {
        log(TAG, message, Level.VERBOSE, false)
    }

    fun log(tag: String, message: String) {
        log(tag, message, Level.VERBOSE, false)
    }

    fun log(tag: String, message: String, level: Level) {
        log(tag, message, level, false)
    }

    /**
     * Logcat always gets the message, but the file only gets it when writeToFile is true. The
     * three shorter overloads always pass false, so only a call naming writeToFile = true adds to
     * the file.
     */
    fun log(tag: String = TAG, message: String, level: Level = Level.VERBOSE, writeToFile: Boolean = false) {
        // Direct the message to the matching logging level:
        when (level) {
            BeaconDebugger.Level.VERBOSE -> Log.v(tag, message)
            BeaconDebugger.Level.DEBUG   -> Log.d(tag, message)
            BeaconDebugger.Level.INFO    -> Log.i(tag, message)
            BeaconDebugger.Level.WARN    -> Log.w(tag, message)
            BeaconDebugger.Level.ERROR   -> Log.e(tag, message)
        }
        if (writeToFile) {
            writeToFile(message, level)
        }
    }

    /**
     * Write the [data] to the Local File System referenced by [FILE_NAME].
     * The [level] parameter is for formatting purposes only.
     *
     * @param data The string container written to the file.
     * @param level The logging level according to its severity.
     */
    private fun writeToFile(data: String, level: Level = Level.VERBOSE) {
        // MODE_APPEND keeps earlier entries, so the file accumulates across calls and app
        // restarts. Each call opens and closes the file again.
        try {
            // Use of APPEND on Open mode:
            val fOut = this.context.openFileOutput(FILE_NAME, Context.MODE_APPEND)
            val outputWriter = OutputStreamWriter(fOut)
            outputWriter.append(createLogMessage(level, data))

            // Close the writer:
            outputWriter.close()
            fOut.close()
        } catch (e: Exception) {
            // writeToFile is false here, so a failing write logs to Logcat only and cannot call
            // writeToFile again.
            log(TAG, "Error writing to debug file $e", BeaconDebugger.Level.ERROR, false)
        }
    }

    /**
     * Generates a formatted message with a given [level] of severity and the [message] passed as arguments.
     *
     * @param level The logging level according to its severity.
     * @param message The message we want to transmit to the logging output stream.
     *
     * @return Returns a formatted message with the following pattern: [LEVEL] yyyy-MM-dd HH:mm:ss:SSS: message.
     */
    private fun createLogMessage(level: Level, message: String): String {
        // Every enum constant has a branch, so adding a Level without a label here stops the
        // build.
        val levelName = when(level) {
            Level.VERBOSE -> "VERBOSE"
            Level.DEBUG -> "DEBUG"
            Level.INFO -> "INFO"
            Level.WARN -> "WARN"
            Level.ERROR -> "ERROR"
        }
        // Data object that holds the current date:
        val date = Calendar.getInstance().time
        // Produces "[WARN] yyyy-MM-dd HH:mm:ss:SSS: text" plus a newline, using the device's
        // default time zone. Milliseconds follow a colon, not a dot. A message that contains
        // newlines spans several file lines.
        return "[$levelName] ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.FRANCE).format(date)}: $message\n"
    }

    // **********************************************************************
    // NESTED TYPES
    // **********************************************************************

    /**
     * Verbosity level taxonomy:
     *
     * - Error: Bug but unexpected error.
     * - Warning: Abnormal activities but verified by the application's management (i.e.: 500x, 404...).
     * - Info: Armchair QA -> Tells you what happened. Information useful to functional QA team.
     * - Debug: Stability QA -> Maybe you could save this logger for your QA in case of validation of the app.
     * - Verbose: Verbose -> It's the noisiest, use only for development and remove any statement once the process is verified.
     */
    enum class Level {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    // **********************************************************************
    // OBJECT
    // **********************************************************************

    /**
     * Implement the Singleton design pattern on the [BeaconDebugger].
     * This ensures that solely one instance of this type exists at any given point in the life of the application
     * and provides a global point of access to it.
     */
    companion object {
        private const val TAG = "BeaconDebugger"
        private const val FILE_NAME = "beacon_debug.txt"

        /**
         * Volatile lets threads that read the public INSTANCE without the lock see the instance
         * assigned inside getInstance.
         */
        @Volatile
        var INSTANCE: BeaconDebugger? = null

        @JvmStatic
        fun getInstance(context: Context) =
            // Synchronized means that this code can only be executed by one thread at a time
            // i.e., if multiple threads call `getInstance` at same time, only one will be executed in the synchronized block
            synchronized(this) {
                // Only the first caller's context is kept. Later calls return that same instance
                // and ignore their context.
                INSTANCE ?: BeaconDebugger(context).also {
                    INSTANCE = it
                }
            }

        @JvmStatic
        fun formatRegion(region: Region):String {
            return "Region [ uniqueId=${region.uniqueId}, id1=${region.id1}, id2=${region.id2}, id3=${region.id3}]"
        }

        @JvmStatic
        fun formatBeacon(beacon: Beacon):String {
            return "Beacon [ rssi=${beacon.rssi}, distance=${beacon.distance}, bluetoothName=${beacon.bluetoothName}, id1=${beacon.id1}, id2=${beacon.id2}, id3=${beacon.id3}]"
        }

        /**
         * Every beacon is followed by ", ", so two beacons give "Collection(2) [Beacon [...],
         * Beacon [...], ]" and an empty collection gives "Collection(0) []".
         */
        @JvmStatic
        fun formatBeacons(beacons: Collection<Beacon>):String {
            val buffer = StringBuilder()
            buffer.append("Collection(${beacons.size}) [")
            beacons.forEach {
                buffer.append(formatBeacon(it))
                buffer.append(", ")
            }
            buffer.append("]")

            return buffer.toString()
        }

    }

}
