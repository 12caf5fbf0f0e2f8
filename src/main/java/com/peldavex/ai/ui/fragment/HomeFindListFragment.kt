/*
 * Shows the discover tab: an image banner at the top and an AiListFragment placed into a child
 * container. initView adds the list fragment, and initData calls getBanners. getBanners fetches
 * banners, keeps those with status 1, and sets up the Banner view with rounded corners, a circle
 * indicator, an image adapter and a click handler that routes by jumpType. The resume hooks start
 * the banner's autoplay and onPause stops it.
 */
package com.peldavex.ai.ui.fragment

import android.os.Bundle
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.http.api.BannersApi
import com.peldavex.ai.http.api.BannersApi.BeansItem
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.BannerInfoActivity
import com.peldavex.ai.ui.activity.DailySignActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.InviteActivity
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import app.resource.R as CommonR
import app.glide.ImageLoader
import app.resource.R

/**
 *    desc   : 发现页（横幅与 AI 列表）
 */
class HomeFindListFragment : TitleBarFragment<HomeActivity>() {

    /**
     * Looked up on first use, which must come after the layout is inflated.
     */
    private val banner: Banner<BeansItem?, BannerImageAdapter<BeansItem?>>? by lazy {
        findViewById(
            R.id.banner
        )
    }

    companion object {
        const val INTENT_KEY_IN_FROM_SEARCH: String = "1"

        private const val INTENT_KEY_IN_ID: String = "id"
        private const val INTENT_KEY_IN_FROM: String = "from"

        /**
         * Both values are stored in the arguments Bundle under the id and from keys, and either
         * may be null.
         */
        fun newInstance(id: String? = null, from: String? = null): HomeFindListFragment {
            val fragment = HomeFindListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_ID, id)
            bundle.putString(INTENT_KEY_IN_FROM, from)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private fun getBanners() {
        EasyHttp.post(this)
            .api(BannersApi())
            .request(object : HttpCallbackProxy<HttpData<BannersApi.Beans?>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpSuccess(result: HttpData<BannersApi.Beans?>) {
                    result.getData()?.let {
                        // Only banners with status 1 are shown; the cast gives the filtered result
                        // the list type the image adapter expects.
                        val list = it
                            .filter { it?.status == 1 }
                            .let { it as List<BeansItem?> }

                        // The banner is configured only once data arrives; the lifecycle observer
                        // lets it follow this fragment's lifecycle.
                        banner?.run {
                            addBannerLifecycleObserver(this@HomeFindListFragment)
                            setBannerRound(resources.getDimension(CommonR.dimen.dp_8))
                            setIndicator(CircleIndicator(context))
                            setAdapter(object : BannerImageAdapter<BeansItem?>(list) {
                                override fun onBindView(
                                    holder: BannerImageHolder?,
                                    item: BeansItem?,
                                    position: Int,
                                    size: Int
                                ) {
                                    // Each slide loads its picture from imageUrl using the
                                    // banner's context.
                                    ImageLoader.loadImage(this@run.getContext(), holder?.imageView, item?.imageUrl)
                                }
                            })
                            setOnBannerListener { item, position -> toBannerClick(item) }
                        }
                    }
                }
            })
    }

    private fun toBannerClick(item: BeansItem?) {
        item?.let {
            // A jumpType of 1 opens a detail page with the banner's content and title, 2 opens the
            // invite screen and 3 opens daily sign-in; any other value, or a null item, does
            // nothing.
            when (item.jumpType) {
                1 ->{
                    // Without an attached context the click is ignored.
                    context?.let { BannerInfoActivity.start(it, item.content, item.title) }
                }
                2 ->{
                    startActivity(InviteActivity::class.java)
                }
                3 ->{
                    startActivity(DailySignActivity::class.java)
                }
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_find_list_fragment
    }

    override fun initView() {
        // The list is a child fragment, so it lives and is restored with this fragment.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, AiListFragment.newInstance("", ""))
            .commit()
    }

    override fun initData() {
        getBanners()
    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts the parent class's answer for this screen.
        return !super.isStatusBarEnabled()
    }


    override fun onFragmentResume(hidden: Boolean) {
        super.onFragmentResume(hidden)
        // Autoplay restarts only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            banner?.start()
        }
    }

    override fun onActivityResume() {
        super.onActivityResume()
        // Autoplay also restarts whenever the host activity resumes.
        banner?.run { start() }
    }

    override fun onPause() {
        super.onPause()
        // Stops autoplay while paused; the resume hooks start it again.
        banner?.run { stop() }
    }

}
