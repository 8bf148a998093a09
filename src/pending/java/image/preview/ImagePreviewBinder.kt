/*
 * Binds preview pages using data binding and a zoomable image view. Each ViewHolder keeps its own
 * pathLiveData and hands itself to the layout as handler, with the lifecycle owner set. bindItem
 * pushes the item's displayPath into that LiveData. Zoom is switched on when the holder is
 * created, and taps reported by the zoomer reach onClick through onImageTap.
 */
package image.preview

import databinding.ItemImagePreviewBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

/**
 * 图片预览器
 */
class ImagePreviewBinder(
    private val lifecycleOwner: LifecycleOwner,
    private val onClick: (() -> Unit)? = null
) : BaseItemBinder<ImagePreviewItem, ImagePreviewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = ItemImagePreviewBinding.inflate(inflater, parent, false)
        return ViewHolder(binding, lifecycleOwner, onClick)
    }

    class ViewHolder(
        val binding: ItemImagePreviewBinding,
        private val lifecycleOwner: LifecycleOwner,
        private val onClick: (() -> Unit)?
    ) : BaseViewHolder<ImagePreviewItem>(binding.root) {

        // 独立的图片路径 LiveData
        val pathLiveData = MutableLiveData<String>()

        init {
            binding.setHandler(this)
            // Data binding only observes LiveData used in the layout once a lifecycle owner is
            // set.
            binding.setLifecycleOwner(lifecycleOwner)
            setupZoom()
            setupAttachListener()
        }

        // 点击事件处理
        fun onImageTap(view: View, x: Float, y: Float) {
            onClick?.invoke()
        }

        override fun bindItem(item: ImagePreviewItem) {
            super.bindItem(item)
            binding.setItem(item)
            pathLiveData.value = item.displayPath()
        }

        /**
         * View 重新附加到窗口时，重新设置当前路径以刷新图片
         */
        private fun setupAttachListener() {
            binding.imageView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    val path = pathLiveData.value
                    path?.let {
                        // Setting the same value again still dispatches to active observers,
                        // because LiveData does not compare values. Anything bound to the path
                        // therefore reloads it when the view returns to the window.
                        pathLiveData.value = it
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }

        private fun setupZoom() {
            // 基础配置：开启缩放
            binding.imageView.setZoomEnabled(true)

            // 配置显示选项
            binding.imageView.options
                .z(true)


            // 获取 Zoomer 并设置点击监听
            binding.imageView.zoomer?.a0 { view, x, y ->
                onImageTap(view, x, y)
            }
        }
    }
}
