package imagina.imaginaconnect.controllers.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synnapps.carouselview.CarouselView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.authentication.AuthenticationFragment;
import imagina.imaginaconnect.controllers.fragment.authentication.InscriptionFirstStepFragment;
import imagina.imaginaconnect.manager.deeplink.DeepLinkData;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.services.NotificationHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launch screen with a four-slide carousel and three entry points: login, account creation and
 * anonymous connection. Deep link data can send the user straight to login or sign-up.
 */
public class NewLaunchingFragment extends Fragment {

    //Views
    private CarouselView carouselView;
    private Button btLogin;
    private Button btCreateAccount;
    private RelativeLayout rlLoader;

    private ImaginaCircularButton btSkipStep;

    //Carousel list
    private final int[] carouselImages = {R.drawable.logo_connect, R.drawable.world_pin, R.drawable.shop_location, R.drawable.pins};
    /**
     * carouselImages, carouselTitle and carouselContent are indexed by the same page position.
     * They must keep the same length and order, and the page count is taken from carouselImages.
     */
    private final int[] carouselTitle = {R.string.imagina, R.string.more_than_1000_places, R.string.universal_application, R.string.bluetooth_technology};
    private final int[] carouselContent = {R.string.carousel_1,R.string.carousel_2,R.string.carousel_3,R.string.carousel_4};
    /**
     * create() and onCreate() must use this same key for the deep link argument.
     */
    private static final String DEEP_LINK_DATA_KEY = "deep_link_data";
    private DeepLinkData deepLinkData;

    private boolean btSkipStepClicked = false;


    /**
     * Deep link data travels in the arguments bundle, so it is still there when the fragment is
     * re-created. A null value is accepted.
     */
    public static NewLaunchingFragment create(DeepLinkData deepLinkData) {
        NewLaunchingFragment fragment = new NewLaunchingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEEP_LINK_DATA_KEY, deepLinkData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Default Android callback for construction of view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no deep link argument, deepLinkData stays null and the launch screen is shown
        // unchanged.
        if (args != null && args.containsKey(DEEP_LINK_DATA_KEY)) {
            deepLinkData = args.getParcelable(DEEP_LINK_DATA_KEY);
        }
    }

    /**
     * Default Android callback for construction of view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launching_new_design, container, false);

        // Initialization of the view
        initializeView(view);

        // Initialization of the listeners
        initListeners();

        // If we have data from deep link, we directly reroute to wanted page, else nothing
        if(deepLinkData != null && savedInstanceState == null){
            // performClick runs the listeners set by initListeners, so that call must stay above
            // this switch. Any tab other than "sign_up" or "sign_in" leaves the launch screen in
            // place.
            switch (deepLinkData.getSignTab()){
                case "sign_up":
                    btCreateAccount.performClick();
                    break;
                case "sign_in":
                    btLogin.performClick();
                    break;
                default:
                    // nothing
                    break;
            }
        }

        return view;
    }

    /**
     * Default Android callback for construction of view
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putBoolean("RESULT", true);
        // Tells listeners registered on the parent fragment manager for "ON_LOAD_RESULT" that the
        // launch view exists, with RESULT set to true.
        getParentFragmentManager().setFragmentResult("ON_LOAD_RESULT", bundle);
    }

    /**
     * Function that will handle all the view initializations
     * @param view the corresponding launching view
     */
    private void initializeView(View view){
        carouselView = view.findViewById(R.id.carouselView);
        //Setting the page number for the carousel
        carouselView.setPageCount(carouselImages.length);

        btLogin = view.findViewById(R.id.btAlreadyHaveAccount);
        btCreateAccount = view.findViewById(R.id.btCreateAccount);
        btSkipStep = view.findViewById(R.id.btAnonymousAccount);

        // Only the create-account button is recoloured. It gets a copied background, so other
        // views sharing the drawable keep their colour.
        modifyButtonBackgroundColor(btCreateAccount, getResources().getColor(R.color.colorBlueMedium));
        rlLoader = view.findViewById(R.id.loader);

    }

    /**
     * Function that will handle all the listeners initialization
     */
    private void initListeners(){
        //Click listener on the "I already have an account" button
        btLogin.setOnClickListener(view ->
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.launching_frame, AuthenticationFragment.create( deepLinkData != null ? deepLinkData.getUserInformation() : null)).addToBackStack(null).commit()
        );

        //Click listener on the "Create an account" button
        btCreateAccount.setOnClickListener(view ->
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.launching_frame, InscriptionFirstStepFragment.create(deepLinkData != null ? deepLinkData.getUserInformation() : null)).addToBackStack(null).commit()
        );

        //Click listener on the "Skip step" button (anonymous connection)
        btSkipStep.setOnClickListener(view -> {
            // This flag blocks a second anonymous request while one is pending. showLoader sets it
            // and dismissLoader clears it.
            if (!btSkipStepClicked) {
                btSkipStep.startAnimation();
                showLoader();
                // The device token goes with the request. A successful body is handled in
                // resultGetAnonymousAuthentication.
                SynchronizationWebServices.getAnonymousAuthentification(NotificationHelper.getDeviceToken(getContext()), new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                // The response body can be read only once, so it is kept in this
                                // string.
                                String responseJSON = response.body().string();
                                // Appel à la méthode qui stocke l'objet et amène à l'activité principale.
                                resultGetAnonymousAuthentication(responseJSON);
                            } else {
                                // An empty body resets the button animation so the user can try
                                // again.
                                btSkipStep.resetAnimation();
                                dismissLoader();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            btSkipStep.resetAnimation();
                            dismissLoader();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure resets the animation and restores the buttons.
                        btSkipStep.resetAnimation();
                        dismissLoader();
                    }
                });
            }
        });



        //Carousel View Listener
        carouselView.setViewListener(position -> {
            // Each slide is inflated when its position is requested. attachToRoot is false because
            // the carousel adds the view itself.
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.carousel_connect_layout, carouselView, false);
            ImageView carouselImageView = customView.findViewById(R.id.ivCarousel);
            carouselImageView.setImageResource(carouselImages[position]);

            //If we are on the first slide, the logo Connect must have a size of 200dp
            if(carouselImages[position] == R.drawable.logo_connect) {
                //Dp to pixel conversion
                int logoSizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                // Only the logo slide is forced to 200dp square; at a display density of 2.0 that
                // is 400 px. The other slides keep their layout size.
                carouselImageView.getLayoutParams().height = logoSizeInPx;
                carouselImageView.getLayoutParams().width = logoSizeInPx;
            }



            //Carousel title
            TextView carouselTextView = customView.findViewById(R.id.tvCarouselTitle);
            carouselTextView.setText(getResources().getString(carouselTitle[position]));

            //Carousel Content
            TextView carouselContentTV = customView.findViewById(R.id.tvCarouselContent);
            carouselContentTV.setText(getResources().getString(carouselContent[position]));

            return customView;
        });
    }


    /**
     * Function that will show the loader
     */
    private void showLoader() {

        // While this is true, further taps on the skip button are ignored.
        btSkipStepClicked = true;

        btCreateAccount.setVisibility(View.GONE);
        btSkipStep.setVisibility(View.GONE);

        rlLoader.setVisibility(View.VISIBLE);
        // Draws the loader above the remaining buttons.
        rlLoader.bringToFront();
    }

    /**
     * Function that will dismiss the loader and re-enable anonymous connection
     */
    private void dismissLoader() {

        // Allows a new anonymous attempt.
        btSkipStepClicked = false;

        btCreateAccount.setVisibility(View.VISIBLE);
        btSkipStep.setVisibility(View.VISIBLE);

        rlLoader.setVisibility(View.GONE);
    }

    /**
     * Function that will use the result from the anonymous connection
     * to retrieve the user informations and store them.
     *
     * @param response The string containing the response in JSON format from the anonymous connection
     */
    private void resultGetAnonymousAuthentication(String response) {
        try {
            System.out.println("Anonymous: " + response);
            JSONObject jsonObject = new JSONObject(response);
            // Data is stored only when "success" is present and equals 1, and the fragment is
            // still attached to an activity. Once the fragment is detached, getActivity() returns
            // null.
            if (!jsonObject.isNull("success") && jsonObject.getInt("success") == 1 && getActivity() != null) {
                //Retrieving user informations
                JSONObject result = jsonObject.getJSONObject("result");
                // The anonymous profile is written to the "Preferences" file with isAnonymous and
                // isConnected both set to true. apply() writes in the background.
                SharedPreferences prefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("userId", result.getString("id"));
                editor.putString("copyPhoto", result.getString("copy_photo"));
                editor.putString("userAvatar", result.getString("user_avatar"));
                editor.putString("userTitle", result.getString("display_name"));
                editor.putBoolean("isAnonymous", true);
                editor.putBoolean("isConnected", true);
                editor.apply();

                //Intent to launch the MainActivity
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                // Finishing the hosting activity keeps the back button from returning to the
                // launch screen.
                getActivity().finish();

            } else {
                //In case of login failed
                btSkipStep.resetAnimation();
            }
        } catch (JSONException jsonException) {
            //In case of an error
            btSkipStep.resetAnimation();

        } finally {
            // This runs on every path, success included, so the buttons come back and the loader
            // is hidden.
            dismissLoader();
        }

    }


    /**
     *
     * Fonction qui permet de changer la couleur d'un bouton avec un fond en Drawable shape.
     */
    private void modifyButtonBackgroundColor(Button button, int color){
        // mutate() followed by newDrawable() gives this button its own drawable. The cast expects
        // a GradientDrawable shape background; any other type throws ClassCastException.
        Drawable btnDrawable = button.getBackground().mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) btnDrawable.getConstantState().newDrawable();
        gradientDrawable.setColor(color);
        button.setBackground(gradientDrawable);

    }

}
