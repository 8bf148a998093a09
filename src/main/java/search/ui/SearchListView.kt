/*
 * Builds a two-column staggered grid of search results, with its loading and end footers.
 * SearchListView keeps the grid state and feeds the index of the last visible cell, through
 * snapshotFlow, into a LoadMoreCollector, which asks for the next page. buildStaggeredGrid emits
 * one SearchCardView per item, sized by an aspect ratio from VideoFeedHost. It then adds one
 * full-width footer chosen from the isLoading and hasMore flags. Each card shows a cover, an
 * optional badge, a highlighted title, a subtitle and a create button, and reports view and click
 * events to SearchAnalytics. All loading indicators reuse CommonLoadingImage, which spins without
 * end.
 */
package search.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import app.analytics.search.SearchAnalytics
import app.bean.AgentInfo
import app.bean.VideoItem
import app.bean.VideoStat
import log.Logger
import app.common.util.AppFrontBackHelper
import app.common.util.orDefault
import videofeed.VideoFeedHost
import app.creation.CreateFlow
import event.EventModel
import app.video.more.VideoDetailArgs
import app.video.more.VideoDetailNavigator
import service.ServiceLocator
import coil.compose.AsyncImage
import page.parcel.ParentPage
import search.R
import search.model.SearchCardItem

/**
 * 列表到底提示
 */
@Preview
@Composable
fun CommonEndView() {
    // The dashes and spaces wrap the localized text, so a label "No more" is shown as "- No more
    // -".
    val label = "- " + stringResource(R.string.search_no_more) + " -"
    val modifier = Modifier.padding(vertical = 32.dp).fillMaxWidth()

    // The label is centered across the full width, and 32dp of vertical padding sets it apart from
    // the last cards.
    Text(
        text = label,
        modifier = modifier,
        style = TextStyle(
            color = colorResource(R.color.search_end_text),
            fontSize = 12.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp
        )
    )
}

/**
 * 加载更多提示
 */
@Preview
@Composable
fun CommonLoadMoreView() {
    val modifier = Modifier.padding(10.dp).fillMaxWidth()

    // This footer is shown while a page is loading: a 36dp spinner sits above the loading text,
    // both centered horizontally.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The size passed here replaces the parameter's 40dp default, since the default applies
        // only when no modifier is given.
        CommonLoadingImage(modifier = Modifier.size(36.dp))
        Text(
            text = stringResource(R.string.search_loading_more),
            modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
            color = colorResource(R.color.search_text_primary),
            fontSize = 14.sp
        )
    }
}

/**
 * 无限旋转的加载图标
 */
@Composable
fun CommonLoadingImage(modifier: Modifier = Modifier.size(40.dp)) {
    // The transition is remembered, so recomposition does not restart the spin.
    val infiniteTransition = rememberInfiniteTransition(label = "loading-anim")
    // The angle goes from 0 to 360 over 1000 ms with linear easing, so the speed stays constant.
    // Because 360 degrees looks the same as 0, the repeat has no visible jump.
    val loadingRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1000, easing = LinearEasing)),
        label = "loading-rotation"
    )
    // The caller's modifier is applied first, then the rotation. The angle is read inside the
    // graphicsLayer block, so each frame updates only the layer and does not recompose the Image.
    Image(
        painter = painterResource(R.drawable.ic_loading),
        contentDescription = "Loading",
        modifier = Modifier.then(modifier).graphicsLayer { rotationZ = loadingRotation }
    )
}

/**
 * 全屏加载中
 */
@Preview
@Composable
fun CommonLoadingView() {
    val modifier = Modifier.fillMaxSize()
    // The column fills all space it is given and centers the spinner in both directions, for use
    // as a full-screen state.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CommonLoadingImage(modifier = Modifier.size(40.dp))
    }
}

/**
 * Preview of a single card at 200dp width, using an empty keyword and a minimal VideoItem with
 * only a cover, an id and one stat.
 */
@Preview(widthDp = 200)
@Composable
fun SearchCardViewPreview() {
    SearchCardView(
        keyword = "",
        item = SearchCardItem(
            VideoItem(
                agentInfo = AgentInfo(
                    coverUrl = "https://img.example/large/preview-cover.jpg",
                    id = "123"
                ),
                videoStats = listOf(VideoStat(3))
            )
        )
    )
}

/**
 * 搜索结果卡片
 */
@Composable
fun SearchCardView(
    keyword: String = "",
    item: SearchCardItem,
    rate: Float = 1f
) {
    // The whole card is one clickable column, clipped to 8dp rounded corners so the cover and the
    // background share the rounded shape.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(colorResource(R.color.search_card_background))
            .clickable {
                // 打开卡片详情
                val videoItem = item.videoItem
                // The click is reported before the activity check below, so it is counted even
                // when no activity is found and nothing opens.
                SearchAnalytics.reportSampleCardClick(item.videoItem, keyword)
                // The navigator is looked up on every click, not held by the composable.
                val videoMoreService = ServiceLocator.load(VideoDetailNavigator::class.java)
                // With no current activity, the lambda returns and the detail page is not opened.
                val activity = AppFrontBackHelper.currentActivity ?: return@clickable
                // The detail page gets the agent id, or an empty string when agentInfo or its id
                // is null, plus the fixed parent page "search_page" and the source "search".
                videoMoreService.openVideoDetail(
                    activity,
                    VideoDetailArgs(
                        videoItem.agentInfo?.id ?: "",
                        ParentPage("search_page"),
                        videoItem,
                        "search"
                    )
                )
            }
    ) {
        // aspectRatio takes width divided by height, so the cover's height follows from the card
        // width. For example, rate 0.75 on a 160dp-wide card gives a height of about 213dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(rate)
                .background(colorResource(R.color.search_card_background))
        ) {
            // Crop fills the box and cuts off any overflow. Every load state change is logged at
            // debug level.
            AsyncImage(
                model = item.coverUrl,
                contentDescription = "video cover",
                modifier = Modifier.fillMaxSize(),
                onState = { state -> Logger.debug("coil") { "onState: $state" } },
                contentScale = ContentScale.Crop
            )
            // The badge is overlaid at the cover's top-left only when showBadgeOnCover is true.
            // The icon and the text are each drawn only when they are non-null, so a badge may
            // show just one of them.
            if (item.showBadgeOnCover) {
                Box(modifier = Modifier.padding(start = 4.dp, top = 4.dp)) {
                    Row(
                        modifier = Modifier
                            .background(colorResource(R.color.search_badge_background), RoundedCornerShape(4.dp))
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Size comes before padding, so the icon takes 10dp in total but draws in
                        // 8dp of width, with 2dp kept as a gap before the text.
                        item.badgeIcon?.let { icon ->
                            Image(
                                painter = painterResource(icon),
                                contentDescription = "",
                                modifier = Modifier.size(10.dp).padding(end = 2.dp)
                            )
                        }
                        // badgeText is a string resource id, resolved here with stringResource.
                        item.badgeText?.let { text ->
                            Text(
                                text = stringResource(text),
                                style = TextStyle(
                                    color = colorResource(R.color.search_text_primary),
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight(700),
                                    letterSpacing = 0.09.sp,
                                    lineHeight = 12.sp
                                )
                            )
                        }
                    }
                }
            }
            // This 26dp gradient strip is declared after the image, so it draws on top of the
            // cover's bottom edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(26.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(colorResource(R.color.search_cover_gradient_start), Color(0xFF1B1B1C))
                        )
                    )
            )
        }
        // This is the other badge position, under the cover. It uses the same icon and text
        // fields, but the text is filled with a gradient and uses weight 600 instead of 700.
        if (item.showBadgeBelowCover) {
            Row(
                modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                item.badgeIcon?.let { icon ->
                    Image(
                        painter = painterResource(icon),
                        contentDescription = "",
                        modifier = Modifier.size(10.dp).padding(end = 2.dp)
                    )
                }
                item.badgeText?.let { text ->
                    val gradient = Brush.verticalGradient(listOf(Color(0xFFFF7429), Color(0xFFFF135E)))
                    Text(
                        text = stringResource(text),
                        style = TextStyle(
                            brush = gradient,
                            fontSize = 9.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.09.sp,
                            lineHeight = 12.sp
                        )
                    )
                }
            }
        }
        // 标题中命中搜索词的片段高亮显示
        BasicText(
            text = buildAnnotatedString {
                // Segments are appended in order. Only the highlighted ones get the highlight
                // color; the rest use the base style below. An empty segment list gives an empty
                // title. At most two lines show, and the rest is ellipsized.
                for (segment in item.titleSegments) {
                    if (segment.highlighted) {
                        withStyle(SpanStyle(color = colorResource(R.color.search_highlight))) {
                            append(segment.text)
                        }
                    } else {
                        append(segment.text)
                    }
                }
            },
            modifier = Modifier.padding(start = 8.dp, top = 4.dp, end = 8.dp),
            style = TextStyle(
                color = colorResource(R.color.search_text_primary),
                fontSize = 12.sp,
                fontWeight = FontWeight(500),
                letterSpacing = 0.24.sp,
                lineHeight = 18.sp
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the subtitle only the width left after the button is measured, so a
            // long subtitle is cut to one ellipsized line and never pushes the button out.
            BasicText(
                text = item.subtitle,
                modifier = Modifier.weight(1f).padding(end = 4.dp),
                style = TextStyle(
                    color = colorResource(R.color.search_text_secondary),
                    fontSize = 11.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.11.sp,
                    lineHeight = 16.sp
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The click is always reported first. The recreate page opens only when there is a
            // current FragmentActivity and the item has agentInfo; otherwise the click has no
            // other effect.
            Row(
                modifier = Modifier
                    .background(colorResource(R.color.search_button_background), RoundedCornerShape(8.dp))
                    .clickable {
                        // 打开创作页
                        SearchAnalytics.reportReuseCreateClick(item.videoItem, keyword)
                        // as? yields null both when there is no current activity and when it is
                        // not a FragmentActivity, and both cases are skipped.
                        val activity = AppFrontBackHelper.currentActivity as? FragmentActivity
                        if (activity != null) {
                            val createFlow = ServiceLocator.get(CreateFlow::class.java)
                            val agent = item.videoItem.agentInfo
                            if (agent != null) {
                                createFlow.openRecreatePage(activity, agent, EventModel("search_page"))
                            }
                        }
                    }
                    .padding(horizontal = 16.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicText(
                    text = stringResource(R.string.search_create_same),
                    style = TextStyle(
                        color = colorResource(R.color.search_text_primary),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        letterSpacing = 0.48.sp,
                        lineHeight = 16.sp
                    )
                )
            }
        }
    }
    // The effect is keyed on item, so a view is reported each time the card enters composition or
    // gets a different item. A change of keyword alone does not report again.
    LaunchedEffect(item) {
        SearchAnalytics.reportSampleCardView(item.videoItem, keyword)
    }
}

/**
 * 搜索结果列表组件
 */
@Composable
fun SearchListView(
    query: String,
    itemList: List<SearchCardItem>,
    onLoadMore: () -> Unit,
    isLoading: Boolean,
    hasMore: Boolean
) {
    val listState = rememberLazyStaggeredGridState()
    // A new collector is built on every recomposition, holding the current list, loading flag and
    // callback. rememberUpdatedState lets the long-running effect below always use the newest one
    // without being restarted.
    val loadMoreCollector by rememberUpdatedState(LoadMoreCollector(itemList, isLoading, onLoadMore))
    // The effect is keyed on listState, so it starts once per grid state. snapshotFlow emits only
    // when the last visible index changes, and a null (nothing visible) is ignored by the
    // collector.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { loadMoreCollector.emit(it) }
    }

    // Two fixed columns with 8dp gaps both ways. There is no bottom padding, so the last row
    // reaches the bottom edge.
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp),
        state = listState,
        verticalItemSpacing = 8.dp,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = {
            buildStaggeredGrid(itemList, hasMore, isLoading, query)
        }
    )
}

/**
 * 构建瀑布流网格内容
 */
private fun LazyStaggeredGridScope.buildStaggeredGrid(
    list: List<SearchCardItem>,
    hasMore: Boolean,
    isLoading: Boolean,
    query: String
) {
    // The ratio service is looked up inside each item's composition. A missing width or height
    // falls back through orDefault before calcAspectRatio runs.
    items(list) { item ->
        val ratioService = ServiceLocator.get(VideoFeedHost::class.java)
        SearchCardView(
            keyword = query,
            item = item,
            rate = ratioService.calcAspectRatio(
                item.videoItem.agentInfo?.width.orDefault(),
                item.videoItem.agentInfo?.height.orDefault()
            )
        )
    }

    when {
        // Loading takes precedence, so the end text shows only when no load is running and hasMore
        // is false. When both flags are false-and-true (idle with more to come), no footer is
        // added. The footer counts as a grid index, e.g. index 20 after 20 cards, which is past
        // the load-more threshold, but isLoading holds back a second request.
        isLoading -> item(span = StaggeredGridItemSpan.FullLine) { CommonLoadMoreView() }
        !hasMore -> item(span = StaggeredGridItemSpan.FullLine) { CommonEndView() }
    }
}
