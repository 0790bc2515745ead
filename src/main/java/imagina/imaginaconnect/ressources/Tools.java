/*
 * Collects stateless static helpers used across the app. They map type codes and tab positions to
 * string and layout resources, format dates, durations and distances, and decide beacon proximity
 * from stored zone limits. They also edit bitmaps and view backgrounds and end a user session.
 * Cached images tie several helpers together: guessFileName derives the local file name from a
 * URL, and getStorageURL and getBitmapOffline both reuse it, so an image saved under that name can
 * be found later. Shared state lives in the "Preferences" SharedPreferences file, which
 * getProximity reads and logOut writes.
 */
package imagina.imaginaconnect.ressources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.exifinterface.media.ExifInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.LaunchingActivity;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.droidparts.util.IOUtils;

public class Tools {
    /**
     * Resolves a module detail type code to its localized label. Null and any unlisted code fall
     * back to R.string.undefined_type, so the lookup never fails on unknown input.
     */
    public static String getLabelTypeDetailConnect(Context context, String detailType) {
        int translationRessource;
        if (detailType == null) translationRessource = R.string.undefined_type;
        else switch (detailType) {
            case "interactivity":
                translationRessource = R.string.interactivity;
                break;
            case "form":
                translationRessource = R.string.form;
                break;
            case "folder":
                translationRessource = R.string.folder;
                break;
            case "course":
                translationRessource = R.string.course;
                break;
            case "classified":
                translationRessource = R.string.classifieds;
                break;
            case "networking":
                translationRessource = R.string.networking;
                break;
            case "note":
                translationRessource = R.string.note;
                break;
            case "gallery":
                translationRessource = R.string.gallery;
                break;
            case "streaming":
                translationRessource = R.string.streaming;
                break;
            // The "wiki" code is labelled with the card string rather than a string of its own.
            case "wiki":
                translationRessource = R.string.card;
                break;
            case "reporting":
                translationRessource = R.string.reporting;
                break;
            case "news":
                translationRessource = R.string.news;
                break;
            case "timeline":
                translationRessource = R.string.timeline;
                break;
            case "registration":
                translationRessource = R.string.registration;
                break;
            case "favorite":
                translationRessource = R.string.favorites;
                break;
            case "interest_points":
                translationRessource = R.string.interest_points;
                break;
            // Both codes share the game label by falling through.
            case "quiz_question":
            case "game":
                translationRessource = R.string.game;
                break;
            case "web":
                translationRessource = R.string.web;
                break;
            case "program":
                translationRessource = R.string.program;
                break;
            case "shortcut":
                translationRessource = R.string.shortcut;
                break;
            case "map":
                translationRessource = R.string.map;
                break;
            case "dynamic":
                translationRessource = R.string.dynamic;
                break;
            case "badge_reader":
                translationRessource = R.string.badge_reader;
                break;
            default:
                translationRessource = R.string.undefined_type;
                break;
        }

        return context.getString(translationRessource);
    }

    /**
     * Only the video-call appointment type has a label; null and every other value yield the
     * undefined-type string.
     */
    public static String moduleContentTypeToLabel(Context context, String contentType) {
        int translationRessource = R.string.undefined_type;

        if (contentType != null) {
            switch (contentType) {
                case "networking_appointment_video_call":
                    translationRessource = R.string.video_call;
                    break;
                default:
                    translationRessource = R.string.undefined_type;
                    break;
            }
        }

        return context.getString(translationRessource);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative phrase based on its age in seconds.
     * If parsing fails, the exception is printed and an empty string is returned.
     */
    public static String parseDate(Context context, String date) {

        Locale deviceLocale = LocalizationHelperKt.getDeviceLanguage();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", deviceLocale);

        String dateParsed = "";
        try {
            Date d = sdf.parse(date);
            Date currentDate = new Date();

            // Age in whole seconds. A timestamp in the future gives a negative value, which lands
            // in the first branch. For example, 10800 s is under 86400, so it reads as 3 hours
            // ago.
            long timeDifference = (currentDate.getTime() - d.getTime()) / 1000;

            // Seconds(s), then minutes(m), then hours(h), then day(s)...
            if (timeDifference < 60) dateParsed = context.getString(R.string.just_now);
            else if (timeDifference < 120) dateParsed = context.getString(R.string.one_minute_ago);
            else if (timeDifference < 3600)
                dateParsed = context.getString(R.string.x_minutes_ago, (int) timeDifference / 60);
            else if (timeDifference < 7200) dateParsed = context.getString(R.string.one_hour_ago);
            else if (timeDifference < 86400)
                dateParsed = context.getString(R.string.x_hours_ago, (int) timeDifference / 60 / 60);
            else if (timeDifference < 86400 * 2) {
                SimpleDateFormat hourDate = new SimpleDateFormat("HH:mm", deviceLocale);
                dateParsed = context.getString(R.string.yesterday_at) + hourDate.format(d);
            } else if (timeDifference >= 86400 * 2) {
                SimpleDateFormat hourDate = new SimpleDateFormat("dd MMMM yyyy", deviceLocale);
                dateParsed = context.getString(R.string.notif_at, hourDate.format(d));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateParsed;
    }

    /**
     * Renders the UTF-8 bytes of the text as one unsigned hexadecimal number; the sign argument 1
     * keeps a high first byte from making it negative. For example, "A" (0x41) gives "41". Leading
     * zero bytes vanish, since a number has no leading zeros.
     */
    public static String toHex(String arg) {
        byte[] encodedhash = arg.getBytes(StandardCharsets.UTF_8);
        return String.format("%x", new BigInteger(1, encodedhash));
    }

    /**
     * Null or empty input returns false before the platform email pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Returns -1 when the activity is not a MainActivity or has no tab layout, so callers can tell
     * that no tab is known.
     */
    public static int getSelectedTabPosition(Activity activity) {
        int tabPosition = -1;

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.getTabLayout() != null)
                tabPosition = mainActivity.getTabLayout().getSelectedTabPosition();
        }

        return tabPosition;
    }

    /**
     * For an activity with no known tab, a checked position of -1 also counts as selected, since
     * both sides are -1.
     */
    public static boolean isCurrentTabSelected(Activity activity, int checkedTabPosition) {
        int currentTab = Tools.getSelectedTabPosition(activity);
        return checkedTabPosition == currentTab;
    }

    /**
     * Buckets the beacon's estimated distance using zone limits kept in preferences: a negative
     * distance gives 4, below zone 1's limit gives 1, below zone 2's limit gives 2, and anything
     * else gives 3. Missing keys default to 0, so with no limits stored every non-negative
     * distance returns 3.
     */
    public static int getProximity(Context context, Beacon beaconInRange) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        int proximity;
        double distance = beaconInRange.getDistance();
        if (distance < 0) {
            proximity = 4;
        } else if (distance < preferences.getFloat("DISTANCE_MAX_ZONE_1", 0)) {
            proximity = 1;
        } else if (distance < preferences.getFloat("DISTANCE_MAX_ZONE_2", 0)) {
            proximity = 2;
        } else {
            proximity = 3;
        }
        return proximity;
    }

    /**
     * Creates an empty JPEG file in the shared Pictures directory. File.createTempFile inserts a
     * random number between the "IMG_" timestamp prefix and ".jpg", so two calls in the same
     * second still get distinct files.
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Builds a file URL for the app-private file named by guessFileName, the same name
     * getBitmapOffline opens, so a cached download can be referenced by URL.
     */
    public static String getStorageURL(Context context, String bigURL) {
        return "file:///" + context.getFileStreamPath(guessFileName(bigURL)).getAbsolutePath();
    }

    /**
     * Reads the EXIF orientation of the file at imagePath and rotates the already decoded bitmap
     * to match. Flipped, normal or undefined orientations return the input bitmap as is.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, String imagePath) throws IOException {
        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Bitmap rotatedBitmap = bitmap;
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateImage(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateImage(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateImage(bitmap, 270);
                break;
        }
        return rotatedBitmap;
    }

    /**
     * Looks up the file path column of a media content URI through an activity-managed cursor and
     * returns the value in its first row.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // Utils
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Stretches the source to exactly maxWidth by maxHeight, scaling each axis on its own, so
     * aspect ratio is not kept.
     */
    public static Bitmap resizeBitmap(Bitmap source, int maxWidth, int maxHeight) {
        Bitmap output = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

        float ratioX = maxWidth / (float) source.getWidth();
        float ratioY = maxHeight / (float) source.getHeight();
        float middleX = maxWidth / 2f;
        float middleY = maxHeight / 2f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the output centre, with the source drawn centred there, maps the source
        // edges onto the output edges. For 200x100 into 100x100, ratioX is 0.5: the left edge
        // drawn at x = -50 maps to 50 + (-50 - 50) * 0.5 = 0, and the right edge at 150 maps to
        // 100.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(output);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(source, middleX - source.getWidth() / 2, middleY - source.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return output;
    }

    /**
     * Uses the platform file name guess, except for URLs containing both "marker" and "parcours".
     * Those use their last path segment as an id, so ".../parcours/marker/42" becomes
     * "course-marker-42.png".
     */
    public static String guessUrlFileName(String fileUrl) {
        String fileName = URLUtil.guessFileName(fileUrl, null, null);
        if (fileUrl.contains("marker") && fileUrl.contains("parcours")) {
            String[] split = fileUrl.split("/");
            String inputId = split[split.length - 1];
            fileName = "course-marker-" + inputId + ".png";
        }
        return fileName;
    }

    /**
     * Requires the view's current background to be a GradientDrawable, or the cast throws.
     * Mutating and copying through the constant state gives a drawable that can be recoloured
     * without touching other views built from the same resource. Radius and stroke are given in dp
     * and converted with display metrics: 8 dp at density 2 becomes 16 px.
     */
    public static void roundBackgroundCorner(Context context, View item, int backgroundColor, int tintColor, float cornerRadius, float strokeSize) {
        GradientDrawable drawable = (GradientDrawable) item.getBackground().mutate().getConstantState().newDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics()));
        drawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeSize, context.getResources().getDisplayMetrics()), tintColor);
        item.setBackground(drawable);
    }

    /**
     * Same as the overload above, with the stroke drawn in the background colour.
     */
    public static void roundBackgroundCorner(Context context, View item, int backgroundColor, float cornerRadius, float strokeSize) {
        roundBackgroundCorner(context, item, backgroundColor, backgroundColor, cornerRadius, strokeSize);
    }

    /**
     * Builds a new background with no stroke, because a size of 0 skips setStroke.
     */
    public static void roundBackgroundCorner(View item, int backgroundColor, float cornerRadius) {
        roundBackgroundCorner(item, backgroundColor, cornerRadius, 0, 0);
    }

    /**
     * Unlike the Context overloads, this replaces any existing background and takes radius and
     * stroke width in raw pixels.
     */
    public static void roundBackgroundCorner(View item, int backgroundColor, float cornerRadius, int strokeColor, int strokeSize) {
        GradientDrawable drawable = new GradientDrawable();
        if (strokeSize > 0) drawable.setStroke(strokeSize, strokeColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(backgroundColor);
        item.setBackground(drawable);
    }

    /**
     * Does nothing for a null activity. The view must be attached to a window for its token to
     * dismiss the keyboard.
     */
    public static void closeKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the package's versionName, or an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Formats a distance in metres. -1 or less returns null, 0 gives the "near" string and under
     * 16 keeps the float. Under 1000 rounds to the nearest 10 (234 becomes 230), and from 1000 up
     * it switches to kilometres with one decimal (1260 becomes "1.3").
     */
    public static String convertDistanceToString(Context context, float distance) {
        String post_text;
        if (distance <= -1) post_text = null;
        else if (distance == 0) post_text = context.getString(R.string.near);
        else if (distance < 16)
            post_text = context.getString(R.string.interest_points_distance_m_float, distance);
        else if (distance < 1000)
            post_text = context.getString(R.string.interest_points_distance_m, Math.round(distance / 10) * 10);
        else
            post_text = context.getString(R.string.interest_points_distance_km, new DecimalFormat("#.#").format(distance / 1000.0));

        return post_text;
    }

    /**
     * Asks for confirmation and calls logOut only on the positive button; cancelling just closes
     * the dialog.
     */
    public static void displayLogOutPopup(final Context context) {
        new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.log_out))
                .content(context.getResources().getString(R.string.want_log_out))
                .positiveText(context.getResources().getString(R.string.log_out))
                .negativeText(context.getResources().getString(R.string.cancel))
                .onPositive((dialog, which) -> logOut(context))
                .onNegative((dialog, which) -> {

                })
                .show();
    }

    /**
     * Ends the session: stores userId "0" and isConnected false, clears the notification badge and
     * closes the calling activity. It then resets the web-service user id, opens
     * LaunchingActivity, asks the server to drop the device token and logs out of Facebook. A null
     * context skips all of it.
     */
    public static void logOut(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            // apply updates the in-memory preferences at once and writes to disk later, so
            // LaunchingActivity already sees the user as disconnected.
            preferences.edit().putString("userId", "0").putBoolean("isConnected", false)
                    .apply();
            if (context instanceof MainActivity) ((MainActivity) context).setBadgeNotif(0);
            if (context instanceof Activity) ((Activity) context).finish();
            SynchronizationWebServices.setUserId(0);
            Intent intent = new Intent(context, LaunchingActivity.class);
            context.startActivity(intent);
            SynchronizationWebServices.sendDeviceTokenDelete(context);

            // Facebook
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Above API 21 the drawable is tinted directly; older versions go through DrawableCompat.
     */
    public static void setTint(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(color);
        } else {
            DrawableCompat.setTint(
                    DrawableCompat.wrap(drawable),
                    color
            );
        }
    }

    /**
     * Returns null for a null URL. Marker image URLs are named by the MD5 of the full URL plus
     * ".png", so marker URLs that end the same way still map to different files. If MD5 is
     * unavailable, the platform guess is kept.
     */
    public static String guessFileName(String url) {
        if (url == null) return null;
        String fileName = URLUtil.guessFileName(url, null, null);

        if (url.contains("map-marker") || url.contains("course-marker")) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(url.getBytes(StandardCharsets.UTF_8));

                byte[] digest = md.digest();
                StringBuilder sb = new StringBuilder();
                // Each byte is masked to 0-255 before conversion, so negative bytes do not produce
                // sign-extended "ffffff" text.
                for (byte b : digest) {
                    sb.append(Integer.toHexString(b & 0xFF));
                }
                fileName = sb.toString() + ".png";
            } catch (NoSuchAlgorithmException e) {
                Log.w("GuessFileName", "Error while hashing the URL !");
            }
        }

        return fileName;
    }

    /**
     * Decodes the cached file on the calling thread, then posts the view update to a Handler bound
     * to that thread's Looper. The caller must therefore be on a Looper thread, such as the main
     * thread.
     */
    public static void loadImageOffline(Context context, final String url, final ImageView view) throws FileNotFoundException {
        final Bitmap bitmap = getBitmapOffline(context, url);
        new Handler().post(() -> view.setImageBitmap(bitmap));
    }

    /**
     * Opens the app-private file named by guessFileName. A null URL returns null, a missing file
     * throws FileNotFoundException, and an undecodable file yields the decoder's null. The stream
     * is closed in every case.
     */
    public static Bitmap getBitmapOffline(Context context, String imageUrl) throws FileNotFoundException {

        String fileName = guessFileName(imageUrl);
        if (fileName != null) {
            FileInputStream in = context.openFileInput(fileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Copies the stream into a new file in the default temporary directory. filename must be at
     * least three characters long, or File.createTempFile rejects it.
     */
    public static File createTempFile(FileInputStream inputStream, String filename, String fileExtension) throws IOException {
        File tempFile = File.createTempFile(filename, fileExtension);
        // The given stream is closed here too; PlayerActivity, the only caller, opens it inline.
        try (FileInputStream in = inputStream; FileOutputStream out = new FileOutputStream(tempFile)) {
            IOUtils.copy(in, out);
        }
        return tempFile;
    }

    /**
     * Takes the input manager from the view's own context, so no activity is needed; a missing
     * service is skipped.
     */
    public static void closeKeyboard(final View item) {
        Context context = item.getContext();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(item.getWindowToken(), 0);
        }
    }

    /**
     * Parses with the default "yyyy-MM-dd HH:mm" pattern.
     */
    public static Date stringToDate(String dateString) {
        return stringToDate(dateString, "yyyy-MM-dd HH:mm");
    }

    /**
     * Locale.ROOT keeps parsing independent of the device language. A parse failure is printed and
     * null is returned.
     */
    public static Date stringToDate(String dateString, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ROOT);
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return date;
    }

    /**
     * Formats a duration in seconds as a clock string. 3725 gives "01:02:05", and 65 gives "01:05"
     * because zero hours are omitted. 90061 gives "1:01:01" as days, hours and minutes, since
     * seconds are dropped once days are present. Negative input gets a leading "-".
     */
    public static String longToDate(long time) {
        StringBuilder out = new StringBuilder();
        boolean neg = time < 0;
        if (neg) {
            time = time * -1;
            out.append('-');
        }

        long sec = TimeUnit.SECONDS.toSeconds(time) % 60;
        long min = TimeUnit.SECONDS.toMinutes(time) % 60;
        long hour = TimeUnit.SECONDS.toHours(time) % 24;
        long d = TimeUnit.SECONDS.toDays(time);
        if (d > 0) {
            out.append(d);
            out.append(':');
        }
        if (hour > 0) {
            if (hour <= 9)
                out.append('0');
            out.append(hour);
            out.append(':');
        }
        if (min <= 9)
            out.append('0');
        out.append(min);
        if (d <= 0) {
            out.append(':');
            if (sec <= 9)
                out.append('0');
            out.append(sec);
        }

        return out.toString();
    }

    /**
     * Mixes each ARGB channel linearly: ratio 0 returns color1 and ratio 1 returns color2. Results
     * are truncated, so mixing red 255 with 0 at 0.5 gives 127.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);

        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * SRC_IN keeps each pixel's source alpha but replaces its colour with the given colour, so
     * transparent areas stay transparent. The result is a new ARGB_8888 bitmap.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    /**
     * Requires the activity's tab layout to be non-null.
     */
    public static int getCurrentContainer(MainActivity mainActivity) {
        return getCurrentContainer(mainActivity, mainActivity.getTabLayout().getSelectedTabPosition());
    }

    /**
     * Maps tab positions 0, 1 and 2 to their fragment containers; any other position returns 0.
     */
    public static int getCurrentContainer(int currentTabPosition) {
        int currentContainer = 0;
        if (currentTabPosition == 0) currentContainer = R.id.fragment_home_container;
        else if (currentTabPosition == 1) currentContainer = R.id.container_notifications;
        else if (currentTabPosition == 2) currentContainer = R.id.container_account;
        return currentContainer;
    }

    /**
     * Gives the same mapping as getCurrentContainer(int).
     */
    public static int getCurrentContainer(MainActivity mainActivity, int currentTabPosition) {
        int currentContainer = 0;
        if (currentTabPosition == 0) currentContainer = R.id.fragment_home_container;
        else if (currentTabPosition == 1) currentContainer = R.id.container_notifications;
        else if (currentTabPosition == 2) currentContainer = R.id.container_account;
        return currentContainer;
    }

    /**
     * Unknown positions return an empty string.
     */
    public static String getStringTabFromPosition(int position) {
        if (position == 0) return "CONNECT";
        else if (position == 1) return "NOTIFICATIONS";
        else if (position == 2) return "ACCOUNT";
        else return "";
    }

    public static String getStringTabFromPosition(MainActivity mainActivity) {
        return getStringTabFromPosition(mainActivity.getTabLayout().getSelectedTabPosition());
    }
}
