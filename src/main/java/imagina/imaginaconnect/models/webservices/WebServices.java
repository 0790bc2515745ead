/*
 * Declares the Retrofit interface behind the proxy that create(WebServices.class) returns. Each
 * method call becomes an HTTP request that runs only when the returned Call is executed or
 * enqueued. Three request shapes are used: GET with @Query values appended to the URL,
 * form-encoded POST with @Field values in the body, and multipart POST with named RequestBody
 * parts and file parts. Each method returns the raw ResponseBody, so callers read and parse the
 * JSON themselves, as the video upload does. Paths have no leading slash, so they are appended to
 * the base URL's path rather than replacing it.
 */
package imagina.imaginaconnect.models.webservices;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app's API. Paths are relative to the base URL of the current DeveloperMode. Every answer is
 * a JSON object with "success" (1 or 0) and, on success, usually a "result".
 */
public interface WebServices {

    // *** Account ***

    @FormUrlEncoded
    @POST("account/login")
    Call<ResponseBody> getAuthentification(@Field("mail") String mail, @Field("password") String password,
                                           @Field("device_token") String deviceToken, @Field("os") String os);

    @FormUrlEncoded
    @POST("account/anonymous")
    Call<ResponseBody> getAnonymousAuthentification(@Field("device_token") String deviceToken, @Field("os") String os,
                                                    @Field("language") String language);

    /**
     * A GET, so the address travels URL-encoded in the query string rather than in a request body.
     */
    @GET("account/email-verification")
    Call<ResponseBody> getEmailVerification(@Query("mail") String mail);

    /**
     * All nine values go as form fields. A null birthday, gender or avatar is dropped from the
     * body, while an empty string is still sent as an empty field such as "gender=".
     */
    @FormUrlEncoded
    @POST("account/facebook")
    Call<ResponseBody> getFacebookAuthentification(@Field("facebook_id") String facebookId, @Field("mail") String mail,
                                                   @Field("last_name") String lastName, @Field("first_name") String firstName,
                                                   @Field("birthday") String birthday, @Field("gender") String gender,
                                                   @Field("avatar") String avatar, @Field("device_token") String deviceToken,
                                                   @Field("os") String os);

    /**
     * Sends only the access token with the device token and OS. No mail or name fields are sent,
     * unlike the Facebook call above.
     */
    @FormUrlEncoded
    @POST("account/linkedin")
    Call<ResponseBody> getLinkedinAuthentification(@Field("device_token") String deviceToken,
                                                   @Field("access_token") String accessToken, @Field("os") String os);

    /** user_id is the anonymous account that becomes the new one ("0" for none). */
    @FormUrlEncoded
    @POST("account/create")
    Call<ResponseBody> sendAccountCreation(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                           @Field("mail") String mail, @Field("password") String password,
                                           @Field("birthday") String birthday, @Field("gender") String gender,
                                           @Field("user_id") String userId);

    /**
     * Only mail and language go in the body. Unlike sendResetAccountPassword below, no user id is
     * sent.
     */
    @FormUrlEncoded
    @POST("account/lost-password")
    Call<ResponseBody> sendAccountLostPassword(@Field("mail") String mail, @Field("language") String language);

    /**
     * userId is a primitive int, so it is always present in the body. An id of 0 is still sent, as
     * user_id=0.
     */
    @FormUrlEncoded
    @POST("account/reset-password")
    Call<ResponseBody> sendResetAccountPassword(@Field("user_id") int userId, @Field("mail") String mail,
                                                @Field("language") String language);

    /**
     * Both passwords travel in the POST's form body, not in the URL, so neither appears in a query
     * string.
     */
    @FormUrlEncoded
    @POST("account/password")
    Call<ResponseBody> sendUserAccountPassword(@Field("user_id") int userId, @Field("current_password") String currentPassword,
                                               @Field("new_password") String newPassword);

    /**
     * The password and user_key are posted with the int id. A null userKey is omitted from the
     * body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("account/delete")
    Call<ResponseBody> sendUserAccountDeletion(@Field("user_id") int userId, @Field("password") String password,
                                               @Field("user_key") String userKey);

    /**
     * Posts only the int id and language. Retrofit writes the int with toString, so 42 becomes
     * user_id=42.
     */
    @FormUrlEncoded
    @POST("account/confirmation-mail")
    Call<ResponseBody> sendMailRegistrationConfirm(@Field("user_id") int userId, @Field("language") String language);

    /**
     * Same path as sendAccountSettings below. Only the HTTP method tells this GET, with query
     * parameters, apart from the form POST.
     */
    @GET("account/settings")
    Call<ResponseBody> getAccountSettings(@Query("user_id") int userId, @Query("language") String language);

    /**
     * One setting is written per call as a setting/value pair of strings, so changing several
     * settings takes several calls.
     */
    @FormUrlEncoded
    @POST("account/settings")
    Call<ResponseBody> sendAccountSettings(@Field("user_id") int userId, @Field("setting") String setting,
                                           @Field("value") String value);

    /**
     * The language has its own path under account/settings instead of going through the generic
     * setting/value call.
     */
    @FormUrlEncoded
    @POST("account/settings/language")
    Call<ResponseBody> sendAccountSettingsLanguage(@Field("user_id") int userId, @Field("language") String language);

    /**
     * time_zone is sent as given. The form body percent-encodes characters outside the form-safe
     * set, such as the '/' in a region-style zone id.
     */
    @FormUrlEncoded
    @POST("account/settings/time-zone")
    Call<ResponseBody> sendAccountSettingsTimeZone(@Field("user_id") int userId, @Field("time_zone") String timeZone);

    /** Tells (language_update, timezone_update) whether the device's language or time zone differ from the account's. */
    @GET("account/settings/device")
    Call<ResponseBody> getAccountSettingsUpdate(@Query("user_id") int userId, @Query("language") String language,
                                                @Query("time_zone") String timeZone);

    /**
     * Sends the user id with the device token. A null token leaves only user_id in the body.
     */
    @FormUrlEncoded
    @POST("account/device-token/delete")
    Call<ResponseBody> sendDeviceTokenDelete(@Field("user_id") int userId, @Field("device_token") String deviceToken);

    /**
     * userId is a String here, while most calls take an int. Retrofit turns non-String values into
     * text with toString, so 7 and "7" both reach the server as user_id=7.
     */
    @FormUrlEncoded
    @POST("account/feedback")
    Call<ResponseBody> sendFeedback(@Field("user_id") String userId, @Field("title") String title,
                                    @Field("content") String content);

    /**
     * The url is passed as one query value and is percent-encoded. Its own '&' therefore does not
     * split the outer query string into extra parameters.
     */
    @GET("deeplink")
    Call<ResponseBody> getAppDeepLinkRedirect(@Query("user_id") int userId, @Query("url") String url,
                                              @Query("language") String language);

    /**
     * Only the int user id is sent. The credentials come back inside the raw body, and reading
     * them is left to the caller.
     */
    @GET("credentials/gcp")
    Call<ResponseBody> getGCPCredentials(@Query("user_id") int userId);

    // *** Profile, friends, conversations ***

    @GET("profile")
    Call<ResponseBody> getProfile(@Query("user_id") int userId, @Query("profile_id") String profileId,
                                  @Query("language") String language);

    @Multipart
    @POST("profile/edit")
    Call<ResponseBody> sendProfileEdit(@Part("user_id") RequestBody userId, @Part("first_name") RequestBody firstName,
                                       @Part("last_name") RequestBody lastName, @Part("birthday") RequestBody birthday,
                                       @Part("gender") RequestBody gender, @Part("bio") RequestBody bio,
                                       @Part("organization") RequestBody organization, @Part("position") RequestBody position,
                                       @Part("city") RequestBody city, @Part("interests") RequestBody interests,
                                       @Part("social_networks") RequestBody socialNetworks,
                                       @Part MultipartBody.Part cover, @Part MultipartBody.Part avatar);

    /**
     * Takes three strings, the same set as getAccountLocations below. Any null one is left out of
     * the URL.
     */
    @GET("profile/friends")
    Call<ResponseBody> getAccountFriends(@Query("user_id") String userId, @Query("current_user_id") String currentUserId,
                                         @Query("type") String type);

    /**
     * Mirrors getAccountFriends on the locations path, with the same user_id, current_user_id and
     * type query parameters.
     */
    @GET("profile/locations")
    Call<ResponseBody> getAccountLocations(@Query("user_id") String userId, @Query("current_user_id") String currentUserId,
                                           @Query("type") String type);

    /** action: "add" or "delete". */
    @FormUrlEncoded
    @POST("profile/friend")
    Call<ResponseBody> sendFriend(@Field("user_id") String userId, @Field("friend_id") String friendId,
                                  @Field("action") String action);

    /** action: "add" or "delete". */
    @FormUrlEncoded
    @POST("location/follow")
    Call<ResponseBody> sendFollow(@Field("user_id") String userId, @Field("location_id") String locationId,
                                  @Field("action") String action);

    /**
     * Lists conversations for the int user id and language. The single-conversation call below
     * also adds receiver_user_id.
     */
    @GET("conversations")
    Call<ResponseBody> getUserConversations(@Query("user_id") int userId, @Query("language") String language);

    /**
     * A conversation is fetched by the other participant's id, receiver_user_id, not by a
     * conversation id as sendUserConversationMessage uses.
     */
    @GET("conversation")
    Call<ResponseBody> getUserConversation(@Query("user_id") int userId, @Query("receiver_user_id") int receiverUserId,
                                           @Query("language") String language);

    /**
     * Shares the conversations path prefix and takes only the user id and language.
     */
    @GET("conversations/contacts")
    Call<ResponseBody> getUserConversationContact(@Query("user_id") int userId, @Query("language") String language);

    /**
     * Posting addresses the conversation by conversation_id. This differs from
     * getUserConversation, which looks it up by receiver_user_id.
     */
    @FormUrlEncoded
    @POST("conversation/message")
    Call<ResponseBody> sendUserConversationMessage(@Field("user_id") int userId, @Field("conversation_id") int conversationId,
                                                   @Field("message") String message);

    // *** Home, locations, positions ***

    @GET("home/locations")
    Call<ResponseBody> getHomeLocations(@Query("user_id") int userId, @Query("language") String language,
                                        @Query("latitude") double latitude, @Query("longitude") double longitude,
                                        @Query("page") int page, @Query("search") String search,
                                        @Query("filter") String filter);

    /** type: how data is to be read (code, text, mail, search, qr code ...). */
    @FormUrlEncoded
    @POST("home/join")
    Call<ResponseBody> sendHomeLocationJoin(@Field("user_id") int userId, @Field("language") String language,
                                            @Field("type") String type, @Field("data") String data);

    /**
     * follow is a boxed Integer. A null leaves the follow parameter out of the URL entirely, while
     * any number, 0 included, is sent.
     */
    @GET("location")
    Call<ResponseBody> getLocation(@Query("user_id") int userId, @Query("language") String language,
                                   @Query("location_id") int locationId, @Query("latitude") double latitude,
                                   @Query("longitude") double longitude, @Query("follow") Integer follow);

    /**
     * location_id is an int here but a String in getOfflineData. Both serialize to the same
     * decimal text in the query.
     */
    @GET("location/tags")
    Call<ResponseBody> getLocationTags(@Query("user_id") int userId, @Query("language") String language,
                                       @Query("location_id") int locationId);

    /**
     * A GET on the same path as the POST below. The action name goes in the query string instead
     * of a body.
     */
    @GET("location/action")
    Call<ResponseBody> getLocationAction(@Query("user_id") int userId, @Query("language") String language,
                                         @Query("location_id") int locationId, @Query("action") String action);

    /**
     * data is posted as a single opaque form field, so any JSON inside it is form-encoded as plain
     * text.
     */
    @FormUrlEncoded
    @POST("location/action")
    Call<ResponseBody> sendLocationActionData(@Field("user_id") int userId, @Field("location_id") int locationId,
                                              @Field("action") String action, @Field("data") String data);

    /**
     * location_id is a long here, while most other location calls take an int. Ids above
     * Integer.MAX_VALUE fit only in signatures like this one.
     */
    @FormUrlEncoded
    @POST("location/message-seen")
    Call<ResponseBody> sendLocationMessageUserSeen(@Field("user_id") int userId, @Field("location_id") long locationId);

    /**
     * The latitude and longitude doubles are written with Double.toString. For example, 48.5
     * becomes latitude=48.5, but 0.0001 would be sent as 1.0E-4.
     */
    @GET("location/offline")
    Call<ResponseBody> getOfflineData(@Query("user_id") int userId, @Query("language") String language,
                                      @Query("location_id") String locationId, @Query("latitude") double latitude,
                                      @Query("longitude") double longitude);

    /** date: the last download of the location ("yyyy-MM-dd HH:mm:ss"). */
    @GET("location/offline/has-update")
    Call<ResponseBody> getOfflineHasUpdate(@Query("user_id") int userId, @Query("location_id") String locationId,
                                           @Query("date") String date);

    /** beacons: JSON array of the beacons in range. */
    @FormUrlEncoded
    @POST("user/position")
    Call<ResponseBody> sendUpdateLocation(@Field("user_id") int userId, @Field("latitude") double latitude,
                                          @Field("longitude") double longitude, @Field("beacons") String beacons);

    /**
     * Only identifiers and language are sent. point_id is an int form field, always present.
     */
    @FormUrlEncoded
    @POST("course/notification")
    Call<ResponseBody> sendCourseNotification(@Field("user_id") int userId, @Field("point_id") int pointId,
                                              @Field("language") String language);

    /**
     * battery is a primitive int, so it is always sent. name is a string and is omitted when null.
     */
    @FormUrlEncoded
    @POST("beacon/battery")
    Call<ResponseBody> sendBeaconBatteryLevel(@Field("user_id") int userId, @Field("name") String name,
                                              @Field("battery") int battery);

    // *** Notifications ***

    /** not_seen: "1" lists only the notifications not seen yet. */
    @GET("notifications")
    Call<ResponseBody> getNotifications(@Query("user_id") int userId, @Query("language") String language,
                                        @Query("limit") String limit, @Query("page") String page,
                                        @Query("not_seen") String notSeen);

    /**
     * notification_id is sent as text, unlike the int user id in the same body.
     */
    @FormUrlEncoded
    @POST("notification/read")
    Call<ResponseBody> sendNotificationRead(@Field("user_id") int userId, @Field("notification_id") String notificationId);

    /**
     * Same two form fields as sendNotificationRead, posted to the delete path.
     */
    @FormUrlEncoded
    @POST("notification/delete")
    Call<ResponseBody> sendNotificationDelete(@Field("user_id") int userId, @Field("notification_id") String notificationId);

    // *** Modules and their contents ***

    @GET("module")
    Call<ResponseBody> getModule(@Query("user_id") int userId, @Query("language") String language,
                                 @Query("module_id") String moduleId, @Query("location_id") String locationId,
                                 @Query("item_type") String itemType, @Query("page") int page,
                                 @Query("filter_id") String filterId, @Query("advanced_search_ids") String advancedSearchIds,
                                 @Query("search") String search, @Query("refresh") String refresh);

    /**
     * secondary_item_id and page are primitive ints, always sent even when 0. Each String
     * parameter, such as search or refresh, is dropped from the URL when null.
     */
    @GET("module-content")
    Call<ResponseBody> getModuleContent(@Query("user_id") int userId, @Query("language") String language,
                                        @Query("module_content_id") String moduleContentId, @Query("location_id") String locationId,
                                        @Query("item_type") String itemType, @Query("secondary_item_id") int secondaryItemId,
                                        @Query("data") String data, @Query("page") int page,
                                        @Query("filter_id") String filterId, @Query("advanced_search_ids") String advancedSearchIds,
                                        @Query("search") String search, @Query("refresh") String refresh);

    /** ids: comma-separated ids of the items of that type; favorite: 1 to add, 0 to remove. */
    @FormUrlEncoded
    @POST("favorite")
    Call<ResponseBody> sendModuleContentFavorite(@Field("user_id") int userId, @Field("type") String type,
                                                 @Field("ids") String ids, @Field("favorite") int favorite);

    /**
     * module_id is an int, and data is posted as one form field holding whatever text the caller
     * built.
     */
    @FormUrlEncoded
    @POST("module/parameters")
    Call<ResponseBody> sendModuleParametersData(@Field("user_id") int userId, @Field("module_id") int moduleId,
                                                @Field("data") String data);

    /**
     * mail and language travel in the form body. module_id is a long here, unlike the int
     * module_id of the notes calls.
     */
    @FormUrlEncoded
    @POST("folder/favorites-mail")
    Call<ResponseBody> sendFolderFavoriteByMail(@Field("user_id") int userId, @Field("module_id") long moduleId,
                                                @Field("mail") String mail, @Field("language") String language);

    /** data: the JSON answers of a form. */
    @FormUrlEncoded
    @POST("form")
    Call<ResponseBody> sendFormData(@Field("user_id") int userId, @Field("data") String data);

    /**
     * id is a long, so a value such as 3000000000, beyond an int's 2147483647, is sent whole as
     * id=3000000000.
     */
    @FormUrlEncoded
    @POST("authentication-process")
    Call<ResponseBody> sendAuthentificationProcessData(@Field("user_id") int userId, @Field("id") long id,
                                                       @Field("language") String language);

    // *** Notes ***

    @FormUrlEncoded
    @POST("notes/text")
    Call<ResponseBody> sendNotesText(@Field("user_id") int userId, @Field("module_id") int moduleId, @Field("text") String text);

    /** photo: part name "photo"; the result is the stored photo. */
    @Multipart
    @POST("notes/photo")
    Call<ResponseBody> sendNotesPhoto(@Part("user_id") RequestBody userId, @Part("module_id") RequestBody moduleId,
                                      @Part MultipartBody.Part photo);

    /** recording: part name "recording"; the result is the stored recording. */
    @Multipart
    @POST("notes/recording")
    Call<ResponseBody> sendNotesRecording(@Part("user_id") RequestBody userId, @Part("module_id") RequestBody moduleId,
                                          @Part("title") RequestBody title, @Part("duration") RequestBody duration,
                                          @Part MultipartBody.Part recording);

    /** id: the photo's or recording's id. */
    @FormUrlEncoded
    @POST("notes/delete")
    Call<ResponseBody> sendNotesDelete(@Field("user_id") int userId, @Field("module_id") int moduleId, @Field("id") int id);

    // *** Interactivity ***

    /** answers: JSON array of the chosen propositions. */
    @FormUrlEncoded
    @POST("interactivity/vote")
    Call<ResponseBody> sendInteractivityVoteAnimationAnswer(@Field("user_id") int userId,
                                                            @Field("module_content_id") long moduleContentId,
                                                            @Field("answers") String answers);

    /**
     * module_content_id is a long across the interactivity calls. The game calls use an int for
     * the same field name.
     */
    @FormUrlEncoded
    @POST("interactivity/question")
    Call<ResponseBody> sendInteractivityQuestionAnimationMessage(@Field("user_id") int userId,
                                                                 @Field("module_content_id") long moduleContentId,
                                                                 @Field("message") String message);

    /**
     * Addresses the question by its int question_id rather than by module content. action is
     * passed as a free string.
     */
    @FormUrlEncoded
    @POST("interactivity/question/reaction")
    Call<ResponseBody> sendInteractivityQuestionAnimationReaction(@Field("user_id") int userId,
                                                                  @Field("question_id") int questionId,
                                                                  @Field("action") String action);

    /** proposition_id 0 creates a proposition; another id edits it. */
    @FormUrlEncoded
    @POST("interactivity/idea/proposition")
    Call<ResponseBody> sendInteractivityIdeaAnimationProposition(@Field("user_id") int userId,
                                                                 @Field("animation_id") long animationId,
                                                                 @Field("proposition_id") long propositionId,
                                                                 @Field("title") String title,
                                                                 @Field("description") String description);

    /**
     * The comment targets a proposition by its long proposition_id. A null comment drops the
     * field, leaving only the ids in the body.
     */
    @FormUrlEncoded
    @POST("interactivity/idea/comment")
    Call<ResponseBody> sendInteractivityIdeaAnimationPropositionComment(@Field("user_id") int userId,
                                                                        @Field("proposition_id") long propositionId,
                                                                        @Field("comment") String comment);

    /**
     * status is a primitive int, so it is always present in the body. For example, 0 is sent as
     * status=0.
     */
    @FormUrlEncoded
    @POST("interactivity/idea/vote")
    Call<ResponseBody> sendInteractivityIdeaAnimationPropositionVote(@Field("user_id") int userId,
                                                                     @Field("proposition_id") long propositionId,
                                                                     @Field("status") int status);

    /**
     * One word per call goes in the word field, next to the long module_content_id.
     */
    @FormUrlEncoded
    @POST("interactivity/word-cloud")
    Call<ResponseBody> sendInteractivityWordCloudAnimationAnswer(@Field("user_id") int userId,
                                                                 @Field("module_content_id") long moduleContentId,
                                                                 @Field("word") String word);

    // *** Game ***

    /** answer: the chosen proposition id, or the typed answer; none for an information step. */
    @FormUrlEncoded
    @POST("game/answer")
    Call<ResponseBody> sendGameAnswer(@Field("user_id") int userId, @Field("module_content_id") int moduleContentId,
                                      @Field("answer") String answer);

    /**
     * Takes the module id rather than a module content id, unlike sendGameAnswer above.
     */
    @FormUrlEncoded
    @POST("game/reset")
    Call<ResponseBody> sendGameReinitialization(@Field("user_id") int userId, @Field("module_id") int moduleId);

    // *** Networking ***

    @GET("networking/slots")
    Call<ResponseBody> getNetworkingAvailableSlotsForParticipants(@Query("user_id") int userId,
                                                                  @Query("language") String language,
                                                                  @Query("participant_id") long participantId);

    /**
     * Takes the same participant_id as the slots call. This is the GET on the path that
     * sendNetworkingRequest posts to.
     */
    @GET("networking/request")
    Call<ResponseBody> getNetworkingRequestInformations(@Query("user_id") int userId, @Query("language") String language,
                                                        @Query("participant_id") long participantId);

    /** action: send_request, accept_request, refuse_request, cancel_request ...; slot_id -1 for none. */
    @FormUrlEncoded
    @POST("networking/request")
    Call<ResponseBody> sendNetworkingRequest(@Field("user_id") int userId, @Field("participant_id") String participantId,
                                             @Field("action") String action, @Field("slot_id") Integer slotId,
                                             @Field("message") String message);

    /** files: the new files (part name "files[]"); files_to_delete: comma-separated ids. */
    @Multipart
    @POST("networking/profile")
    Call<ResponseBody> sendNetworkingParticipantProfileEdit(@Part("user_id") RequestBody userId,
                                                            @Part("participant_id") RequestBody participantId,
                                                            @Part("data") RequestBody data,
                                                            @Part("files_to_delete") RequestBody filesToDelete,
                                                            @Part List<MultipartBody.Part> files);

    /**
     * data is a single form field, and module_content_id is a long.
     */
    @FormUrlEncoded
    @POST("networking/registration")
    Call<ResponseBody> sendNetworkingRegistrationFormData(@Field("user_id") int userId,
                                                          @Field("module_content_id") long moduleContentId,
                                                          @Field("data") String data);

    // *** Registration ***

    /** files: part name "files[<question id>]". */
    @Multipart
    @POST("registration/step")
    Call<ResponseBody> sendRegistrationStepData(@Part("user_id") RequestBody userId, @Part("language") RequestBody language,
                                                @Part("step_id") RequestBody stepId, @Part("data") RequestBody data,
                                                @Part("order_id") RequestBody orderId, @Part List<MultipartBody.Part> files);

    /**
     * fail_type is a primitive int, so it is always present in the body alongside the long
     * order_id.
     */
    @FormUrlEncoded
    @POST("registration/order/fail")
    Call<ResponseBody> sendRegistrationOrderFail(@Field("user_id") int userId, @Field("order_id") long orderId,
                                                 @Field("fail_type") int failType);

    /**
     * ticket_id is a long form field. Only the user id and ticket id are sent.
     */
    @FormUrlEncoded
    @POST("registration/ticket/delete")
    Call<ResponseBody> sendRegistrationOrderTicketDelete(@Field("user_id") int userId, @Field("ticket_id") long ticketId);

    /**
     * As in sendRegistrationStepData, files is a list of self-named parts. An empty list adds no
     * file parts, while the three RequestBody parts still carry the text fields.
     */
    @Multipart
    @POST("registration/ticket/edit")
    Call<ResponseBody> sendRegistrationOrderTicketEdit(@Part("user_id") RequestBody userId,
                                                       @Part("module_content_id") RequestBody moduleContentId,
                                                       @Part("data") RequestBody data, @Part List<MultipartBody.Part> files);

    /**
     * step_id and order_id are longs, so both always appear in the URL, even when 0. method is a
     * string and is dropped when null.
     */
    @GET("registration/payment/method")
    Call<ResponseBody> getMethodPaymentContent(@Query("user_id") int userId, @Query("language") String language,
                                               @Query("step_id") long stepId, @Query("order_id") long orderId,
                                               @Query("method") String method);

    /**
     * The status is fetched with only the step and order ids, and no language, unlike
     * getMethodPaymentContent above.
     */
    @GET("registration/payment/status")
    Call<ResponseBody> getPaymentTransactionStatus(@Query("user_id") int userId, @Query("step_id") long stepId,
                                                   @Query("order_id") long orderId);

    // *** Badge reader, reporting ***

    @FormUrlEncoded
    @POST("badge-reader/scan")
    Call<ResponseBody> sendBadgeReaderQrCodeId(@Field("user_id") int userId, @Field("qr_code_id") String qrCodeId,
                                               @Field("module_id") int moduleId, @Field("location_id") int locationId);

    /** data: the JSON fields of the contact. */
    @FormUrlEncoded
    @POST("badge-reader/contact")
    Call<ResponseBody> sendBadgeReaderContactEdit(@Field("user_id") int userId, @Field("contact_id") int contactId,
                                                  @Field("data") String data);

    /** images: part name "images[]". */
    @Multipart
    @POST("reporting/report")
    Call<ResponseBody> sendReportingReportData(@Part("user_id") RequestBody userId, @Part("module_id") RequestBody moduleId,
                                               @Part("mail") RequestBody mail, @Part("phone") RequestBody phone,
                                               @Part("category_id") RequestBody categoryId,
                                               @Part("description") RequestBody description,
                                               @Part("latitude") RequestBody latitude, @Part("longitude") RequestBody longitude,
                                               @Part("address") RequestBody address, @Part List<MultipartBody.Part> images);

    // *** Timeline ***

    @FormUrlEncoded
    @POST("timeline/text")
    Call<ResponseBody> sendTimelinePublication(@Field("user_id") int userId, @Field("timeline_id") long timelineId,
                                               @Field("location_id") long locationId, @Field("title") String title);

    /** photo: part name "photo". */
    @Multipart
    @POST("timeline/photo")
    Call<ResponseBody> sendTimelinePhoto(@Part("user_id") RequestBody userId, @Part("timeline_id") RequestBody timelineId,
                                         @Part("location_id") RequestBody locationId, @Part("title") RequestBody title,
                                         @Part MultipartBody.Part photo);

    /**
     * Sends the same ids and title as sendTimelinePublication, plus latitude and longitude doubles
     * written with toString.
     */
    @FormUrlEncoded
    @POST("timeline/position")
    Call<ResponseBody> sendTimelinePosition(@Field("user_id") int userId, @Field("timeline_id") long timelineId,
                                            @Field("location_id") long locationId, @Field("latitude") double latitude,
                                            @Field("longitude") double longitude, @Field("title") String title);

    /** video: an uploaded video's id or a video link. */
    @FormUrlEncoded
    @POST("timeline/video")
    Call<ResponseBody> sendTimelineVideo(@Field("user_id") int userId, @Field("timeline_id") long timelineId,
                                         @Field("location_id") long locationId, @Field("title") String title,
                                         @Field("video") String video);

    /**
     * Sends the same five form fields as sendTimelineVideo, posted to the youtube path instead.
     */
    @FormUrlEncoded
    @POST("timeline/youtube")
    Call<ResponseBody> sendTimelineYoutubeVideo(@Field("user_id") int userId, @Field("timeline_id") long timelineId,
                                                @Field("location_id") long locationId, @Field("title") String title,
                                                @Field("video") String video);

    /** action: like, dislike, comment, delete, report ...; parameters: its extra fields (comment ...). */
    @FormUrlEncoded
    @POST("timeline/activity")
    Call<ResponseBody> sendTimelineActivityAction(@Field("user_id") int userId, @Field("activity_id") String activityId,
                                                  @Field("action") String action, @FieldMap Map<String, String> parameters);

    /** Uploads a video file (part name "video"); the result holds its "video_id". */
    @Multipart
    @POST("video/upload")
    Call<ResponseBody> sendVideo(@Part("user_id") RequestBody userId, @Part("title") RequestBody title,
                                 @Part MultipartBody.Part video);
}
