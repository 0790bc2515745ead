/*
 * Shows one module content entry's networking details in a data-bound layout. onCreateView
 * inflates the binding, then either restores saved state or runs initializeListeners and
 * setupData. setupData pulls the "contents" JSON from moduleContent, wraps it in a
 * NetworkingInformation bound to the layout, and dismisses the loader.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.databinding.FragmentMeetingInformationBinding
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingInformation
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

import org.json.JSONObject

class NetworkingInformationFragment: AbsModuleContentFragment, MainActivity.FragmentScrollListener {

    /**
     * Assigned only in onCreateView, so setupData must not run before it.
     */
    private lateinit var binding : FragmentMeetingInformationBinding

    constructor() : super(R.layout.fragment_meeting_information)
    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback) : super(R.layout.fragment_meeting_information,moduleContent,callback)

    override fun initializeViews(view: View?) {

    }

    override fun initializeListeners() {

    }

    /**
     * With {"result":{"contents":{…}}} the inner contents object is used; if "result" is absent or
     * null, the top-level "contents" is read, and getJSONObject throws JSONException when that key
     * is missing.
     */
    override fun setupData() {
        // The contents may be wrapped in a "result" object
        var jsonObjectData: JSONObject = if(!this.moduleContent.`object`.isNull("result")) this.moduleContent.`object`.getJSONObject("result").getJSONObject("contents") else this.moduleContent.`object`.getJSONObject("contents")
        binding.meetingInformation = NetworkingInformation(jsonObjectData)
        dismissLoader()
    }

    override fun scrollToTop() {
        
    }

    override fun scrollIsOnTop(): Boolean {
        // Always reports the top, matching the empty scrollToTop.
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentMeetingInformationBinding.inflate(inflater,container,false)
        initializeViews(binding.root)
        // When restoring, setupData is skipped, so the binding gets no new NetworkingInformation
        // here.
        if(savedInstanceState!=null) restoreState(savedInstanceState)
        else {
            initializeListeners()
            setupData()
        }
        return binding.root
    }
}
