/*
 * Shows an editable form filled from a Profile, then posts the edited fields plus any newly picked
 * images, and closes itself when the server reports success. onCreateView binds the views, wires
 * the listeners, then copies the profile into them, so the profile must already be set, either
 * through the constructor or restored from saved state. Photo taps open a dialog that hands camera
 * or gallery work to ProfileImageManager. Its results come back through onProfileImageResult and
 * are held as bitmaps until the send. currentType carries the cover-or-avatar choice across a
 * camera permission request, and on success the optional listener is told to refresh before the
 * fragment removes itself.
 */
package imagina.imaginaconnect.controllers.fragment.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.PermissionsKt;
import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.profile.Profile;
import imagina.imaginaconnect.models.entities.profile.SocialNetwork;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.classes.URLImageView;
import imagina.imaginaconnect.ressources.localization.LocalizationResourcesKt;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mabbas007.tagsedittext.TagsEditText;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing FragmentScrollListener lets the host activity ask whether the form is at its top
 * and scroll it back. Implementing OnProfileImageResultListener is how picked or captured images
 * reach this fragment.
 */
public class EditProfileFragment extends Fragment implements MainActivity.FragmentScrollListener, ProfileImageManager.OnProfileImageResultListener {

    /**
     * These gender values are both compared with the loaded profile and sent back to the server.
     * They map to spinner positions 1 and 2; position 0 is the first entry of the gender array and
     * sends an empty string.
     */
    private static final String GENDER_MAN_VALUE = "Homme";
    private static final String GENDER_WOMAN_VALUE = "Femme";
    private URLImageView ivCover;
    private CircleSmartImageView ivImage;
    private EditText etFirstName;
    private EditText etName;
    private EditText etBirthday;
    private Spinner spGender;
    private EditText etBio;
    private EditText etOrganization;
    private EditText etPosition;
    private EditText etCity;
    private TagsEditText etInterests;
    private EditText etFacebook;
    private EditText etTwitter;
    private EditText etInstagram;
    private EditText etYoutube;
    private EditText etLinkedin;
    private ImaginaCircularButton btValid;
    private TextView tvPrefixFacebook;
    private TextView tvPrefixInstagram;
    private TextView tvPrefixLinkedin;
    private TextView tvPrefixTwitter;
    private TextView tvPrefixYoutube;
    private NestedScrollView scrollView;
    /**
     * Holds which image the photo dialog targets: 0 for the avatar, 2 for the cover. Only the
     * value 2 is tested, so any other value means the avatar. It is kept in a field so
     * onRequestPermissionsResult can start the camera for the same target after the dialog has
     * closed.
     */
    public int currentType = 0;

    private OnRefreshProfileListener listener;

    // PROFILE IMAGE MANAGEMENT
    private final ProfileImageManager profileImageManager = new ProfileImageManager();
    /**
     * These stay null until an image is picked and are passed to the web service as they are, so
     * null means no new image for that slot.
     */
    private Bitmap profileBitmap = null;
    private Bitmap coverBitmap = null;

    public Fragment previousFragment;

    protected Profile profile;
    public EditProfileFragment() {

    }

    /**
     * The system recreates fragments with the empty constructor, so a profile given here survives
     * recreation only through onSaveInstanceState and onCreate.
     */
    public EditProfileFragment(Profile profile) {

        this.profile = profile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "Profile" must match the one read in onCreate.
        outState.putParcelable("Profile", profile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the Bundle is null and the profile passed to the constructor is kept.
        if (savedInstanceState != null) {

            profile = savedInstanceState.getParcelable("Profile");
        }
        // Registered here, before any view exists, so results that arrive after recreation still
        // reach this instance.
        profileImageManager.setOnProfileImageResultListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // setupUI must run first, because the listeners and setupData use the fields it binds.
        setupUI(v);
        onClickListener();
        setupData();

        return v;
    }

    private void setupUI(View v) {
        ivCover = v.findViewById(R.id.ivCoverEditProfile);
        ivImage = v.findViewById(R.id.ivImageEditProfile);
        etFirstName = v.findViewById(R.id.etFirstNameEditProfile);
        etName = v.findViewById(R.id.etNameEditProfile);
        etBirthday = v.findViewById(R.id.etBirthdayEditProfile);
        spGender = v.findViewById(R.id.spGenderEditProfile);
        etBio = v.findViewById(R.id.etBioEditProfile);
        etBio.setSelected(false);
        etOrganization = v.findViewById(R.id.etOrganizationEditProfile);
        etPosition = v.findViewById(R.id.etPositionEditProfile);
        etCity = v.findViewById(R.id.etCityEditProfile);
        etInterests = v.findViewById(R.id.etInterestsEditProfile);
        etFacebook = v.findViewById(R.id.etFacebookEditProfile);
        etTwitter = v.findViewById(R.id.etTwitterEditProfile);
        etInstagram = v.findViewById(R.id.etInstagramEditProfile);
        etYoutube = v.findViewById(R.id.etYoutubeEditProfile);
        etLinkedin = v.findViewById(R.id.etLinkedinEditProfile);
        btValid = v.findViewById(R.id.btValidEditProfile);
        scrollView = v.findViewById(R.id.scrollViewEditProfile);
        tvPrefixFacebook = v.findViewById(R.id.tvFacebookPrefix);
        tvPrefixInstagram = v.findViewById(R.id.tvInstagramPrefix);
        tvPrefixLinkedin = v.findViewById(R.id.tvLinkedinPrefix);
        tvPrefixYoutube = v.findViewById(R.id.tvYoutubePrefix);
        tvPrefixTwitter = v.findViewById(R.id.tvTwitterPrefix);
    }

    private void onClickListener() {
        // Sending reads the fields as they stand at click time, not the original profile values.
        btValid.setOnClickListener(view -> sendProfileEdit());
        // A single Calendar is shared by the date listener and the click handler, so the picker
        // reopens on the last chosen date. It starts at today, not at the stored birthday.
        final Calendar myCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // For example, 3 March 1990 becomes "03/03/1990". This text is what sendProfileEdit
            // sends.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
            etBirthday.setText(sdf.format(myCalendar.getTime()));
        };

        etBirthday.setOnClickListener(view -> {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            // Capping at the current time keeps future dates out of the picker.
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            dialog.show();
        });

        ivImage.setOnClickListener(view -> showPhoto(0));

        ivCover.setOnClickListener(view -> showPhoto(2));
    }

    private void setupData() {
        ivCover.setImageUrl(profile.cover);
        // A half-transparent black DARKEN filter dims the image, so it reads as tappable under the
        // overlay.
        ivCover.setColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.DARKEN);
        ivImage.setImageUrl(profile.image);
        ivImage.setBorderWidth(15);
        ivImage.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.white));
        ivImage.setColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.DARKEN);
        etFirstName.setText(profile.firstname);
        etName.setText(profile.name);
        etBirthday.setText(profile.birthday);
        // TYPE_NULL keeps the keyboard closed, so the birthday changes only through the date
        // picker.
        etBirthday.setInputType(InputType.TYPE_NULL);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_gender,
                LocalizationResourcesKt.getStringArray(this, R.string.gender, R.string.man, R.string.woman));
        // The first array entry stands for no choice, which matches the spinner positions used
        // below and in sendProfileEdit.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(adapter);

        // equals is called on profile.gender, so it must be non-null here. Any value other than
        // the two constants selects position 0.
        if (profile.gender.equals(GENDER_MAN_VALUE)) {
            spGender.setSelection(1);
        } else if (profile.gender.equals(GENDER_WOMAN_VALUE)) {
            spGender.setSelection(2);
        } else {
            spGender.setSelection(0);
        }

        etBio.setText(profile.about);
        etOrganization.setText(profile.organization);
        etPosition.setText(profile.position);
        etCity.setText(profile.city);

        // Copies interest values in order into the tag field. An empty list gives no tags.
        String[] array = new String[profile.listInterests.size()];
        for (int i = 0; i < profile.listInterests.size(); i++) {
            array[i] = profile.listInterests.get(i).getValue();
        }
        etInterests.setTags(array);

        // Only these five titles are matched, exactly and case-sensitively (for example "LinkedIn"
        // and "Youtube"). Any other title fills no field, and a later entry with the same title
        // overwrites an earlier one.
        for (int i = 0; i < profile.listSocialNetworks.size(); i++) {
            SocialNetwork socialNetwork = profile.listSocialNetworks.get(i);
            switch (socialNetwork.title) {
                case "Facebook":
                    setupSocialNetwork(tvPrefixFacebook, etFacebook, socialNetwork);
                    break;
                case "Twitter":
                    setupSocialNetwork(tvPrefixTwitter, etTwitter, socialNetwork);
                    break;
                case "Instagram":
                    setupSocialNetwork(tvPrefixInstagram, etInstagram, socialNetwork);
                    break;
                case "Youtube":
                    setupSocialNetwork(tvPrefixYoutube, etYoutube, socialNetwork);
                    break;
                case "LinkedIn":
                    setupSocialNetwork(tvPrefixLinkedin, etLinkedin, socialNetwork);
                    break;
            }
        }
    }

    private void setupSocialNetwork(TextView tvPrefix, EditText etText, SocialNetwork socialNetwork) {
        // An empty or null link shows the placeholder as a hint, so the field text stays empty.
        // The prefix is set in either case.
        if (socialNetwork.link == null || socialNetwork.link.isEmpty()) {
            etText.setHint(socialNetwork.getPlaceholder());
        } else {
            etText.setText(socialNetwork.getLink());
        }
        tvPrefix.setText(socialNetwork.getPrefix());
    }

    public void sendProfileEdit() {
        // The animation runs until either callback resets it.
        btValid.startAnimation();

        String gender = "";

        // Position 0 leaves gender as the empty string.
        if (spGender.getSelectedItemPosition() == 1) {
            gender = GENDER_MAN_VALUE;
        } else if (spGender.getSelectedItemPosition() == 2) {
            gender = GENDER_WOMAN_VALUE;
        }

        // Tags are joined with commas and no spaces, so ["music","sport"] becomes "music,sport"
        // and no tags gives "".
        StringBuilder valueBuilder = new StringBuilder();

        for (int i = 0; i < etInterests.getTags().size(); i++) {
            String value = etInterests.getTags().get(i);
            if (i != 0) {
                valueBuilder.append(',');
            }
            valueBuilder.append(value);
        }

        // Both bitmaps may be null when no new image was chosen. The social networks are
        // serialized at this moment from the current field text.
        SynchronizationWebServices.sendProfileEdit(getActivity(), coverBitmap, profileBitmap,
                etFirstName.getText().toString(), etName.getText().toString(), etBirthday.getText().toString(),
                gender, etBio.getText().toString(), etOrganization.getText().toString(), etPosition.getText().toString(),
                etCity.getText().toString(), valueBuilder.toString(), sendSocialNetworks(), new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Only a successful status with a body is parsed. Otherwise the form stays
                    // open and only the button is reset.
                    if (response.isSuccessful() && response.body() != null) {
                        resultSendProfileEdit(response.body().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Placed after the try, so the button resets whether or not reading the body
                // threw.
                btValid.resetAnimation();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btValid.resetAnimation();
            }
        });
    }

    /**
     * Builds one {title, link} object per profile network whose title is one of the five known, in
     * profile order. The link is the current field text, so a blank field sends "". For example:
     * [{"title":"Twitter","link":"name"}]. Networks with other titles are left out.
     */
    private String sendSocialNetworks() {
        JSONArray jsonArray = new JSONArray();
        for (SocialNetwork socialNetwork : profile.listSocialNetworks) {
            try {
                switch (socialNetwork.title) {
                    case "Facebook":
                        jsonArray.put(createSocialNetworkResponse(socialNetwork, etFacebook));
                        break;
                    case "Twitter":
                        jsonArray.put(createSocialNetworkResponse(socialNetwork, etTwitter));
                        break;
                    case "Instagram":
                        jsonArray.put(createSocialNetworkResponse(socialNetwork, etInstagram));
                        break;
                    case "Youtube":
                        jsonArray.put(createSocialNetworkResponse(socialNetwork, etYoutube));
                        break;
                    case "LinkedIn":
                        jsonArray.put(createSocialNetworkResponse(socialNetwork, etLinkedin));
                        break;
                }
            } catch (JSONException e) {
                // Entries that fail to serialize are skipped
            }
        }
        return jsonArray.toString();
    }

    private JSONObject createSocialNetworkResponse(SocialNetwork socialNetwork, EditText etSocialNetwork) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("title", socialNetwork.title);
        object.put("link", etSocialNetwork.getText().toString());
        return object;
    }

    public void resultSendProfileEdit(String string) {
        try {
            JSONObject json = new JSONObject(string);
            // Any other "success" value, a missing key or a malformed body (which ends in
            // JSONException) leaves the form open. The listener is notified before the removal.
            if (json.getInt("success") == 1) {
                if (listener != null) listener.onRefreshProfile();
                FragmentKt.removeFragment(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the target first, because the permission callback later reads currentType instead of
     * typeParam. Each dialog button dismisses the dialog after starting its action.
     */
    public void showPhoto(int typeParam) {
        currentType = typeParam;
        View v  = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picture_profil, null, false);

        AlertDialog photoDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog).setView(v).create();
        v.findViewById(R.id.btTakePicture).setOnClickListener(view -> {
                    // With the permission already granted, the camera starts at once. Otherwise
                    // the request is made, and onRequestPermissionsResult starts the camera if it
                    // is granted.
                    if (PermissionsKt.isCameraPermissionEnabled(getContext())) {
                        profileImageManager.startCameraActivity(EditProfileFragment.this, typeParam == 2);
                    } else {
                        PermissionsKt.requestCameraPermission(this);
                    }

                    photoDialog.dismiss();
                }
        );

        v.findViewById(R.id.btPickPicture).setOnClickListener(view -> {
            profileImageManager.startGalleryActivity(EditProfileFragment.this, typeParam == 2);
            photoDialog.dismiss();
        });

        photoDialog.show();
    }

    // Forwards picked or captured images to the image manager
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Every result is handed on without checking the request code here; the manager's own
        // handling decides what applies.
        profileImageManager.onActivityResult(this, requestCode, resultCode, imageReturnedIntent);
    }

    // Permission results
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera permission request is handled. The camera starts only if the first
        // permission was granted.
        if (requestCode == PermissionsKt.CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                profileImageManager.startCameraActivity(EditProfileFragment.this, currentType == 2);
            }
        }
    }

    @Override
    public void onProfileImageResult(ProfileImageManager.ProfileImageResult imageResult) {
        // Results that are not Success are ignored, which leaves the shown image and the stored
        // bitmap unchanged.
        if (imageResult instanceof ProfileImageManager.ProfileImageResult.Success) {
            ProfileImageManager.ProfileImageResult.Success success = ((ProfileImageManager.ProfileImageResult.Success) imageResult);
            // isCover picks both the view and the bitmap slot, so the next send carries the new
            // image in the right parameter.
            if (success.isCover()) {
                ivCover.setImageBitmap(success.getBitmap());
                coverBitmap = success.getBitmap();
            } else {
                ivImage.setImageBitmap(success.getBitmap());
                profileBitmap = success.getBitmap();
            }
        }
    }

    /**
     * The listener is optional; when it is null, a successful save only removes the fragment.
     */
    public void setListener(OnRefreshProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean scrollIsOnTop() {
        // Zero vertical offset means the form is at its top.
        return scrollView.getScrollY() == 0;
    }

    @Override
    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Called after a successful save, before the fragment removes itself.
     */
    public interface OnRefreshProfileListener {
        void onRefreshProfile();
    }
}
