/*
 * Concrete ticket binding that fills the ticket layout's texts and visibilities from a
 * RegistrationOrderTicket. setTicket stores the value, sets dirty flag 0x1 and requests a rebind,
 * while invalidateAll sets flag 0x2. executeBindings takes a snapshot of the flags, reads each
 * ticket property once, derives the user title and the visibilities, and writes them to the views.
 * Every read or write of mDirtyFlags happens inside synchronized(this), so a setTicket racing with
 * a rebind either lands in the snapshot or leaves a flag set for the next pass.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class FragmentRegistrationTicketBindingImpl extends FragmentRegistrationTicketBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only these two views are found by id, in slots 7 and 8. Slots 1 to 6 hold views found by
        // their binding tags, and slot 0 is the root, for 9 slots in all.
        sViewsWithIds.put(R.id.fragment_registration_badge_container, 7);
        sViewsWithIds.put(R.id.fragment_registration_ticket_recycler, 8);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentRegistrationTicketBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentRegistrationTicketBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means the ticket is a plain variable, not an observed field.
        // Slot order must match the parent constructor's parameters; for example, slot 7 is the
        // badge container and slot 8 the recycler.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags that located these views, now that lookup is done.
        this.fragmentRegistrationTicketMail.setTag(null);
        this.fragmentRegistrationTicketQrCode.setTag(null);
        this.fragmentRegistrationTicketQrCodeContainer.setTag(null);
        this.fragmentRegistrationTicketQrCodeValue.setTag(null);
        this.fragmentRegistrationTicketTitle.setTag(null);
        this.fragmentRegistrationTicketUserTitle.setTag(null);
        // The root scroll view is kept privately because the parent class has no field for it.
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone passes the 0x3 test in executeBindings, so a full invalidation
                // rewrites every view even when the ticket is unchanged.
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
        // 22: id of the "ticket" variable
        if (22 == variableId) {
            setTicket((imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket) variable);
        }
        else {
            // Any other id is left unhandled and reported as not set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTicket(@Nullable imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket Ticket) {
        // Flag 0x1 marks the ticket as changed. notifyPropertyChanged(22) informs property
        // listeners before a rebind is scheduled.
        this.mTicket = Ticket;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and the reset happen under one lock, so a setTicket arriving during
            // this pass sets a fresh flag and triggers another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply for a null ticket. Texts are null, the QR image and value are GONE
        // because false maps to GONE, and the QR container is VISIBLE because a missing URL does
        // not count as empty.
        java.lang.String ticketTitle = null;
        int ticketQrCodeContainerVisibility = 0;
        java.lang.String ticketFirstName = null;
        java.lang.String ticketQrCodeValue = null;
        int ticketQrCodeVisibility = 0;
        imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketForm ticketTicket = null;
        java.lang.String ticketLastName = null;
        boolean ticketQrCodeUrlEmpty = false;
        java.lang.String ticketQrCodeUrl = null;
        boolean ticketDisplayQrCode = false;
        java.lang.String concatStringTicketFirstNameTicketLastName = null;
        imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket ticket = mTicket;
        java.lang.String ticketMail = null;

        // Bit 0x1 (ticket set) and bit 0x2 (full invalidation) each require recomputing
        // everything, since every output derives from the one ticket.
        if ((dirtyFlags & 0x3L) != 0) {

                if (ticket != null) {
                    // read ticket.ticket
                    ticketTicket = ticket.getTicket();
                    // read ticket.firstName
                    ticketFirstName = ticket.getFirstName();
                    // read ticket.qrCodeUrl
                    ticketQrCodeUrl = ticket.getQrCodeUrl();
                    // read ticket.displayQrCode
                    ticketDisplayQrCode = ticket.getDisplayQrCode();

                    // read ticket.qrCodeValue
                    ticketQrCodeValue = ticket.getQrCodeValue();
                    // read ticket.mail
                    ticketMail = ticket.getMail();
                    // read ticket.lastName
                    ticketLastName = ticket.getLastName();
                }

                // read ticket.ticket.title
                if (ticketTicket != null) {
                    // A null nested form leaves the title null, which clears the title text.
                    ticketTitle = ticketTicket.getTitle();
                }
                // read (ticket.qrCodeUrl).empty
                if (ticketQrCodeUrl != null) {
                    // A null URL keeps ticketQrCodeUrlEmpty false, so the container stays visible;
                    // only an empty string hides it.
                    ticketQrCodeUrlEmpty = ticketQrCodeUrl.isEmpty();
                }
                // These bits go only into the local snapshot and record which branch of the
                // displayQrCode choice applies.
                if((dirtyFlags & 0x3L) != 0) {
                    if(ticketDisplayQrCode) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
            // read if (ticket.displayQrCode) { View.VISIBLE } else { View.GONE }
            ticketQrCodeVisibility = ((ticketDisplayQrCode) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read LocalizationResources.concatString(ticket.firstName, ticket.lastName)
                concatStringTicketFirstNameTicketLastName = imagina.imaginaconnect.ressources.localization.LocalizationResourcesKt.concatString(ticketFirstName, ticketLastName);
                // Same pattern for the URL check: 0x10 records an empty URL and 0x20 a non-empty
                // one, again only in the local snapshot.
                if((dirtyFlags & 0x3L) != 0) {
                    if(ticketQrCodeUrlEmpty) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
            // read if (ticket.qrCodeUrl.empty) { View.GONE } else { View.VISIBLE }
            ticketQrCodeContainerVisibility = ((ticketQrCodeUrlEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentRegistrationTicketMail, ticketMail);
            // Worked case: displayQrCode true with qrCodeUrl "" makes the image and value VISIBLE
            // inside a GONE container. displayQrCode false with a non-empty URL shows the
            // container but hides both.
            this.fragmentRegistrationTicketQrCode.setVisibility(ticketQrCodeVisibility);
            this.fragmentRegistrationTicketQrCodeContainer.setVisibility(ticketQrCodeContainerVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentRegistrationTicketQrCodeValue, ticketQrCodeValue);
            // The value text shares the image's visibility, so the two appear or vanish together.
            this.fragmentRegistrationTicketQrCodeValue.setVisibility(ticketQrCodeVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentRegistrationTicketTitle, ticketTitle);
            // The user title is whatever concatString returns for the first and last name,
            // including when either one is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentRegistrationTicketUserTitle, concatStringTicketFirstNameTicketLastName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ticket
        flag 1 (0x2L): null
        flag 2 (0x4L): ticket.displayQrCode is false
        flag 3 (0x8L): ticket.displayQrCode is true
        flag 4 (0x10L): (ticket.qrCodeUrl).empty is true
        flag 5 (0x20L): (ticket.qrCodeUrl).empty is false
        flag mapping end*/
}
