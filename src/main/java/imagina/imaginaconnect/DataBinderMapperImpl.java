/*
 * Maps Android layout resource ids and view tags to the binding classes that wrap inflated views,
 * and maps binding property ids back to their names. A request for a binding first turns the
 * resource id into a small internal number through a sparse table. It then checks that the root
 * view's tag names the same layout before building the matching binding object from the given
 * component and view. Reverse lookups, from tag string to resource id and from property id to
 * name, use two nested holder classes whose static tables are filled once, when each holder is
 * first used. All tables are static and are only written in static blocks, so every instance reads
 * the same data, and one mapper from the androidx base adapters library is reported as a
 * dependency.
 */
package imagina.imaginaconnect;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.databinding.ActivityAudioRecorderBindingImpl;
import imagina.imaginaconnect.databinding.ActivityGameAnswerBindingImpl;
import imagina.imaginaconnect.databinding.AdapterFavoriteCategoryBindingImpl;
import imagina.imaginaconnect.databinding.AdapterFavoritesBindingImpl;
import imagina.imaginaconnect.databinding.FragmentAuthenticationRequiredBindingImpl;
import imagina.imaginaconnect.databinding.FragmentFavoriteCategoryBindingImpl;
import imagina.imaginaconnect.databinding.FragmentFavoritesBindingImpl;
import imagina.imaginaconnect.databinding.FragmentGameStepInformationBindingImpl;
import imagina.imaginaconnect.databinding.FragmentHomeJoinBindingImpl;
import imagina.imaginaconnect.databinding.FragmentHomeNewBindingImpl;
import imagina.imaginaconnect.databinding.FragmentInteractivityAnimationIdeaBindingImpl;
import imagina.imaginaconnect.databinding.FragmentInteractivityAnimationIdeaSendPropositionBindingImpl;
import imagina.imaginaconnect.databinding.FragmentLocationBindingImpl;
import imagina.imaginaconnect.databinding.FragmentMeetingEditProfileBindingImpl;
import imagina.imaginaconnect.databinding.FragmentMeetingInformationBindingImpl;
import imagina.imaginaconnect.databinding.FragmentMeetingProfileBindingImpl;
import imagina.imaginaconnect.databinding.FragmentModuleBindingImpl;
import imagina.imaginaconnect.databinding.FragmentModuleContentBindingImpl;
import imagina.imaginaconnect.databinding.FragmentNotesBindingImpl;
import imagina.imaginaconnect.databinding.FragmentRegistrationBadgeBindingImpl;
import imagina.imaginaconnect.databinding.FragmentRegistrationBindingImpl;
import imagina.imaginaconnect.databinding.FragmentRegistrationOrderBindingImpl;
import imagina.imaginaconnect.databinding.FragmentRegistrationTicketBindingImpl;
import imagina.imaginaconnect.databinding.FragmentWelcomeFormBindingImpl;
import imagina.imaginaconnect.databinding.FragmentWordCloudBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameCountBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepAnswerBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepCountBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepFreeQuestionBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepMultiPropositionBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepMultiQuestionBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepOnlyPropositionBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepOnlyQuestionBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepPropositionAnsweredBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepPropositionBindingImpl;
import imagina.imaginaconnect.databinding.ItemGameStepQuestionBindingImpl;
import imagina.imaginaconnect.databinding.ItemHomeButtonsFooterBindingImpl;
import imagina.imaginaconnect.databinding.ItemHomeJoinButtonsBindingImpl;
import imagina.imaginaconnect.databinding.ItemHomeLocationBindingImpl;
import imagina.imaginaconnect.databinding.ItemHomeLocationGridBindingImpl;
import imagina.imaginaconnect.databinding.ItemHomePartBindingImpl;
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaCommentBindingImpl;
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaCommentHeaderBindingImpl;
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaHeaderBindingImpl;
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaPropositionBindingImpl;
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaPublicationBarBindingImpl;
import imagina.imaginaconnect.databinding.ItemLocationActionBindingImpl;
import imagina.imaginaconnect.databinding.ItemLocationModuleBindingImpl;
import imagina.imaginaconnect.databinding.ItemMapPointBindingImpl;
import imagina.imaginaconnect.databinding.ItemProgramEventBindingImpl;
import imagina.imaginaconnect.databinding.ItemProgramPartBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the data binding library's mapper contract; each override answers one kind of lookup,
 * and no instance keeps state of its own, so a single instance can serve every call.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal layout numbers run from 1 to 52 in the alphabetical order of the layout names. They
   * must stay positive and distinct, because getDataBinder treats 0, the value SparseIntArray
   * returns for a missing key, as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYAUDIORECORDER = 1;

  private static final int LAYOUT_ACTIVITYGAMEANSWER = 2;

  /**
   * The adapter layouts sort between the activity and fragment layouts, so they take 3 and 4; the
   * prefix has no effect on how a binding is chosen.
   */
  private static final int LAYOUT_ADAPTERFAVORITECATEGORY = 3;

  private static final int LAYOUT_ADAPTERFAVORITES = 4;

  /**
   * Numbers only select a switch case, so a new layout can take any unused positive value,
   * provided its lookup entry and its case use that same value.
   */
  private static final int LAYOUT_FRAGMENTAUTHENTICATIONREQUIRED = 5;

  private static final int LAYOUT_FRAGMENTFAVORITECATEGORY = 6;

  private static final int LAYOUT_FRAGMENTFAVORITES = 7;

  private static final int LAYOUT_FRAGMENTGAMESTEPINFORMATION = 8;

  /**
   * HOMEJOIN and HOMENEW are separate layouts with separate tags, even though both belong to the
   * home group of names.
   */
  private static final int LAYOUT_FRAGMENTHOMEJOIN = 9;

  private static final int LAYOUT_FRAGMENTHOMENEW = 10;

  private static final int LAYOUT_FRAGMENTINTERACTIVITYANIMATIONIDEA = 11;

  private static final int LAYOUT_FRAGMENTINTERACTIVITYANIMATIONIDEASENDPROPOSITION = 12;

  private static final int LAYOUT_FRAGMENTLOCATION = 13;

  /**
   * The three meeting layouts get consecutive numbers, 14 to 16, because the edit profile name
   * sorts before information and profile.
   */
  private static final int LAYOUT_FRAGMENTMEETINGEDITPROFILE = 14;

  private static final int LAYOUT_FRAGMENTMEETINGINFORMATION = 15;

  private static final int LAYOUT_FRAGMENTMEETINGPROFILE = 16;

  private static final int LAYOUT_FRAGMENTMODULE = 17;

  private static final int LAYOUT_FRAGMENTMODULECONTENT = 18;

  private static final int LAYOUT_FRAGMENTNOTES = 19;

  /**
   * REGISTRATION is 20 and the badge, order and ticket variants follow at 21 to 23, each with its
   * own exact tag.
   */
  private static final int LAYOUT_FRAGMENTREGISTRATION = 20;

  private static final int LAYOUT_FRAGMENTREGISTRATIONBADGE = 21;

  private static final int LAYOUT_FRAGMENTREGISTRATIONORDER = 22;

  private static final int LAYOUT_FRAGMENTREGISTRATIONTICKET = 23;

  private static final int LAYOUT_FRAGMENTWELCOMEFORM = 24;

  private static final int LAYOUT_FRAGMENTWORDCLOUD = 25;

  /**
   * Item layouts start at 26, right after the last fragment layout, 25.
   */
  private static final int LAYOUT_ITEMGAMECOUNT = 26;

  private static final int LAYOUT_ITEMGAMESTEP = 27;

  private static final int LAYOUT_ITEMGAMESTEPANSWER = 28;

  /**
   * ITEMGAMESTEPCOUNT (29) is a different layout from ITEMGAMECOUNT (26); only the word "step" in
   * the name tells them apart.
   */
  private static final int LAYOUT_ITEMGAMESTEPCOUNT = 29;

  private static final int LAYOUT_ITEMGAMESTEPFREEQUESTION = 30;

  private static final int LAYOUT_ITEMGAMESTEPMULTIPROPOSITION = 31;

  private static final int LAYOUT_ITEMGAMESTEPMULTIQUESTION = 32;

  private static final int LAYOUT_ITEMGAMESTEPONLYPROPOSITION = 33;

  private static final int LAYOUT_ITEMGAMESTEPONLYQUESTION = 34;

  /**
   * PROPOSITION is 35 and PROPOSITIONANSWERED 36, because item_game_step_proposition sorts before
   * item_game_step_proposition_answered.
   */
  private static final int LAYOUT_ITEMGAMESTEPPROPOSITION = 35;

  private static final int LAYOUT_ITEMGAMESTEPPROPOSITIONANSWERED = 36;

  private static final int LAYOUT_ITEMGAMESTEPQUESTION = 37;

  /**
   * From 38 the numbers move to the home item layouts, then the interactivity, location, map and
   * program ones.
   */
  private static final int LAYOUT_ITEMHOMEBUTTONSFOOTER = 38;

  private static final int LAYOUT_ITEMHOMEJOINBUTTONS = 39;

  private static final int LAYOUT_ITEMHOMELOCATION = 40;

  private static final int LAYOUT_ITEMHOMELOCATIONGRID = 41;

  private static final int LAYOUT_ITEMHOMEPART = 42;

  /**
   * The five interactivity idea items take 43 to 47; comment and comment header are two distinct
   * layouts with two distinct tags.
   */
  private static final int LAYOUT_ITEMINTERACTIVITYIDEACOMMENT = 43;

  private static final int LAYOUT_ITEMINTERACTIVITYIDEACOMMENTHEADER = 44;

  private static final int LAYOUT_ITEMINTERACTIVITYIDEAHEADER = 45;

  private static final int LAYOUT_ITEMINTERACTIVITYIDEAPROPOSITION = 46;

  private static final int LAYOUT_ITEMINTERACTIVITYIDEAPUBLICATIONBAR = 47;

  /**
   * ITEMLOCATIONACTION is an item layout and is unrelated to FRAGMENTLOCATION (13) apart from the
   * shared word.
   */
  private static final int LAYOUT_ITEMLOCATIONACTION = 48;

  private static final int LAYOUT_ITEMLOCATIONMODULE = 49;

  private static final int LAYOUT_ITEMMAPPOINT = 50;

  private static final int LAYOUT_ITEMPROGRAMEVENT = 51;

  /**
   * 52 is the highest internal number and also the count of layouts, which is the initial capacity
   * given to both layout tables below.
   */
  private static final int LAYOUT_ITEMPROGRAMPART = 52;

  /**
   * Keys are R.layout resource ids and values are the internal numbers above; an initial capacity
   * of 52 holds every entry without the arrays growing.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(52);

  static {
    // Each put pairs one resource id with its internal number, and each layout appears exactly
    // once, so no entry overwrites another.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audio_recorder, LAYOUT_ACTIVITYAUDIORECORDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_game_answer, LAYOUT_ACTIVITYGAMEANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_favorite_category, LAYOUT_ADAPTERFAVORITECATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_favorites, LAYOUT_ADAPTERFAVORITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_authentication_required, LAYOUT_FRAGMENTAUTHENTICATIONREQUIRED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_favorite_category, LAYOUT_FRAGMENTFAVORITECATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_favorites, LAYOUT_FRAGMENTFAVORITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_game_step_information, LAYOUT_FRAGMENTGAMESTEPINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_join, LAYOUT_FRAGMENTHOMEJOIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_new, LAYOUT_FRAGMENTHOMENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_interactivity_animation_idea, LAYOUT_FRAGMENTINTERACTIVITYANIMATIONIDEA);
    // The longest layout name still maps to a small internal number, so the switch in
    // getDataBinder never compares resource ids directly.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_interactivity_animation_idea_send_proposition, LAYOUT_FRAGMENTINTERACTIVITYANIMATIONIDEASENDPROPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_location, LAYOUT_FRAGMENTLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meeting_edit_profile, LAYOUT_FRAGMENTMEETINGEDITPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meeting_information, LAYOUT_FRAGMENTMEETINGINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meeting_profile, LAYOUT_FRAGMENTMEETINGPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_module, LAYOUT_FRAGMENTMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_module_content, LAYOUT_FRAGMENTMODULECONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notes, LAYOUT_FRAGMENTNOTES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_registration, LAYOUT_FRAGMENTREGISTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_registration_badge, LAYOUT_FRAGMENTREGISTRATIONBADGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_registration_order, LAYOUT_FRAGMENTREGISTRATIONORDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_registration_ticket, LAYOUT_FRAGMENTREGISTRATIONTICKET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome_form, LAYOUT_FRAGMENTWELCOMEFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_word_cloud, LAYOUT_FRAGMENTWORDCLOUD);
    // The item layouts follow. The switch in getDataBinder must have a case for every number
    // stored here, or a known layout would drop out of the switch and the method would return
    // null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_count, LAYOUT_ITEMGAMECOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step, LAYOUT_ITEMGAMESTEP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_answer, LAYOUT_ITEMGAMESTEPANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_count, LAYOUT_ITEMGAMESTEPCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_free_question, LAYOUT_ITEMGAMESTEPFREEQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_multi_proposition, LAYOUT_ITEMGAMESTEPMULTIPROPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_multi_question, LAYOUT_ITEMGAMESTEPMULTIQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_only_proposition, LAYOUT_ITEMGAMESTEPONLYPROPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_only_question, LAYOUT_ITEMGAMESTEPONLYQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_proposition, LAYOUT_ITEMGAMESTEPPROPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_proposition_answered, LAYOUT_ITEMGAMESTEPPROPOSITIONANSWERED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_game_step_question, LAYOUT_ITEMGAMESTEPQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_buttons_footer, LAYOUT_ITEMHOMEBUTTONSFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_join_buttons, LAYOUT_ITEMHOMEJOINBUTTONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_location, LAYOUT_ITEMHOMELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_location_grid, LAYOUT_ITEMHOMELOCATIONGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_part, LAYOUT_ITEMHOMEPART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_interactivity_idea_comment, LAYOUT_ITEMINTERACTIVITYIDEACOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_interactivity_idea_comment_header, LAYOUT_ITEMINTERACTIVITYIDEACOMMENTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_interactivity_idea_header, LAYOUT_ITEMINTERACTIVITYIDEAHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_interactivity_idea_proposition, LAYOUT_ITEMINTERACTIVITYIDEAPROPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_interactivity_idea_publication_bar, LAYOUT_ITEMINTERACTIVITYIDEAPUBLICATIONBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_location_action, LAYOUT_ITEMLOCATIONACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_location_module, LAYOUT_ITEMLOCATIONMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_map_point, LAYOUT_ITEMMAPPOINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_program_event, LAYOUT_ITEMPROGRAMEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_program_part, LAYOUT_ITEMPROGRAMPART);
  }

  /**
   * Builds the binding for one inflated root view. Example: with layoutId R.layout.fragment_notes
   * the lookup yields 19, the view's tag must equal "layout/fragment_notes_0", and a
   * FragmentNotesBindingImpl wrapping that component and view is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key it doesn't hold, which is why no internal number is
    // 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only layouts listed in the table go further; any other resource id ends at the final return
    // null, without the view's tag being read.
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known, so a view from an unlisted layout never
      // needs to carry one.
      final Object tag = view.getTag();
      // A known layout whose root has no tag can't be checked against its expected name, so the
      // method throws an unchecked exception here instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with the one exact string for its layout. Calling equals on the
      // literal also handles a tag that is not a String: the result is false, and that case throws
      // IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUDIORECORDER: {
          // The comparison is exact, so a tag naming another layout, for example
          // "layout/activity_game_answer_0" arriving with the audio recorder's id, is rejected
          // even though both layouts are known.
          if ("layout/activity_audio_recorder_0".equals(tag)) {
            return new ActivityAudioRecorderBindingImpl(component, view);
          }
          // The message carries the received tag, so a mismatch between the layout id passed in
          // and the view actually inflated can be read straight from the exception.
          throw new IllegalArgumentException("The tag for activity_audio_recorder is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGAMEANSWER: {
          if ("layout/activity_game_answer_0".equals(tag)) {
            return new ActivityGameAnswerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_game_answer is invalid. Received: " + tag);
        }
        // "layout/adapter_favorites_0" fails here: the two adapter tags share their first
        // characters but are not equal strings.
        case  LAYOUT_ADAPTERFAVORITECATEGORY: {
          if ("layout/adapter_favorite_category_0".equals(tag)) {
            return new AdapterFavoriteCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_favorite_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERFAVORITES: {
          if ("layout/adapter_favorites_0".equals(tag)) {
            return new AdapterFavoritesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_favorites is invalid. Received: " + tag);
        }
        // The binding receives the component as given, and this method never inspects it; only the
        // tag and the layout id decide which class is built.
        case  LAYOUT_FRAGMENTAUTHENTICATIONREQUIRED: {
          if ("layout/fragment_authentication_required_0".equals(tag)) {
            return new FragmentAuthenticationRequiredBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_authentication_required is invalid. Received: " + tag);
        }
        // Like the adapter pair, the favorite category and favorites fragments need their own
        // exact tags; neither case accepts the other's.
        case  LAYOUT_FRAGMENTFAVORITECATEGORY: {
          if ("layout/fragment_favorite_category_0".equals(tag)) {
            return new FragmentFavoriteCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorite_category is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFAVORITES: {
          if ("layout/fragment_favorites_0".equals(tag)) {
            return new FragmentFavoritesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorites is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGAMESTEPINFORMATION: {
          if ("layout/fragment_game_step_information_0".equals(tag)) {
            return new FragmentGameStepInformationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_game_step_information is invalid. Received: " + tag);
        }
        // Home join and home new share the "fragment_home_" start, but only the full string
        // "layout/fragment_home_join_0" passes here.
        case  LAYOUT_FRAGMENTHOMEJOIN: {
          if ("layout/fragment_home_join_0".equals(tag)) {
            return new FragmentHomeJoinBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_join is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMENEW: {
          if ("layout/fragment_home_new_0".equals(tag)) {
            return new FragmentHomeNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINTERACTIVITYANIMATIONIDEA: {
          if ("layout/fragment_interactivity_animation_idea_0".equals(tag)) {
            return new FragmentInteractivityAnimationIdeaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_interactivity_animation_idea is invalid. Received: " + tag);
        }
        // A long layout name changes nothing: the tag must still match character for character,
        // including the trailing "_0".
        case  LAYOUT_FRAGMENTINTERACTIVITYANIMATIONIDEASENDPROPOSITION: {
          if ("layout/fragment_interactivity_animation_idea_send_proposition_0".equals(tag)) {
            return new FragmentInteractivityAnimationIdeaSendPropositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_interactivity_animation_idea_send_proposition is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOCATION: {
          if ("layout/fragment_location_0".equals(tag)) {
            return new FragmentLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_location is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEETINGEDITPROFILE: {
          if ("layout/fragment_meeting_edit_profile_0".equals(tag)) {
            return new FragmentMeetingEditProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meeting_edit_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEETINGINFORMATION: {
          if ("layout/fragment_meeting_information_0".equals(tag)) {
            return new FragmentMeetingInformationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meeting_information is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEETINGPROFILE: {
          if ("layout/fragment_meeting_profile_0".equals(tag)) {
            return new FragmentMeetingProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meeting_profile is invalid. Received: " + tag);
        }
        // Exact equality keeps this case from accepting "layout/fragment_module_content_0", whose
        // text begins with the same characters; that tag is accepted only by case 18.
        case  LAYOUT_FRAGMENTMODULE: {
          if ("layout/fragment_module_0".equals(tag)) {
            return new FragmentModuleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_module is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMODULECONTENT: {
          if ("layout/fragment_module_content_0".equals(tag)) {
            return new FragmentModuleContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_module_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNOTES: {
          if ("layout/fragment_notes_0".equals(tag)) {
            return new FragmentNotesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_notes is invalid. Received: " + tag);
        }
        // fragment_registration is a prefix of the badge, order and ticket names, and this case
        // still accepts only its own tag.
        case  LAYOUT_FRAGMENTREGISTRATION: {
          if ("layout/fragment_registration_0".equals(tag)) {
            return new FragmentRegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATIONBADGE: {
          if ("layout/fragment_registration_badge_0".equals(tag)) {
            return new FragmentRegistrationBadgeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_badge is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATIONORDER: {
          if ("layout/fragment_registration_order_0".equals(tag)) {
            return new FragmentRegistrationOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_order is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATIONTICKET: {
          if ("layout/fragment_registration_ticket_0".equals(tag)) {
            return new FragmentRegistrationTicketBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_ticket is invalid. Received: " + tag);
        }
        // A tag of the right layout with a different suffix is treated like any other wrong tag
        // and throws.
        case  LAYOUT_FRAGMENTWELCOMEFORM: {
          if ("layout/fragment_welcome_form_0".equals(tag)) {
            return new FragmentWelcomeFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome_form is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWORDCLOUD: {
          if ("layout/fragment_word_cloud_0".equals(tag)) {
            return new FragmentWordCloudBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_word_cloud is invalid. Received: " + tag);
        }
        // Accepts "layout/item_game_count_0" only; the step count layout has its own case at 29
        // with a different tag.
        case  LAYOUT_ITEMGAMECOUNT: {
          if ("layout/item_game_count_0".equals(tag)) {
            return new ItemGameCountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_count is invalid. Received: " + tag);
        }
        // item_game_step is a prefix of nine other item names, and only its own exact tag passes
        // here; the others throw if paired with this id.
        case  LAYOUT_ITEMGAMESTEP: {
          if ("layout/item_game_step_0".equals(tag)) {
            return new ItemGameStepBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPANSWER: {
          if ("layout/item_game_step_answer_0".equals(tag)) {
            return new ItemGameStepAnswerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPCOUNT: {
          if ("layout/item_game_step_count_0".equals(tag)) {
            return new ItemGameStepCountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_count is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPFREEQUESTION: {
          if ("layout/item_game_step_free_question_0".equals(tag)) {
            return new ItemGameStepFreeQuestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_free_question is invalid. Received: " + tag);
        }
        // Multi proposition and multi question are separate layouts, each checked only against its
        // own tag.
        case  LAYOUT_ITEMGAMESTEPMULTIPROPOSITION: {
          if ("layout/item_game_step_multi_proposition_0".equals(tag)) {
            return new ItemGameStepMultiPropositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_multi_proposition is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPMULTIQUESTION: {
          if ("layout/item_game_step_multi_question_0".equals(tag)) {
            return new ItemGameStepMultiQuestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_multi_question is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPONLYPROPOSITION: {
          if ("layout/item_game_step_only_proposition_0".equals(tag)) {
            return new ItemGameStepOnlyPropositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_only_proposition is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPONLYQUESTION: {
          if ("layout/item_game_step_only_question_0".equals(tag)) {
            return new ItemGameStepOnlyQuestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_only_question is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPPROPOSITION: {
          if ("layout/item_game_step_proposition_0".equals(tag)) {
            return new ItemGameStepPropositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_proposition is invalid. Received: " + tag);
        }
        // The answered variant reaches this case through its own resource id, not through the
        // plain proposition case.
        case  LAYOUT_ITEMGAMESTEPPROPOSITIONANSWERED: {
          if ("layout/item_game_step_proposition_answered_0".equals(tag)) {
            return new ItemGameStepPropositionAnsweredBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_proposition_answered is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGAMESTEPQUESTION: {
          if ("layout/item_game_step_question_0".equals(tag)) {
            return new ItemGameStepQuestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_game_step_question is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMEBUTTONSFOOTER: {
          if ("layout/item_home_buttons_footer_0".equals(tag)) {
            return new ItemHomeButtonsFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_buttons_footer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMEJOINBUTTONS: {
          if ("layout/item_home_join_buttons_0".equals(tag)) {
            return new ItemHomeJoinButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_join_buttons is invalid. Received: " + tag);
        }
        // Home location and home location grid differ only by the "_grid" ending, which the exact
        // comparison detects.
        case  LAYOUT_ITEMHOMELOCATION: {
          if ("layout/item_home_location_0".equals(tag)) {
            return new ItemHomeLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_location is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMELOCATIONGRID: {
          if ("layout/item_home_location_grid_0".equals(tag)) {
            return new ItemHomeLocationGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_location_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMEPART: {
          if ("layout/item_home_part_0".equals(tag)) {
            return new ItemHomePartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_part is invalid. Received: " + tag);
        }
        // The comment and comment header items are checked separately; a header view passed with
        // the comment id throws.
        case  LAYOUT_ITEMINTERACTIVITYIDEACOMMENT: {
          if ("layout/item_interactivity_idea_comment_0".equals(tag)) {
            return new ItemInteractivityIdeaCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_interactivity_idea_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINTERACTIVITYIDEACOMMENTHEADER: {
          if ("layout/item_interactivity_idea_comment_header_0".equals(tag)) {
            return new ItemInteractivityIdeaCommentHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_interactivity_idea_comment_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINTERACTIVITYIDEAHEADER: {
          if ("layout/item_interactivity_idea_header_0".equals(tag)) {
            return new ItemInteractivityIdeaHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_interactivity_idea_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINTERACTIVITYIDEAPROPOSITION: {
          if ("layout/item_interactivity_idea_proposition_0".equals(tag)) {
            return new ItemInteractivityIdeaPropositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_interactivity_idea_proposition is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINTERACTIVITYIDEAPUBLICATIONBAR: {
          if ("layout/item_interactivity_idea_publication_bar_0".equals(tag)) {
            return new ItemInteractivityIdeaPublicationBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_interactivity_idea_publication_bar is invalid. Received: " + tag);
        }
        // The item layout for location actions has no link to the location fragment beyond the
        // word in its name.
        case  LAYOUT_ITEMLOCATIONACTION: {
          if ("layout/item_location_action_0".equals(tag)) {
            return new ItemLocationActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_location_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLOCATIONMODULE: {
          if ("layout/item_location_module_0".equals(tag)) {
            return new ItemLocationModuleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_location_module is invalid. Received: " + tag);
        }
        // A failure in any case throws before a binding is built, so the caller never receives a
        // binding for a view whose tag doesn't match its layout.
        case  LAYOUT_ITEMMAPPOINT: {
          if ("layout/item_map_point_0".equals(tag)) {
            return new ItemMapPointBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_map_point is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPROGRAMEVENT: {
          if ("layout/item_program_event_0".equals(tag)) {
            return new ItemProgramEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_program_event is invalid. Received: " + tag);
        }
        // The last case covers number 52, and every number from 1 to 52 has a case.
        case  LAYOUT_ITEMPROGRAMPART: {
          if ("layout/item_program_part_0".equals(tag)) {
            return new ItemProgramPartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_program_part is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for resource ids missing from the table, since every listed number has a case
    // that either returns or throws.
    return null;
  }

  /**
   * Variant for a binding spread over several root views, where the first view's tag identifies
   * the layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup and the same rule that 0 means an unknown layout as the single-view
    // variant.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other views in the array are not checked here.
      final Object tag = views[0].getTag();
      // As in the single-view variant, a known layout with an untagged first view throws instead
      // of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for every listed layout the method returns null once the first
      // view has a tag.
      switch(localizedLayoutId) {
      }
    }
    // Reached both for unknown layouts and for every known layout that passed the tag check above.
    return null;
  }

  /**
   * Reverse of the tag check: takes a tag such as "layout/item_map_point_0" and returns
   * R.layout.item_map_point, or 0 when the tag is null or not in the table.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check runs before the map is touched, so a null tag never causes
    // InnerLayoutIdLookup to be loaded.
    if (tag == null) {
      return 0;
    }
    // The first reference to sKeys loads InnerLayoutIdLookup and runs its static block; a boxed
    // Integer lets a missing key come back as null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing happens only on the non-null branch, and 0 is the shared "not found" value,
    // matching the 0 that getDataBinder treats as unknown.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding property id to its name, for example 7 to "count" and 0 to "_all"; ids outside
   * 0 to 24 return null, since SparseArray.get yields null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call loads InnerBrLookup; the value is returned as is, with no fallback string for
    // unknown ids.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Reports the mapper this one depends on. Each call creates a new list holding a new instance of
   * the base adapters mapper, so callers never share the returned list.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // An initial capacity of 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name tells this dependency apart from the class being defined here,
    // which has the same simple name.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holding the property-name table in its own nested class means it is built when
   * convertBrIdToString first needs it, not when DataBinderMapperImpl itself is loaded.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 25 covers ids 0 through 24. Keys are put in ascending order, so each put adds at
     * the end of SparseArray's sorted key array instead of shifting earlier entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(25);

    static {
      // Id 0 is named "_all", while every other id holds a property name; the remaining ids follow
      // the alphabetical order of those names.
      sKeys.put(0, "_all");
      sKeys.put(1, "access");
      sKeys.put(2, "answer");
      sKeys.put(3, "authenticationRequired");
      sKeys.put(4, "category");
      sKeys.put(5, "comment");
      sKeys.put(6, "configurations");
      sKeys.put(7, "count");
      sKeys.put(8, "customization");
      sKeys.put(9, "event");
      sKeys.put(10, "favorite");
      sKeys.put(11, "information");
      sKeys.put(12, "inputLabel");
      sKeys.put(13, "listener");
      sKeys.put(14, "location");
      sKeys.put(15, "meetingInformation");
      sKeys.put(16, "part");
      sKeys.put(17, "point");
      sKeys.put(18, "profile");
      sKeys.put(19, "proposition");
      sKeys.put(20, "question");
      sKeys.put(21, "step");
      sKeys.put(22, "ticket");
      sKeys.put(23, "type");
      // 24 is the highest id, so any larger property id comes back as null from
      // convertBrIdToString.
      sKeys.put(24, "welcomeForm");
    }
  }

  /**
   * Keeps the tag-to-resource table apart, so it is built on the first non-null getLayoutId call;
   * its keys are the same strings getDataBinder compares tags against.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Values are boxed R.layout ids, one entry for each of the 52 layouts that
     * INTERNAL_LAYOUT_ID_LOOKUP also lists.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(52);

    static {
      // Each key ends in "_0", exactly like the literal in the matching switch case, so a tag that
      // getDataBinder accepts maps back here to the same resource id; editing one string without
      // the other breaks that round trip.
      sKeys.put("layout/activity_audio_recorder_0", R.layout.activity_audio_recorder);
      sKeys.put("layout/activity_game_answer_0", R.layout.activity_game_answer);
      sKeys.put("layout/adapter_favorite_category_0", R.layout.adapter_favorite_category);
      sKeys.put("layout/adapter_favorites_0", R.layout.adapter_favorites);
      sKeys.put("layout/fragment_authentication_required_0", R.layout.fragment_authentication_required);
      sKeys.put("layout/fragment_favorite_category_0", R.layout.fragment_favorite_category);
      sKeys.put("layout/fragment_favorites_0", R.layout.fragment_favorites);
      sKeys.put("layout/fragment_game_step_information_0", R.layout.fragment_game_step_information);
      sKeys.put("layout/fragment_home_join_0", R.layout.fragment_home_join);
      sKeys.put("layout/fragment_home_new_0", R.layout.fragment_home_new);
      sKeys.put("layout/fragment_interactivity_animation_idea_0", R.layout.fragment_interactivity_animation_idea);
      sKeys.put("layout/fragment_interactivity_animation_idea_send_proposition_0", R.layout.fragment_interactivity_animation_idea_send_proposition);
      sKeys.put("layout/fragment_location_0", R.layout.fragment_location);
      sKeys.put("layout/fragment_meeting_edit_profile_0", R.layout.fragment_meeting_edit_profile);
      sKeys.put("layout/fragment_meeting_information_0", R.layout.fragment_meeting_information);
      sKeys.put("layout/fragment_meeting_profile_0", R.layout.fragment_meeting_profile);
      sKeys.put("layout/fragment_module_0", R.layout.fragment_module);
      sKeys.put("layout/fragment_module_content_0", R.layout.fragment_module_content);
      sKeys.put("layout/fragment_notes_0", R.layout.fragment_notes);
      sKeys.put("layout/fragment_registration_0", R.layout.fragment_registration);
      sKeys.put("layout/fragment_registration_badge_0", R.layout.fragment_registration_badge);
      sKeys.put("layout/fragment_registration_order_0", R.layout.fragment_registration_order);
      sKeys.put("layout/fragment_registration_ticket_0", R.layout.fragment_registration_ticket);
      sKeys.put("layout/fragment_welcome_form_0", R.layout.fragment_welcome_form);
      sKeys.put("layout/fragment_word_cloud_0", R.layout.fragment_word_cloud);
      // Item tags are keyed by full string, so "layout/item_game_count_0" and
      // "layout/item_game_step_count_0" resolve to different resource ids.
      sKeys.put("layout/item_game_count_0", R.layout.item_game_count);
      sKeys.put("layout/item_game_step_0", R.layout.item_game_step);
      sKeys.put("layout/item_game_step_answer_0", R.layout.item_game_step_answer);
      sKeys.put("layout/item_game_step_count_0", R.layout.item_game_step_count);
      sKeys.put("layout/item_game_step_free_question_0", R.layout.item_game_step_free_question);
      sKeys.put("layout/item_game_step_multi_proposition_0", R.layout.item_game_step_multi_proposition);
      sKeys.put("layout/item_game_step_multi_question_0", R.layout.item_game_step_multi_question);
      sKeys.put("layout/item_game_step_only_proposition_0", R.layout.item_game_step_only_proposition);
      sKeys.put("layout/item_game_step_only_question_0", R.layout.item_game_step_only_question);
      sKeys.put("layout/item_game_step_proposition_0", R.layout.item_game_step_proposition);
      sKeys.put("layout/item_game_step_proposition_answered_0", R.layout.item_game_step_proposition_answered);
      sKeys.put("layout/item_game_step_question_0", R.layout.item_game_step_question);
      sKeys.put("layout/item_home_buttons_footer_0", R.layout.item_home_buttons_footer);
      sKeys.put("layout/item_home_join_buttons_0", R.layout.item_home_join_buttons);
      sKeys.put("layout/item_home_location_0", R.layout.item_home_location);
      sKeys.put("layout/item_home_location_grid_0", R.layout.item_home_location_grid);
      sKeys.put("layout/item_home_part_0", R.layout.item_home_part);
      sKeys.put("layout/item_interactivity_idea_comment_0", R.layout.item_interactivity_idea_comment);
      sKeys.put("layout/item_interactivity_idea_comment_header_0", R.layout.item_interactivity_idea_comment_header);
      sKeys.put("layout/item_interactivity_idea_header_0", R.layout.item_interactivity_idea_header);
      sKeys.put("layout/item_interactivity_idea_proposition_0", R.layout.item_interactivity_idea_proposition);
      sKeys.put("layout/item_interactivity_idea_publication_bar_0", R.layout.item_interactivity_idea_publication_bar);
      sKeys.put("layout/item_location_action_0", R.layout.item_location_action);
      sKeys.put("layout/item_location_module_0", R.layout.item_location_module);
      sKeys.put("layout/item_map_point_0", R.layout.item_map_point);
      sKeys.put("layout/item_program_event_0", R.layout.item_program_event);
      // Last entry. Adding a layout needs an entry here, one in INTERNAL_LAYOUT_ID_LOOKUP, a new
      // internal number and a new switch case, all using the same tag text.
      sKeys.put("layout/item_program_part_0", R.layout.item_program_part);
    }
  }
}
