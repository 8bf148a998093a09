package com.pelneren.moss.business.feed.impl.asset

import android.content.Context
import android.content.Intent
import app.feed.asset.AssetContainerFragment
import com.pelneren.moss.common.ui.activity.ContainerActivity
import videofeed.FeedParams

/** An asset page of its own (a folder's page): the asset container over the intent's "asset_feed_params". */
class AssetContainerActivity : ContainerActivity<AssetContainerFragment>() {

    override fun createFragment(): AssetContainerFragment = AssetContainerFragment()

    companion object {
        fun start(context: Context, feedParams: FeedParams) {
            val intent = Intent(context, AssetContainerActivity::class.java).putExtra("asset_feed_params", feedParams)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
