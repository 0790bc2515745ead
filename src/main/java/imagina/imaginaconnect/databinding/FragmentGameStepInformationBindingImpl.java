/*
 * Binds one GameStepContentInformation to the game-step screen. setInformation or invalidateAll
 * sets a bit in mDirtyFlags under the object's lock and requests a rebind. executeBindings then
 * copies and clears those bits, reads the information's fields behind null checks, turns each
 * optional string into a show flag, builds the score text from a string resource and the point
 * count, and applies texts and visibilities to six views. The views come from a twelve-slot array
 * that mapBindings fills once in the constructor.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagina.imaginaconnect.R;

public class FragmentGameStepInformationBindingImpl extends FragmentGameStepInformationBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 7 to 11 hold views found by id alone; executeBindings writes nothing into them.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fragment_game_step_information_count_container, 7);
        sViewsWithIds.put(R.id.fragment_game_step_information_questions_count, 8);
        sViewsWithIds.put(R.id.fragment_game_step_information_points, 9);
        sViewsWithIds.put(R.id.fragment_game_step_information_summary, 10);
        sViewsWithIds.put(R.id.fragment_game_step_information_content_container, 11);
    }
    /**
     * Slot 0, the root NestedScrollView. It is kept so that its tag can be cleared.
     */
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentGameStepInformationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentGameStepInformationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields; each slot's cast must match the type of the view that
        // mapBindings put in that slot.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[10]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.fragmentGameStepInformationContent.setTag(null);
        this.fragmentGameStepInformationImage.setTag(null);
        this.fragmentGameStepInformationNextStep.setTag(null);
        this.fragmentGameStepInformationScore.setTag(null);
        this.fragmentGameStepInformationVideoContainer.setTag(null);
        this.fragmentGameStepInformationWebLink.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Fills the views once with null defaults before any information is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 requests a full refresh. It overwrites a pending 0x1, which covers the same
                // work under the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only id 11, the id setInformation reports through notifyPropertyChanged; any
        // other id returns false.
        if (11 == variableId) {
            setInformation((imagina.imaginaconnect.models.entities.module.game.GameStepContentInformation) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInformation(@Nullable imagina.imaginaconnect.models.entities.module.game.GameStepContentInformation Information) {
        // Stored before the dirty bit is set, so a pass that sees 0x1 also reads this value.
        this.mInformation = Information;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so nothing here calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits under the lock, so a setter that runs during this pass gets a
        // pass of its own and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        imagina.imaginaconnect.models.entities.module.game.GameStepContentInformation information = mInformation;
        java.lang.String informationLink = null;
        boolean informationDisplayScore = false;
        boolean informationDescriptionEmpty = false;
        java.lang.String informationImage = null;
        android.content.res.Resources informationScoreAndroidResources = null;
        boolean informationImageEmpty = false;
        boolean informationLinkEmpty = false;
        imagina.imaginaconnect.models.entities.module.game.GameCount informationCount = null;
        boolean informationVideoLinkEmpty = false;
        long informationNextQuestionId = 0;
        java.lang.String informationVideoLink = null;
        int informationCountPoints = 0;
        java.lang.String informationScoreAndroidString = null;
        java.lang.String informationDescription = null;
        boolean informationNextQuestionIdLongZero = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null information leaves every string and count null, displayScore false and
                // nextQuestionId 0. The next-step flag then comes out false and the points read as
                // 0.
                if (information != null) {
                    // read information.link
                    informationLink = information.getLink();
                    // read information.displayScore
                    informationDisplayScore = information.getDisplayScore();
                    // read information.image
                    informationImage = information.getImage();
                    // read information.count
                    informationCount = information.getCount();
                    // read information.nextQuestionId
                    informationNextQuestionId = information.getNextQuestionId();
                    // read information.description
                    informationDescription = information.getDescription();
                    // read information.videoLink
                    informationVideoLink = information.getVideoLink();
                }


                if (informationLink != null) {
                    // read information.link.isEmpty()
                    informationLinkEmpty = informationLink.isEmpty();
                }
                if (informationImage != null) {
                    // read information.image.isEmpty()
                    informationImageEmpty = informationImage.isEmpty();
                }
                // A missing count gives 0 points, so the score text still reads the your_score
                // string followed by " 0".
                if (informationCount != null) {
                    // read information.count.points
                    informationCountPoints = informationCount.getPoints();
                }

                // read information.nextQuestionId > 0
                informationNextQuestionIdLongZero = (informationNextQuestionId) > (0);
                if (informationDescription != null) {
                    // read information.description.isEmpty()
                    informationDescriptionEmpty = informationDescription.isEmpty();
                }
                // A null string skips isEmpty, so its flag stays false. After the inversion that
                // follows, each *Empty variable means "show": "abc" gives true, "" gives false,
                // and null also gives true.
                if (informationVideoLink != null) {
                    // read information.videoLink.isEmpty()
                    informationVideoLinkEmpty = informationVideoLink.isEmpty();
                }


                // read !(information.link.isEmpty())
                informationLinkEmpty = !(informationLinkEmpty);
                // read !(information.image.isEmpty())
                informationImageEmpty = !(informationImageEmpty);
                // read !(information.description.isEmpty())
                informationDescriptionEmpty = !(informationDescriptionEmpty);
                // read !(information.videoLink.isEmpty())
                informationVideoLinkEmpty = !(informationVideoLinkEmpty);


                // Uses the resources of the score view's context. With 40 points, the text is the
                // your_score string, a space, then "40".
                informationScoreAndroidResources = fragmentGameStepInformationScore.getResources();
                // read @string/your_score + ' ' + information.count.points
                informationScoreAndroidString = informationScoreAndroidResources.getString(R.string.your_score) + " " + informationCountPoints;
        }
        // All six bound views are updated together whenever bit 0x1 or bit 0x2 was set.
        if ((dirtyFlags & 0x3L) != 0) {

            // Hands the inverted flag to the project's setVisibility adapter, then sets the
            // description text, which may be null.
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setVisibility(this.fragmentGameStepInformationContent, informationDescriptionEmpty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentGameStepInformationContent, informationDescription);
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setVisibility(this.fragmentGameStepInformationImage, informationImageEmpty);
            // True only when nextQuestionId is above 0: 5 gives true, while 0 or a negative id
            // gives false.
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setVisibility(this.fragmentGameStepInformationNextStep, informationNextQuestionIdLongZero);
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setVisibility(this.fragmentGameStepInformationScore, informationDisplayScore);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentGameStepInformationScore, informationScoreAndroidString);
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setVisibility(this.fragmentGameStepInformationVideoContainer, informationVideoLinkEmpty);
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setVisibility(this.fragmentGameStepInformationWebLink, informationLinkEmpty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentGameStepInformationWebLink, informationLink);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll overwrites it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
