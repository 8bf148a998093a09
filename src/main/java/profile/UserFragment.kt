package profile

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.account.AccountManager
import app.paging.BaseFragment
import com.bumptech.glide.Glide
import com.pelneren.moss.business.setting.impl.ui.SettingActivity
import com.pelneren.moss.business.user.impl.R
import com.pelneren.moss.business.user.impl.ui.crop.ImageCropLauncher
import com.pelneren.moss.common.util.ErrorHandler
import coroutine.AppDispatchers
import imagecrop.ImageCropArgs
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.result.ApiResult
import network.result.isSuccess
import user.repository.UserRepository

/**
 * The me page (the home screen's me tab and the profile page): the signed-in user's avatar, name,
 * id, video count and IP location from the server, or that nobody is signed in, and the entry to
 * the settings page. Tapping the name edits it; tapping the avatar picks a picture, crops it and
 * uploads it as the new avatar.
 */
class UserFragment : BaseFragment() {

    private val cropLauncher = ImageCropLauncher(registerForActivityResult(ImageCropLauncher.makeCropContract()) { onCropped(it) })

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { cropLauncher.onImageCropRequested(this, ImageCropArgs(inImageUri = it.toString())) }
    }

    override val pageName: String
        get() = "me_page"

    override fun getLayoutId(): Int = R.layout.fragment_user

    override fun createBinding(view: View): ViewBinding {
        val name = view.findViewById<TextView>(R.id.user_name)!!
        val id = view.findViewById<TextView>(R.id.user_id)!!
        val avatar = view.findViewById<ImageView>(R.id.user_avatar)!!
        AccountManager.beanLiveData.observe(viewLifecycleOwner) { user ->
            name.text = user?.userName?.takeIf { it.isNotEmpty() } ?: getString(R.string.user_not_logged_in)
            id.text = user?.userId?.let { getString(R.string.user_id_format, it) }.orEmpty()
            Glide.with(avatar).load(user?.avatar?.ifEmpty { null }).placeholder(R.color.placeholder_icon).into(avatar)
        }
        view.findViewById<View>(R.id.user_settings)?.setOnClickListener { SettingActivity.start(context) }
        name.setOnClickListener { if (AccountManager.isLoggedIn()) editName(name.text.toString()) }
        avatar.setOnClickListener { if (AccountManager.isLoggedIn()) pickImage.launch("image/*") }
        if (AccountManager.isLoggedIn()) loadProfile(view)
        return ViewBinding { view }
    }

    /** The stored user is replaced by the server's; the video count and IP location are fetched. */
    private fun loadProfile(view: View) {
        AccountManager.clearRepo()
        viewLifecycleOwner.lifecycleScope.launch {
            val count = withContext(AppDispatchers.io()) { UserRepository.getVideoCount() }
            val location = withContext(AppDispatchers.io()) { UserRepository.getIpLocation() }
            val videos = count?.data?.videos?.sumOf { it.count ?: 0L }
            view.findViewById<TextView>(R.id.user_videos)?.text = videos?.let { getString(R.string.user_videos_format, it) }.orEmpty()
            view.findViewById<TextView>(R.id.user_location)?.text =
                location?.data?.location?.let { getString(R.string.user_location_format, it) }.orEmpty()
        }
    }

    private fun editName(current: String) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.user_name_dialog)
        val input = dialog.findViewById<EditText>(R.id.user_name_input)!!.apply { setText(current) }
        dialog.findViewById<View>(R.id.user_name_save)!!.setOnClickListener {
            dialog.dismiss()
            update { UserRepository.updateUserInfo(name = input.text.toString().trim()) }
        }
        dialog.show()
    }

    private fun onCropped(args: ImageCropArgs) {
        val cropped = args.getOutImageUriValue() ?: return
        update {
            val uploaded = UserRepository.uploadAvatar(cropped)
            val avatar = uploaded?.data
            if (uploaded.isSuccess() && avatar != null) UserRepository.updateUserInfo(avatar = avatar.id) else uploaded
        }
    }

    /** Runs [request] off the main thread; the server's profile is shown after it, or its error. */
    private fun update(request: () -> ApiResult<*>?) {
        lifecycleScope.launch {
            val result = withContext(AppDispatchers.io()) { request() }
            if (result.isSuccess()) AccountManager.clearRepo() else ErrorHandler.handle(result)
        }
    }
}
