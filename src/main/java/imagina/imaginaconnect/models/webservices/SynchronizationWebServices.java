/*
 * Static entry points for the server requests declared in WebServices. Each method fills in the
 * stored userId, the device language or the platform value where the endpoint takes them. It turns
 * bitmaps, content URIs and values into multipart parts when needed, then enqueues the call. One
 * Retrofit instance and its WebServices proxy are shared process-wide. getRetrofit builds them for
 * production on first use, and changeBaseURL rebuilds both for another DeveloperMode. Each method
 * returns the enqueued Call so the caller can cancel it, and a null callback becomes a no-op.
 * userId is read when a request is built, so setUserId must run before calls that need the
 * account.
 */
package imagina.imaginaconnect.models.webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import imagina.imaginaconnect.controllers.fragment.setting.DeveloperMode;
import imagina.imaginaconnect.ressources.LocalizationHelperKt;
import imagina.imaginaconnect.services.NotificationHelper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Builds each request of {@link WebServices} from the caller's arguments and the signed-in user,
 * and enqueues it with the caller's callback, which runs on the main thread.
 */
public class SynchronizationWebServices {

    /**
     * Platform value sent with the password, anonymous, Facebook and LinkedIn sign-in requests.
     */
    private static final String OS = "android";

    /**
     * Media type of every text part that text() builds.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");

    /** The signed-in user (0 for none); set at start and on sign-in and sign-out. */
    public static int userId;

    /**
     * Replaced only in changeBaseURL, together with webServices, under the class lock.
     */
    private static Retrofit retrofit;

    /**
     * Proxy created from the current retrofit. It is read only through api(), so it is set before
     * any request is built.
     */
    private static WebServices webServices;

    /**
     * Used by enqueue when a caller passes no callback, because Retrofit rejects a null callback.
     * Responses and failures are dropped.
     */
    private static final Callback<ResponseBody> IGNORED = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    /**
     * Later requests read the new id. Calls already enqueued keep the id they were built with.
     */
    public static void setUserId(int id) {
        userId = id;
    }

    /**
     * getRetrofit and changeBaseURL both lock the class, so a first call racing a mode switch sees
     * one complete client, never half of each.
     */
    public static synchronized Retrofit getRetrofit() {
        // The production base URL applies until changeBaseURL picks another mode.
        if (retrofit == null) changeBaseURL(DeveloperMode.PRODUCTION);
        return retrofit;
    }

    public static void changeBaseURL(Context context, DeveloperMode mode) {
        changeBaseURL(mode);
    }

    public static synchronized void changeBaseURL(DeveloperMode mode) {
        // Callbacks are posted to a Handler on the main looper. onResponse and onFailure therefore
        // run on the UI thread, whatever thread enqueued the call.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // No converter factory is added, so only Retrofit's built-in conversions apply. That fits
        // the RequestBody parts, plain values and raw ResponseBody used throughout this class.
        retrofit = new Retrofit.Builder()
                .baseUrl(mode.getBaseUrl())
                .callbackExecutor(mainHandler::post)
                .build();
        // Calls built earlier keep the old base URL. Only requests made after this line go to the
        // new server.
        webServices = retrofit.create(WebServices.class);
    }

    private static synchronized WebServices api() {
        // Called only to create retrofit and webServices on first use. Its return value is not
        // needed.
        getRetrofit();
        return webServices;
    }

    /**
     * Returns the same call so the caller can cancel it. The null check lives here so every public
     * method can forward a null callback.
     */
    private static Call<ResponseBody> enqueue(Call<ResponseBody> call, Callback<ResponseBody> callback) {
        call.enqueue(callback != null ? callback : IGNORED);
        return call;
    }

    private static String language(Context context) {
        // Locale.getLanguage gives the lowercase language code, for example "fr" for a French
        // locale. Several callers pass a null context here.
        return LocalizationHelperKt.getLocaleOrDefault(context).getLanguage();
    }

    static RequestBody text(Object value) {
        // String.valueOf turns values into text, for example 42 into "42". A null value stays null
        // rather than becoming the text "null", which String.valueOf would produce for a null
        // object.
        return value == null ? null : RequestBody.create(TEXT, String.valueOf(value));
    }

    private static MultipartBody.Part image(String partName, Bitmap bitmap) {
        // No bitmap gives no part, so callers can pass an optional image straight through.
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole image is compressed to JPEG at quality 90 into memory before the request is
        // built.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        // The file name is the part name plus ".jpg". For example, "avatar" sends avatar.jpg in
        // the field avatar.
        return MultipartBody.Part.createFormData(partName, partName + ".jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray()));
    }

    static MultipartBody.Part file(Context context, String partName, Uri uri, String name) {
        // try-with-resources closes the stream on every path and accepts a null resource, which
        // the next line handles by sending no part.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads the content into memory in 8 KiB chunks. The request body then no longer
            // depends on the stream, which is closed on leaving the try.
            for (int read; (read = input.read(buffer)) != -1; ) bytes.write(buffer, 0, read);
            String type = context.getContentResolver().getType(uri);
            // The part's type comes from the content resolver, falling back to
            // application/octet-stream when it reports none.
            return MultipartBody.Part.createFormData(partName, name, RequestBody.create(
                    MediaType.parse(type != null ? type : "application/octet-stream"), bytes.toByteArray()));
        } catch (IOException | SecurityException e) {
            // The request then fails with this error and reaches the caller's onFailure.
            return MultipartBody.Part.createFormData(partName, name, new RequestBody() {
                @Override
                public MediaType contentType() {
                    // This body carries no content type, because it never produces any bytes.
                    return null;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // writeTo may only throw IOException, so a SecurityException is wrapped to
                    // fit.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
            });
        }
    }

    /**
     * The picked files of the registration and networking forms, as parts named "files[id]"
     * ("files[ticket id][id]" for the attendee forms).
     */
    private static List<MultipartBody.Part> files(Context context, List<?> files) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Always returns a list, empty when there are no files or no context, so callers can pass
        // it to the multipart method unchecked.
        if (files == null || context == null) return parts;
        // Items of any other type fall through with a null part and are skipped.
        for (Object item : files) {
            MultipartBody.Part part = null;
            if (item instanceof imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment.RegistrationFileData) {
                imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment.RegistrationFileData data =
                        (imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment.RegistrationFileData) item;
                // For example, orderTicketId 12 and id 4 give the part name "files[12][4]". The
                // file name comes from the item.
                part = file(context, "files[" + data.getOrderTicketId() + "][" + data.getId() + "]", data.getUri(), data.getName());
            } else if (item instanceof imagina.imaginaconnect.ui.module.networking.NetworkingEditProfileFragment.MeetingProfileFileField) {
                imagina.imaginaconnect.ui.module.networking.NetworkingEditProfileFragment.MeetingProfileFileField data =
                        (imagina.imaginaconnect.ui.module.networking.NetworkingEditProfileFragment.MeetingProfileFileField) item;
                // The networking form uses a single index, for example id 4 gives "files[4]".
                part = file(context, "files[" + data.getId() + "]", data.getUri(), data.getName());
            }
            // A file whose stream came back null is left out, while the other files are still
            // sent.
            if (part != null) parts.add(part);
        }
        return parts;
    }

    /**
     * Copies the content behind uri into the cache folder under name, so it can be shared.
     */
    public static File createTempFile(Context context, Uri uri, String name) {
        // No context or no uri gives null without touching the cache.
        if (context == null || uri == null) return null;
        // An empty name becomes "file". FileOutputStream truncates an existing file of the same
        // name, so a second copy replaces the first.
        File file = new File(context.getCacheDir(), name.isEmpty() ? "file" : name);
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            if (input == null) return null;
            byte[] buffer = new byte[8192];
            // Streams in 8 KiB chunks. Both streams are closed when the try ends.
            for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
            return file;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    // *** Account ***

    public static Call<ResponseBody> getAuthentification(Context context, String mail, String password, Callback<ResponseBody> callback) {
        // No userId is sent. The account is identified by mail and password, with this device's
        // token and the platform sent along.
        return enqueue(api().getAuthentification(mail, password, NotificationHelper.getDeviceToken(context), OS), callback);
    }

    public static Call<ResponseBody> getAnonymousAuthentification(String deviceToken, Callback<ResponseBody> callback) {
        // Uses language(null), so the language comes from how getLocaleOrDefault handles a null
        // context.
        return enqueue(api().getAnonymousAuthentification(deviceToken, OS, language(null)), callback);
    }

    public static Call<ResponseBody> getEmailVerification(String mail, Callback<ResponseBody> callback) {
        return enqueue(api().getEmailVerification(mail), callback);
    }

    public static Call<ResponseBody> getFacebookAuthentification(Context context, String facebookId, String mail, String lastName,
                                                              String firstName, String birthday, String gender, String avatar,
                                                              Callback<ResponseBody> callback) {
        // The Facebook profile values pass through unchanged, with this device's token and the
        // platform appended.
        return enqueue(api().getFacebookAuthentification(facebookId, mail, lastName, firstName, birthday, gender, avatar,
                NotificationHelper.getDeviceToken(context), OS), callback);
    }

    public static Call<ResponseBody> getLinkedinAuthentification(String deviceToken, String accessToken, Callback<ResponseBody> callback) {
        // The caller supplies the device token here instead of it being read from
        // NotificationHelper.
        return enqueue(api().getLinkedinAuthentification(deviceToken, accessToken, OS), callback);
    }

    public static Call<ResponseBody> sendAccountCreation(String firstName, String lastName, String mail, String password,
                                                         String birthday, String gender, String userId,
                                                         Callback<ResponseBody> callback) {
        // Takes userId as a String argument instead of reading the static field, so the caller
        // chooses the id sent with the new account.
        return enqueue(api().sendAccountCreation(firstName, lastName, mail, password, birthday, gender, userId), callback);
    }

    public static Call<ResponseBody> sendAccountLostPassword(String mail, Callback<ResponseBody> callback) {
        // Neither userId nor a context is used. The mail identifies the account.
        return enqueue(api().sendAccountLostPassword(mail, language(null)), callback);
    }

    public static Call<ResponseBody> sendResetAccountPassword(Context context, String mail, Callback<ResponseBody> callback) {
        // Sends the stored userId with the mail and the context's language.
        return enqueue(api().sendResetAccountPassword(userId, mail, language(context)), callback);
    }

    public static Call<ResponseBody> sendUserAccountPassword(Context context, String currentPassword, String newPassword,
                                                             Callback<ResponseBody> callback) {
        // The current and new passwords go together with the stored userId in one request.
        return enqueue(api().sendUserAccountPassword(userId, currentPassword, newPassword), callback);
    }

    public static Call<ResponseBody> sendUserAccountDeletion(Context context, String password, String userKey,
                                                             Callback<ResponseBody> callback) {
        // Sends the stored userId, the password and the caller's key together.
        return enqueue(api().sendUserAccountDeletion(userId, password, userKey), callback);
    }

    public static Call<ResponseBody> sendMailRegistrationConfirm(Context context, Callback<ResponseBody> callback) {
        return enqueue(api().sendMailRegistrationConfirm(userId, language(context)), callback);
    }

    public static Call<ResponseBody> getAccountSettings(Context context, Callback<ResponseBody> callback) {
        // The settings requests from here to getAccountSettingsUpdate all send the stored userId.
        // Only the read and confirmation calls add the device language.
        return enqueue(api().getAccountSettings(userId, language(context)), callback);
    }

    public static Call<ResponseBody> sendAccountSettings(Context context, String setting, String value, Callback<ResponseBody> callback) {
        return enqueue(api().sendAccountSettings(userId, setting, value), callback);
    }

    public static Call<ResponseBody> sendAccountSettingsLanguage(Context context, String language, Callback<ResponseBody> callback) {
        return enqueue(api().sendAccountSettingsLanguage(userId, language), callback);
    }

    public static Call<ResponseBody> sendAccountSettingsTimeZone(Context context, String timeZone, Callback<ResponseBody> callback) {
        return enqueue(api().sendAccountSettingsTimeZone(userId, timeZone), callback);
    }

    public static Call<ResponseBody> getAccountSettingsUpdate(Context context, String language, String timeZone,
                                                              Callback<ResponseBody> callback) {
        // Sends the language and time zone the caller gives, not the device's, together in one
        // request.
        return enqueue(api().getAccountSettingsUpdate(userId, language, timeZone), callback);
    }

    public static Call<ResponseBody> sendDeviceTokenDelete(Context context) {
        // Fire-and-forget: the null callback becomes IGNORED, so the outcome is never reported.
        // The token sent is this device's, read from NotificationHelper.
        return enqueue(api().sendDeviceTokenDelete(userId, NotificationHelper.getDeviceToken(context)), null);
    }

    public static Call<ResponseBody> getAppDeepLinkRedirect(Context context, String url, Callback<ResponseBody> callback) {
        // The url is forwarded unchanged with the stored userId and the device language.
        return enqueue(api().getAppDeepLinkRedirect(userId, url, language(context)), callback);
    }

    public static Call<ResponseBody> getGCPCredentials(Callback<ResponseBody> callback) {
        // Only the stored userId is sent.
        return enqueue(api().getGCPCredentials(userId), callback);
    }

    // *** Profile, friends, conversations ***

    public static Call<ResponseBody> getProfile(Context context, int profileId, Callback<ResponseBody> callback) {
        // The profile id is sent as its decimal string, for example 57 as "57", while userId goes
        // as an int.
        return enqueue(api().getProfile(userId, String.valueOf(profileId), language(context)), callback);
    }

    public static Call<ResponseBody> sendProfileEdit(Context context, Bitmap cover, Bitmap avatar, String firstName,
                                                     String lastName, String birthday, String gender, String bio,
                                                     String organization, String position, String city, String interests,
                                                     String socialNetworks, Callback<ResponseBody> callback) {
        // Every value passes through text(), so null fields give null parts. Cover and avatar
        // become JPEG parts named cover.jpg and avatar.jpg, or null without a bitmap.
        return enqueue(api().sendProfileEdit(text(userId), text(firstName), text(lastName), text(birthday), text(gender),
                text(bio), text(organization), text(position), text(city), text(interests), text(socialNetworks),
                image("cover", cover), image("avatar", avatar)), callback);
    }

    public static Call<ResponseBody> getAccountLocations(String userId, String currentUserId, String type,
                                                         Callback<ResponseBody> callback) {
        // All three ids are caller strings. The static userId is not read.
        return enqueue(api().getAccountLocations(userId, currentUserId, type), callback);
    }

    public static Call<ResponseBody> sendFriend(Context context, String friendId, String action, Callback<ResponseBody> callback) {
        // The stored id is turned into a string, "0" when no one is signed in.
        return enqueue(api().sendFriend(String.valueOf(userId), friendId, action), callback);
    }

    public static Call<ResponseBody> sendFollow(Context context, String locationId, String action, Callback<ResponseBody> callback) {
        // Same string form of the stored id as sendFriend, with the location and action.
        return enqueue(api().sendFollow(String.valueOf(userId), locationId, action), callback);
    }

    public static Call<ResponseBody> getUserConversations(Context context, Callback<ResponseBody> callback) {
        // Conversation requests send the stored userId and the device language.
        return enqueue(api().getUserConversations(userId, language(context)), callback);
    }

    public static Call<ResponseBody> getUserConversation(Context context, int receiverUserId, Callback<ResponseBody> callback) {
        // The other participant is named by user id, not by conversation id.
        return enqueue(api().getUserConversation(userId, receiverUserId, language(context)), callback);
    }

    public static Call<ResponseBody> getUserConversationContact(Context context, Callback<ResponseBody> callback) {
        return enqueue(api().getUserConversationContact(userId, language(context)), callback);
    }

    public static Call<ResponseBody> sendUserConversationMessage(Context context, String message, int conversationId,
                                                                 Callback<ResponseBody> callback) {
        // The conversation id comes before the message in the interface call, the reverse of this
        // method's parameters.
        return enqueue(api().sendUserConversationMessage(userId, conversationId, message), callback);
    }

    // *** Home, locations, positions ***

    public static Call<ResponseBody> getHomeLocations(Context context, double latitude, double longitude, int page, String search,
                                                      String filter, Callback<ResponseBody> callback) {
        // Coordinates, page, search text and filter are forwarded unchanged with userId and the
        // device language.
        return enqueue(api().getHomeLocations(userId, language(context), latitude, longitude, page, search, filter), callback);
    }

    public static Call<ResponseBody> sendHomeLocationJoin(Context context, String type, String data, Callback<ResponseBody> callback) {
        // type and data go through as given.
        return enqueue(api().sendHomeLocationJoin(userId, language(context), type, data), callback);
    }

    public static Call<ResponseBody> getLocation(Context context, int locationId, double latitude, double longitude, Integer follow,
                                                 Callback<ResponseBody> callback) {
        // follow is a boxed Integer, so callers can send null instead of a value.
        return enqueue(api().getLocation(userId, language(context), locationId, latitude, longitude, follow), callback);
    }

    public static Call<ResponseBody> getLocationTags(Context context, int locationId, Callback<ResponseBody> callback) {
        return enqueue(api().getLocationTags(userId, language(context), locationId), callback);
    }

    public static Call<ResponseBody> getLocationAction(Context context, int locationId, String action, Callback<ResponseBody> callback) {
        // The action string chooses the location operation, and the device language goes with it.
        return enqueue(api().getLocationAction(userId, language(context), locationId, action), callback);
    }

    public static Call<ResponseBody> sendLocationActionData(Context context, int locationId, String action, String data,
                                                            Callback<ResponseBody> callback) {
        // No language is sent here, unlike getLocationAction.
        return enqueue(api().sendLocationActionData(userId, locationId, action, data), callback);
    }

    public static Call<ResponseBody> sendLocationMessageUserSeen(Context context, long locationId, Callback<ResponseBody> callback) {
        // The location id is a long here, while the other location methods take int or String.
        return enqueue(api().sendLocationMessageUserSeen(userId, locationId), callback);
    }

    public static Call<ResponseBody> getOfflineData(Context context, String locationId, Location location, Callback<ResponseBody> callback) {
        // location must be non-null. Its coordinates are read when the call is built, so later
        // changes to the Location object do not reach this request.
        return enqueue(api().getOfflineData(userId, language(context), locationId, location.getLatitude(), location.getLongitude()),
                callback);
    }

    public static Call<ResponseBody> getOfflineHasUpdate(Context context, String locationId, String date, Callback<ResponseBody> callback) {
        // The date string is forwarded unchanged with userId and the location id.
        return enqueue(api().getOfflineHasUpdate(userId, locationId, date), callback);
    }

    public static Call<ResponseBody> sendUpdateLocation(Context context, Location location, String beacons, Callback<ResponseBody> callback) {
        // Reads the coordinates from location when the call is built, and forwards the beacon
        // string unchanged.
        return enqueue(api().sendUpdateLocation(userId, location.getLatitude(), location.getLongitude(), beacons), callback);
    }

    public static Call<ResponseBody> sendCourseNotification(Context context, int pointId, Callback<ResponseBody> callback) {
        // Sends the point id with the stored userId and the device language.
        return enqueue(api().sendCourseNotification(userId, pointId, language(context)), callback);
    }

    public static Call<ResponseBody> sendBeaconBatteryLevel(Context context, String name, int battery) {
        // Fire-and-forget: the null callback becomes IGNORED, so battery reports never reach the
        // caller.
        return enqueue(api().sendBeaconBatteryLevel(userId, name, battery), null);
    }

    // *** Notifications ***

    public static Call<ResponseBody> getNotifications(Context context, String limit, String page, String notSeen,
                                                      Callback<ResponseBody> callback) {
        // limit, page and notSeen are strings passed through unchanged.
        return enqueue(api().getNotifications(userId, language(context), limit, page, notSeen), callback);
    }

    public static Call<ResponseBody> sendNotificationRead(String notificationId, Callback<ResponseBody> callback) {
        // No context is needed. Only the stored userId and the notification id are sent.
        return enqueue(api().sendNotificationRead(userId, notificationId), callback);
    }

    public static Call<ResponseBody> sendNotificationDelete(String notificationId, Callback<ResponseBody> callback) {
        return enqueue(api().sendNotificationDelete(userId, notificationId), callback);
    }

    // *** Modules and their contents ***

    public static Call<ResponseBody> getModule(Context context, String moduleId, String locationId, String itemType, int page,
                                               String filterId, String advancedSearchIds, String search, String refresh,
                                               Callback<ResponseBody> callback) {
        // Forwards all paging, filter and search values unchanged, with userId and the device
        // language in front.
        return enqueue(api().getModule(userId, language(context), moduleId, locationId, itemType, page, filterId,
                advancedSearchIds, search, refresh), callback);
    }

    public static Call<ResponseBody> getModuleContent(Context context, String moduleContentId, String locationId, String itemType,
                                                      int secondaryItemId, String data, int page, String filterId,
                                                      String advancedSearchIds, String search, String refresh,
                                                      Callback<ResponseBody> callback) {
        // Like getModule but for one content item, adding the secondary item id and a free data
        // string.
        return enqueue(api().getModuleContent(userId, language(context), moduleContentId, locationId, itemType, secondaryItemId,
                data, page, filterId, advancedSearchIds, search, refresh), callback);
    }

    public static Call<ResponseBody> sendModuleContentFavorite(Context context, String type, String ids, boolean favorite,
                                                               Callback<ResponseBody> callback) {
        // The boolean is sent as 1 for true and 0 for false.
        return enqueue(api().sendModuleContentFavorite(userId, type, ids, favorite ? 1 : 0), callback);
    }

    public static Call<ResponseBody> sendModuleParametersData(Context context, String data, int moduleId, Callback<ResponseBody> callback) {
        return enqueue(api().sendModuleParametersData(userId, moduleId, data), callback);
    }

    public static Call<ResponseBody> sendFolderFavoriteByMail(Context context, int moduleId, String mail, Callback<ResponseBody> callback) {
        // The favorites of this module are sent to the given mail, with the device language.
        return enqueue(api().sendFolderFavoriteByMail(userId, moduleId, mail, language(context)), callback);
    }

    public static Call<ResponseBody> sendFormData(String data, Callback<ResponseBody> callback) {
        // Needs no context, since it sends only the stored userId and the form data.
        return enqueue(api().sendFormData(userId, data), callback);
    }

    public static Call<ResponseBody> sendAuthentificationProcessData(Context context, int id, Callback<ResponseBody> callback) {
        // Sends the process id with userId and the device language.
        return enqueue(api().sendAuthentificationProcessData(userId, id, language(context)), callback);
    }

    // *** Notes ***

    public static Call<ResponseBody> sendNotesText(Context context, int moduleId, String text, Callback<ResponseBody> callback) {
        // The note text goes as a plain value, not as a multipart part.
        return enqueue(api().sendNotesText(userId, moduleId, text), callback);
    }

    public static Call<ResponseBody> sendNotesPhoto(Context context, int moduleId, Bitmap photo, Callback<ResponseBody> callback) {
        // A multipart request: userId and moduleId as text parts, and the photo as photo.jpg, or
        // no part when it is null.
        return enqueue(api().sendNotesPhoto(text(userId), text(moduleId), image("photo", photo)), callback);
    }

    public static Call<ResponseBody> sendNotesRecording(Context context, int moduleId, String path, String name, String duration,
                                                        Callback<ResponseBody> callback) {
        // The local path becomes a file Uri, which the content resolver can open. A missing file
        // makes file() return a part whose body fails the request when it is sent.
        return enqueue(api().sendNotesRecording(text(userId), text(moduleId), text(name), text(duration),
                file(context, "recording", Uri.fromFile(new File(path)), name)), callback);
    }

    public static Call<ResponseBody> sendNotesDelete(Context context, int moduleId, int id, Callback<ResponseBody> callback) {
        // Sends the module id and the note id with the stored userId.
        return enqueue(api().sendNotesDelete(userId, moduleId, id), callback);
    }

    // *** Interactivity ***

    public static Call<ResponseBody> sendInteractivityVoteAnimationAnswer(Context context, String answers, int moduleContentId,
                                                                          Callback<ResponseBody> callback) {
        // The content id comes before the answers in the interface call, the reverse of this
        // method's parameters.
        return enqueue(api().sendInteractivityVoteAnimationAnswer(userId, moduleContentId, answers), callback);
    }

    public static Call<ResponseBody> sendInteractivityQuestionAnimationMessage(Context context, String message, int moduleContentId,
                                                                               Callback<ResponseBody> callback) {
        // The content id comes before the message, as in the vote answer above.
        return enqueue(api().sendInteractivityQuestionAnimationMessage(userId, moduleContentId, message), callback);
    }

    public static Call<ResponseBody> sendInteractivityQuestionAnimationReaction(Context context, int questionId, String action,
                                                                                Callback<ResponseBody> callback) {
        // The action string is forwarded as given for the question.
        return enqueue(api().sendInteractivityQuestionAnimationReaction(userId, questionId, action), callback);
    }

    public static Call<ResponseBody> sendInteractivityIdeaAnimationProposition(Context context, long animationId, long propositionId,
                                                                               String title, String description,
                                                                               Callback<ResponseBody> callback) {
        // Both ids are longs, with the title and description forwarded unchanged.
        return enqueue(api().sendInteractivityIdeaAnimationProposition(userId, animationId, propositionId, title, description),
                callback);
    }

    public static Call<ResponseBody> sendInteractivityIdeaAnimationPropositionComment(Context context, int propositionId, String comment,
                                                                                      Callback<ResponseBody> callback) {
        // The comment goes to the proposition given by the caller.
        return enqueue(api().sendInteractivityIdeaAnimationPropositionComment(userId, propositionId, comment), callback);
    }

    public static Call<ResponseBody> sendInteractivityIdeaAnimationPropositionVote(Context context, int propositionId, int status,
                                                                                   Callback<ResponseBody> callback) {
        // The vote status is an int forwarded as given.
        return enqueue(api().sendInteractivityIdeaAnimationPropositionVote(userId, propositionId, status), callback);
    }

    public static Call<ResponseBody> sendInteractivityWordCloudAnimationAnswer(Context context, int moduleContentId, String word,
                                                                               Callback<ResponseBody> callback) {
        // The word is sent as entered, with the content id and userId.
        return enqueue(api().sendInteractivityWordCloudAnimationAnswer(userId, moduleContentId, word), callback);
    }

    // *** Game ***

    public static Call<ResponseBody> sendGameAnswer(Context context, int moduleContentId, String answer, Callback<ResponseBody> callback) {
        // The answer is forwarded as a string, with the content id and userId.
        return enqueue(api().sendGameAnswer(userId, moduleContentId, answer), callback);
    }

    public static Call<ResponseBody> sendGameReinitialization(Context context, int moduleId, Callback<ResponseBody> callback) {
        // Sends the module id with the stored userId.
        return enqueue(api().sendGameReinitialization(userId, moduleId), callback);
    }

    // *** Networking ***

    public static Call<ResponseBody> getNetworkingAvailableSlotsForParticipants(Context context, int participantId,
                                                                                Callback<ResponseBody> callback) {
        // Both networking reads send the stored userId, the device language and the participant
        // id.
        return enqueue(api().getNetworkingAvailableSlotsForParticipants(userId, language(context), participantId), callback);
    }

    public static Call<ResponseBody> getNetworkingRequestInformations(Context context, int participantId, Callback<ResponseBody> callback) {
        return enqueue(api().getNetworkingRequestInformations(userId, language(context), participantId), callback);
    }

    public static Call<ResponseBody> sendNetworkingRequest(Context context, String participantId, String action,
                                                           Callback<ResponseBody> callback) {
        // Sends neither a slot nor a message: both go to the interface call as null.
        return enqueue(api().sendNetworkingRequest(userId, participantId, action, null, null), callback);
    }

    public static Call<ResponseBody> sendNetworkingRequest(Context context, String participantId, String action, int slotId,
                                                           String message, Callback<ResponseBody> callback) {
        // The slot id is boxed when passed, so this overload always sends a slot.
        return enqueue(api().sendNetworkingRequest(userId, participantId, action, slotId, message), callback);
    }

    public static Call<ResponseBody> sendNetworkingParticipantProfileEdit(Context context, int participantId, String data,
                                                                          List<?> filesToUpload, int[] filesToDelete,
                                                                          Callback<ResponseBody> callback) {
        StringBuilder deleted = new StringBuilder();
        // Joins the ids with commas, for example {3, 7, 9} gives "3,7,9". An empty array leaves
        // the builder empty, and text() still sends an empty part because the builder is not null.
        for (int id : filesToDelete) deleted.append(deleted.length() == 0 ? "" : ",").append(id);
        // Only MeetingProfileFileField items become parts here, named "files[id]".
        return enqueue(api().sendNetworkingParticipantProfileEdit(text(userId), text(participantId), text(data),
                text(deleted), files(context, filesToUpload)), callback);
    }

    public static Call<ResponseBody> sendNetworkingRegistrationFormData(Context context, String data, int moduleContentId,
                                                                        Callback<ResponseBody> callback) {
        // The data goes as a plain value with the content id, not as multipart.
        return enqueue(api().sendNetworkingRegistrationFormData(userId, moduleContentId, data), callback);
    }

    // *** Registration ***

    public static Call<ResponseBody> sendRegistrationStepData(Context context, int stepId, String data, int orderId,
                                                              Callback<ResponseBody> callback) {
        // Delegates with no files, and files() then returns an empty list.
        return sendRegistrationStepData(context, stepId, data, orderId, null, callback);
    }

    public static Call<ResponseBody> sendRegistrationStepData(Context context, int stepId, String data, int orderId, List<?> files,
                                                              Callback<ResponseBody> callback) {
        // Even the language is sent as a text part, because this endpoint is multipart.
        return enqueue(api().sendRegistrationStepData(text(userId), text(language(context)), text(stepId), text(data),
                text(orderId), files(context, files)), callback);
    }

    public static Call<ResponseBody> sendRegistrationOrderFail(Context context, int orderId, int failType, Callback<ResponseBody> callback) {
        // The int and long overloads build the same request. The only difference is the type of
        // the order id.
        return enqueue(api().sendRegistrationOrderFail(userId, orderId, failType), callback);
    }

    public static Call<ResponseBody> sendRegistrationOrderFail(Context context, long orderId, int failType, Callback<ResponseBody> callback) {
        return enqueue(api().sendRegistrationOrderFail(userId, orderId, failType), callback);
    }

    public static Call<ResponseBody> sendRegistrationOrderTicketDelete(Context context, int ticketId, Callback<ResponseBody> callback) {
        // Sends the ticket id with the stored userId.
        return enqueue(api().sendRegistrationOrderTicketDelete(userId, ticketId), callback);
    }

    public static Call<ResponseBody> sendRegistrationOrderTicketEdit(Context context, int moduleContentId, String data, List<?> files,
                                                                     Callback<ResponseBody> callback) {
        // Text parts plus the picked files, with attendee files named "files[ticket id][id]".
        return enqueue(api().sendRegistrationOrderTicketEdit(text(userId), text(moduleContentId), text(data),
                files(context, files)), callback);
    }

    public static Call<ResponseBody> getMethodPaymentContent(Context context, long stepId, long orderId, String method,
                                                             Callback<ResponseBody> callback) {
        // Sends the step id, order id and payment method with the device language.
        return enqueue(api().getMethodPaymentContent(userId, language(context), stepId, orderId, method), callback);
    }

    public static Call<ResponseBody> getPaymentTransactionStatus(Context context, long stepId, long orderId, Callback<ResponseBody> callback) {
        // Sends only the stored userId and the two ids, no language.
        return enqueue(api().getPaymentTransactionStatus(userId, stepId, orderId), callback);
    }

    // *** Badge reader, reporting ***

    public static Call<ResponseBody> sendBadgeReaderQrCodeId(Context context, String qrCodeId, int moduleId, int locationId,
                                                             Callback<ResponseBody> callback) {
        // Sends the scanned code with the module and location ids.
        return enqueue(api().sendBadgeReaderQrCodeId(userId, qrCodeId, moduleId, locationId), callback);
    }

    public static Call<ResponseBody> sendBadgeReaderContactEdit(Context context, String data, int contactId, Callback<ResponseBody> callback) {
        // The contact id comes before the data in the interface call.
        return enqueue(api().sendBadgeReaderContactEdit(userId, contactId, data), callback);
    }

    public static Call<ResponseBody> sendReportingReportData(Context context, int moduleId, String mail, String phone, int categoryId,
                                                             String description, List<Bitmap> images, Double latitude,
                                                             Double longitude, String address, Callback<ResponseBody> callback) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Each bitmap becomes a JPEG part in the field "images[]" with the file name
        // "images[].jpg".
        if (images != null) for (Bitmap bitmap : images) parts.add(image("images[]", bitmap));
        // latitude and longitude are boxed Doubles, so null coordinates give null parts through
        // text().
        return enqueue(api().sendReportingReportData(text(userId), text(moduleId), text(mail), text(phone), text(categoryId),
                text(description), text(latitude), text(longitude), text(address), parts), callback);
    }

    // *** Timeline ***

    public static Call<ResponseBody> sendTimelinePublication(Context context, int timelineId, int locationId, String title,
                                                             Callback<ResponseBody> callback) {
        // The title is sent as a plain value with the timeline and location ids.
        return enqueue(api().sendTimelinePublication(userId, timelineId, locationId, title), callback);
    }

    public static Call<ResponseBody> sendTimelinePhoto(Context context, int timelineId, int locationId, Bitmap photo, String title,
                                                       Callback<ResponseBody> callback) {
        // A multipart request: ids and title as text parts, and the photo as photo.jpg.
        return enqueue(api().sendTimelinePhoto(text(userId), text(timelineId), text(locationId), text(title),
                image("photo", photo)), callback);
    }

    public static Call<ResponseBody> sendTimelinePosition(Context context, int timelineId, int locationId, double latitude,
                                                          double longitude, String title, Callback<ResponseBody> callback) {
        // The coordinates are forwarded unchanged as doubles.
        return enqueue(api().sendTimelinePosition(userId, timelineId, locationId, latitude, longitude, title), callback);
    }

    public static Call<ResponseBody> sendTimelineVideo(Context context, int timelineId, int locationId, String title, String video,
                                                       Callback<ResponseBody> callback) {
        // The video string is forwarded unchanged.
        return enqueue(api().sendTimelineVideo(userId, timelineId, locationId, title, video), callback);
    }

    public static Call<ResponseBody> sendTimelineYoutubeVideo(Context context, int timelineId, int locationId, String title,
                                                              String video, Callback<ResponseBody> callback) {
        // Same values as sendTimelineVideo, sent to the YouTube endpoint.
        return enqueue(api().sendTimelineYoutubeVideo(userId, timelineId, locationId, title, video), callback);
    }

    public static Call<ResponseBody> sendTimelineActivityAction(Context context, String activityId, String action,
                                                                Map<String, String> parameters, Callback<ResponseBody> callback) {
        // The parameters map is forwarded as given, with the activity id and action.
        return enqueue(api().sendTimelineActivityAction(userId, activityId, action, parameters), callback);
    }
}
