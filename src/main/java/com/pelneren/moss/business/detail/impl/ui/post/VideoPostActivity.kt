package com.pelneren.moss.business.detail.impl.ui.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.bean.VideoItem
import app.paging.BaseFragment
import app.ui.LoginConfig
import app.ui.ViewModelHost
import args.readArgument
import args.writeArgument
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.util.ColorUtils
import kotlinx.coroutines.launch
import login.ActivityDelegate
import login.UserApi
import ui.dialog.BaseDialogFragment
import videopost.VideoPostEvent
import videopost.VideoPostState
import videopost.VideoPostStateHandler
import videopost.createVideoPostState

/** The post page of a video: whether it is posted, and the button that posts it or takes it down. */
class VideoPostActivity : ContainerActivity<VideoPostActivity.VideoPostFragment>() {

    override fun createFragment() = VideoPostFragment().apply {
        arguments = Bundle().apply { intent.extras?.readArgument<VideoItem>()?.let { writeArgument(it) } }
    }

    /**
     * The post page: the video's name and its post state; the button posts the video (through the
     * post handler, which asks the server and rolls back if it refuses) or takes it down.
     */
    class VideoPostFragment : BaseFragment(), UserApi, ViewModelHost<Any> {
        private val delegate = ActivityDelegate()
        val handler = VideoPostStateHandler()
        val postState by lazy { MutableLiveData(requireArguments().readArgument<VideoItem>()!!.createVideoPostState()) }

        override val pageName: String
            get() = "video_post_page"

        override fun getLayoutId(): Int = R.layout.detail_video_post_fragment

        override fun createBinding(view: View): ViewBinding {
            val item = requireArguments().readArgument<VideoItem>()!!
            view.findViewById<TextView>(R.id.post_video_name)!!.text = item.name
            val button = view.findViewById<TextView>(R.id.post_button)!!
            handler.observe(viewLifecycleOwner, postState)
            postState.observe(viewLifecycleOwner) { button.text = it.state.getPostButtonText() }
            button.setOnClickListener { togglePost(it.context) }
            return ViewBinding { view }
        }

        /** Posts the video, or takes it down when it is posted; a refusal shows the server's message. */
        fun togglePost(context: Context) {
            val posted = postState.value?.state?.isPost == true
            val done = if (posted) handler.perform(VideoPostEvent.UnpostEvent(this, this)) else handler.dispatchLogin(this, this)
            lifecycleScope.launch {
                done.await().onFailure { ColorUtils.showToast(it.message ?: context.getString(R.string.post_failed)) }
            }
        }

        override fun checkLogin(config: LoginConfig?, from: String?, action: (Boolean) -> Unit) = delegate.checkLogin(config, from, action)

        override fun getHostContext(): Context = delegate.getHostContext()

        override fun BaseDialogFragment.registerListener() {
            with(delegate) { this@registerListener.registerListener() }
        }

        override fun BaseActivity.attachActivity() {
            with(delegate) { this@attachActivity.attachActivity() }
        }

        override fun BaseFragment.bindRouter() {
            with(delegate) { this@bindRouter.bindRouter() }
        }

        override fun pageName(): String = pageName

        override fun eventParams(): Map<String, Any> = mapOf("video_id" to (postState.value?.state?.videoId ?: ""))

        override fun eventModel(): Any? = null

        override fun attachFragment(fragment: Fragment) = Unit
    }

    companion object {
        /** Opens the post page of [item] from [fragment]'s page. */
        fun open(fragment: Fragment, item: VideoItem) {
            val context = fragment.context ?: return
            context.startActivity(Intent(context, VideoPostActivity::class.java).putExtras(Bundle().apply { writeArgument(item) }))
        }
    }
}
