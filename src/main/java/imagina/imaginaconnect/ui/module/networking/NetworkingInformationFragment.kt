/*
 * Shows networking information held in a module's content. initializeChildView binds the layout,
 * and onModuleContentLoaded turns the content's JSON into a NetworkingInformation that data
 * binding renders. It then dismisses the loader. Because binding is lateinit, the view must be
 * initialized before content arrives and before either scroll method runs.
 */
package imagina.imaginaconnect.ui.module.networking

import android.view.View
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.FragmentMeetingInformationBinding
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.networking.NetworkingInformation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment

class NetworkingInformationFragment : ChildModuleContentFragment(R.layout.fragment_meeting_information) {

    private lateinit var binding: FragmentMeetingInformationBinding


    override fun initializeChildView(view: View) {
        binding = FragmentMeetingInformationBinding.bind(view)
        // Zero elevation gives the description a card background without a shadow.
        binding.fragmentMeetingInformationDescription.applyCardBackground(elevation = 0f)
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        val meetingInformation = NetworkingInformation(moduleContent.getContentJSONObject())
        binding.meetingInformation = meetingInformation
        // The loader is dismissed only after the data is bound, so the parsed content is already
        // in place when it disappears.
        dismissLoader()
    }

    override fun scrollToTop() {
        binding.fragmentMeetingInformationScroll.smoothScrollTo(0,0)
    }

    override fun scrollIsOnTop(): Boolean {
        // At the top when the scroll view cannot move up any further.
        return !binding.fragmentMeetingInformationScroll.canScrollVertically(-1)
    }

}
