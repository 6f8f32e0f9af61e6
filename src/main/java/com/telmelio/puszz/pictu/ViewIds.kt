/*
 * Gives the screens one place to name their view ids: each constant is bound at compile time to
 * the R.id field of the same name, so ViewIds.x and R.id.x are the same number and either can be
 * passed to findViewById. Removing or renaming an id in the layouts stops this object from
 * compiling.
 */
package com.telmelio.puszz.pictu

/**
 * The view ids that the screens look up, each the same-named id of R.
 */
object ViewIds {
    /**
     * Every entry is const, so callers get the id inlined instead of reading it from this object
     * at run time.
     */
    const val ad_container = R.id.ad_container
    const val bannerLayout = R.id.bannerLayout
    const val banner_container = R.id.banner_container
    const val btn_frame = R.id.btn_frame
    const val btn_frame_close = R.id.btn_frame_close
    const val btn_frame_confirm = R.id.btn_frame_confirm
    const val btn_frame_cut = R.id.btn_frame_cut
    const val btn_frame_cut_close = R.id.btn_frame_cut_close
    const val btn_frame_cut_confirm = R.id.btn_frame_cut_confirm
    const val btn_splicing_horizontal = R.id.btn_splicing_horizontal
    const val btn_splicing_template = R.id.btn_splicing_template
    const val btn_splicing_vertical = R.id.btn_splicing_vertical
    const val btn_splicing_web = R.id.btn_splicing_web
    const val emptyView = R.id.emptyView
    const val fl_ad_container = R.id.fl_ad_container
    const val fl_ad_container_secondary = R.id.fl_ad_container_secondary
    const val iv_app_icon = R.id.iv_app_icon
    const val iv_frame_cut_left = R.id.iv_frame_cut_left
    const val iv_frame_cut_right = R.id.iv_frame_cut_right
    const val ll_splicing = R.id.ll_splicing
    const val ll_splicing_bottom = R.id.ll_splicing_bottom
    const val ll_splicing_frame = R.id.ll_splicing_frame
    const val rb_frame1 = R.id.rb_frame1
    const val rb_frame2 = R.id.rb_frame2
    const val rb_frame3 = R.id.rb_frame3
    const val recycler_frame_color = R.id.recycler_frame_color
    const val recycler_picker_media = R.id.recycler_picker_media
    const val recycler_setting = R.id.recycler_setting
    const val recycler_splicing_template = R.id.recycler_splicing_template
    const val rg_frame = R.id.rg_frame
    const val rl_splicing = R.id.rl_splicing
    const val rl_splicing_frame_cut = R.id.rl_splicing_frame_cut
    const val sv_splicing = R.id.sv_splicing
    /**
     * topBar and top_bar are two distinct ids: SplicingTemplateNextActivity looks up topBar and
     * PrivacyActivity looks up top_bar, so merging them means changing both layouts.
     */
    const val topBar = R.id.topBar
    const val top_bar = R.id.top_bar
    const val tv_app_version = R.id.tv_app_version
    const val tv_submit = R.id.tv_submit
    const val webView = R.id.webView
}
