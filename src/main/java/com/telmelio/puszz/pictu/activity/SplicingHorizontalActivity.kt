/*
 * Takes a list of image paths from the launching intent, loads each image on a background thread
 * scaled to one third of the screen height, and adds them in order to ll_splicing inside the
 * horizontal scroll view. Two bottom panels change the row. The frame panel sets padding and
 * background colour from a radio group and a colour list. The cut panel lets two draggable bars
 * mark a vertical band, which is then cropped from every image. frameTopLimit and frameBottomLimit
 * are shared by the drag handlers, the cut-panel opener and cropSplicedImages; saving renders
 * ll_splicing to a bitmap off the main thread and closes the screen.
 */
package com.telmelio.puszz.pictu.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.base.BaseActivity
import com.telmelio.puszz.pictu.adapter.FrameColorAdapter
import com.telmelio.puszz.pictu.util.BitmapLoader
import com.telmelio.puszz.pictu.util.BitmapSaver
import com.telmelio.puszz.pictu.util.DimenUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class SplicingHorizontalActivity : BaseActivity() {

    // Views by the names this screen uses; its panels, and their ids, are the vertical screen's.
    private val topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
    /**
     * Each view here is a getter, so every read runs findViewById again instead of holding a
     * stored reference.
     */
    private val hsv_splicing: HorizontalScrollView get() = findViewById(R.id.hsv_splicing)
    private val rl_splicing: RelativeLayout get() = findViewById(R.id.rl_splicing)
    private val ll_splicing: LinearLayout get() = findViewById(R.id.ll_splicing)
    private val iv_frame_cut_top: ImageView get() = findViewById(R.id.iv_frame_cut_top)
    private val iv_frame_cut_bottom: ImageView get() = findViewById(R.id.iv_frame_cut_bottom)
    private val idLlMainFilter: LinearLayout get() = findViewById(R.id.ll_splicing_bottom)
    private val idQibFrame: QMUIAlphaImageButton get() = findViewById(R.id.btn_frame)
    private val idQibCutUpDown: QMUIAlphaImageButton get() = findViewById(R.id.btn_frame_cut)
    private val ll_splicing_frame: LinearLayout get() = findViewById(R.id.ll_splicing_frame)
    private val idRgFrameWidth: RadioGroup get() = findViewById(R.id.rg_frame)
    private val rb_frame1: RadioButton get() = findViewById(R.id.rb_frame1)
    private val rb_frame2: RadioButton get() = findViewById(R.id.rb_frame2)
    private val rb_frame3: RadioButton get() = findViewById(R.id.rb_frame3)
    private val recycler_frame_color: RecyclerView get() = findViewById(R.id.recycler_frame_color)
    private val idQibCancelFrame: QMUIAlphaImageButton get() = findViewById(R.id.btn_frame_close)
    private val idQibConfirmFrame: QMUIAlphaImageButton get() = findViewById(R.id.btn_frame_confirm)
    private val rl_splicing_frame_cut: RelativeLayout get() = findViewById(R.id.rl_splicing_frame_cut)
    private val idQibRevocationCut: QMUIAlphaImageButton get() = findViewById(R.id.btn_frame_cut_close)
    private val idQibConfirmCut: QMUIAlphaImageButton get() = findViewById(R.id.btn_frame_cut_confirm)
    private val idAdContainer: FrameLayout get() = findViewById(R.id.fl_ad_container)
    private val idAdOnline: FrameLayout get() = findViewById(R.id.fl_ad_container_secondary)

    /**
     * Highest y the top cut bar may reach; 0 means not yet measured, and the cut button measures
     * it only in that case.
     */
    private var frameTopLimit = 0f
    /**
     * Lowest y the bottom cut bar may reach; it is measured, and reset to 0 after a crop, together
     * with frameTopLimit.
     */
    private var frameBottomLimit = 0f

    /**
     * Assigned only when the intent extra is non-empty, before loadSplicingImages iterates it on
     * its worker thread.
     */
    private lateinit var picPaths: ArrayList<String>
    /**
     * Created in setupFrameControls; the cut-revocation handler also reads its selected colour.
     */
    private lateinit var frameColorAdapter: FrameColorAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_splicing_horizontal
    }

    /**
     * picPaths must be set before loadSplicingImages starts, because the worker thread reads it.
     */
    override fun setupViews() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // A null or empty list finishes the screen at once, so no controls are wired and the
        // lateinit fields stay unset.
        val paths = intent.getStringArrayListExtra("paths")

        if (!paths.isNullOrEmpty()) {
            picPaths = paths
            topBar.addRightImageButton(R.mipmap.ic_splicing_save, R.id.top_bar_right_image)
                .setOnClickListener {
                    startSave()
                }
            loadSplicingImages()
            setupCutControls()
            setupFrameControls()
            loadBannerAd(idAdContainer, idAdOnline)
            topBar.post {
                // Setting the minimum width to the screen width lets the row span the screen even
                // when the images together are narrower.
                rl_splicing.minimumWidth = DimenUtils.getScreenWidth(this)
            }
        } else {
            finish()
        }
    }

    /**
     * 将拼接结果保存为图片
     */
    override fun onSave() {
        // The loading dialog and the worker thread are started from a posted task, after
        // super.onSave returns.
        super.onSave()
        topBar.post {
            showLoading("")
            Thread {
                // Renders ll_splicing as laid out, so the current frame padding and background
                // colour are part of the saved image.
                val bitmap = BitmapSaver.viewToBitmap(ll_splicing)
                BitmapSaver.saveBitmap(this, bitmap)

                // The dialog, the toast and finish must run on the main thread, so they are posted
                // back after the write.
                runOnUiThread {
                    dismissLoading()
                    Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }.start()
        }
    }

    /**
     * 加载横向拼图图片
     */
    private fun loadSplicingImages() {
        // Clears any earlier row so the images are not added twice.
        ll_splicing.removeAllViews()
        showLoading("")
        Thread {
            // Each image is scaled to this height; for example, a 2400 px tall screen gives 800f.
            val imageHeight = DimenUtils.getScreenHeight(this@SplicingHorizontalActivity) / 3f
            for (itemPath in picPaths) {
                val bitmap = BitmapLoader.loadBitmap(itemPath)
                val imageView = ImageView(this@SplicingHorizontalActivity)
                imageView.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imageHeight.toInt()
                )
                imageView.scaleType = ImageView.ScaleType.FIT_XY

                // Uniform scale that brings the bitmap to imageHeight; a 1600x1200 bitmap with
                // imageHeight 800 gets 0.667 and becomes about 1067x800, keeping its aspect ratio.
                val scale = imageHeight / bitmap.height


                val matrix = Matrix()
                matrix.postScale(scale, scale)

                imageView.setImageBitmap(
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                )
                // Views are added through posted tasks in loop order, so the row keeps the order
                // of picPaths.
                runOnUiThread {
                    ll_splicing.addView(imageView)
                }
            }

            // This task is posted after every addView task, so the dialog closes only after the
            // last image is in the row.
            runOnUiThread {
                dismissLoading()
            }
        }.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupCutControls() {
        //上下剪切滑动事件
        var downY = 0f
        // event.y is relative to the bar, and the bar follows the finger, so moveY - downY is the
        // drag step since the last position.
        iv_frame_cut_top.setOnTouchListener { _, event ->
            val moveY = event.y
            if (event.action == MotionEvent.ACTION_DOWN) {
                downY = event.y
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val moveDistanceY = moveY - downY
                // The top bar is clamped between frameTopLimit and the spot where its lower edge
                // meets the bottom bar. With bottom.y 900 and a 40 px bar, top.y can go no lower
                // than 860.
                if (iv_frame_cut_top.y + moveDistanceY < frameTopLimit) {
                    iv_frame_cut_top.y = frameTopLimit
                } else {
                    if (iv_frame_cut_top.y + moveDistanceY > iv_frame_cut_bottom.y - iv_frame_cut_top.height) {
                        iv_frame_cut_top.y = iv_frame_cut_bottom.y - iv_frame_cut_top.height
                    } else {
                        iv_frame_cut_top.y = iv_frame_cut_top.y + moveDistanceY
                    }
                }
            }
            // Returning true consumes ACTION_DOWN, so ACTION_MOVE events keep reaching this
            // listener.
            true
        }
        var downY1 = 0f
        iv_frame_cut_bottom.setOnTouchListener { _, event ->
            val moveY = event.y
            if (event.action == MotionEvent.ACTION_DOWN) {
                downY1 = event.y
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val moveDistanceY = moveY - downY1
                // Mirror of the top bar: the bottom bar is clamped between the lower edge of the
                // top bar and frameBottomLimit.
                if (iv_frame_cut_bottom.y + moveDistanceY > frameBottomLimit) {
                    iv_frame_cut_bottom.y = frameBottomLimit
                } else {
                    if (iv_frame_cut_bottom.y + moveDistanceY < iv_frame_cut_top.y + iv_frame_cut_top.height) {
                        iv_frame_cut_bottom.y = iv_frame_cut_top.y + iv_frame_cut_top.height
                    } else {
                        iv_frame_cut_bottom.y = iv_frame_cut_bottom.y + moveDistanceY
                    }
                }
            }
            true
        }

        //上下剪切
        idQibCutUpDown.setOnClickListener {
            // The main tool bar only plays its slide-out animation here; its visibility is not
            // changed.
            idLlMainFilter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out))
            rl_splicing_frame_cut.visibility = View.VISIBLE
            rl_splicing_frame_cut.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
            // The frame padding and colour are removed so the bars line up with the bare images;
            // the revocation handler puts them back from the radio state.
            ll_splicing.setPadding(0, 0, 0, 0)
            ll_splicing.setBackgroundColor(Color.TRANSPARENT)
            iv_frame_cut_top.visibility = View.VISIBLE
            iv_frame_cut_bottom.visibility = View.VISIBLE
            if (frameTopLimit == 0f || frameBottomLimit == 0f) {
                val margin = DimenUtils.dp2px(this@SplicingHorizontalActivity, 6f)
                // Posted so the positions and heights are read after the bars just made visible
                // have been laid out.
                iv_frame_cut_bottom.post {
                    // For example, with ll_splicing.y 0, a 150 px top bar and an 18 px margin,
                    // frameTopLimit is 132. With an 800 px row and a 40 px cut bar,
                    // frameBottomLimit is 0 + 800 + 150 - 40 + 18 = 928.
                    frameTopLimit =
                        ll_splicing.y + topBar.height - margin
                    frameBottomLimit =
                        ll_splicing.y + ll_splicing.height + topBar.height - iv_frame_cut_bottom.height + margin

                    iv_frame_cut_top.y = frameTopLimit
                    iv_frame_cut_bottom.y = frameBottomLimit
                }
            }
        }

        //撤销上下剪切
        idQibRevocationCut.setOnClickListener {
            // Closing the cut panel re-anchors the scroll view above the main tool bar, hides both
            // cut bars and re-applies the frame.
            hideViewWithAnimation(rl_splicing_frame_cut)
            val layoutParams = hsv_splicing.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToTop = R.id.ll_splicing_bottom
            hsv_splicing.layoutParams = layoutParams
            idLlMainFilter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
            iv_frame_cut_top.visibility = View.GONE
            iv_frame_cut_bottom.visibility = View.GONE
            // These branches repeat the radio-group listener in setupFrameControls, so a change to
            // the frame widths must be made in both places. If no button is checked, the row stays
            // bare.
            when {
                rb_frame1.isChecked -> {
                    ll_splicing.setPadding(0, 0, 0, 0)
                    ll_splicing.setBackgroundColor(Color.TRANSPARENT)
                }
                rb_frame2.isChecked -> {
                    val margin = DimenUtils.dp2px(this@SplicingHorizontalActivity, 5f)
                    ll_splicing.setPadding(margin, margin, margin, margin)
                    ll_splicing.setBackgroundColor(frameColorAdapter.getSelectedColor())
                }
                rb_frame3.isChecked -> {
                    val margin = DimenUtils.dp2px(this@SplicingHorizontalActivity, 10f)
                    ll_splicing.setPadding(margin, margin, margin, margin)
                    ll_splicing.setBackgroundColor(frameColorAdapter.getSelectedColor())
                }
            }
        }

        //确认剪切
        idQibConfirmCut.setOnClickListener {
            // Runs the revocation steps first, which restore the frame. The crop then reads the
            // bars' y values, which hiding them does not change.
            idQibRevocationCut.callOnClick()
            cropSplicedImages()
        }
    }

    /**
     * 隐藏View并执行动画
     */
    private fun hideViewWithAnimation(view: View) {
        // A new animation is loaded on each call, so each listener is bound to one view only.
        val downOutAnimation = AnimationUtils.loadAnimation(this, R.anim.down_out)
        downOutAnimation.setAnimationListener(HideAfterAnimationListener(view))
        view.startAnimation(downOutAnimation)
    }

    /**
     * 按上下剪切条的位置裁剪每张图片
     */
    private fun cropSplicedImages() {
        // When neither bar has moved, nothing is cropped and the measured limits are kept for the
        // next time the panel opens.
        if (iv_frame_cut_top.y == frameTopLimit && iv_frame_cut_bottom.y == frameBottomLimit) {
            return
        }

        // Bar positions become fractions of the span. With limits 132..928 (span 796), top.y 331
        // and bottom.y 729, both cutTopPer and cutBottomPer are 0.25.
        val calculatePer = frameBottomLimit - frameTopLimit
        val cutTopPer = (iv_frame_cut_top.y - frameTopLimit) / calculatePer
        val cutBottomPer = (frameBottomLimit - iv_frame_cut_bottom.y) / calculatePer

        try {
            val childCount = ll_splicing.childCount
            for (index in 0 until childCount) {
                val imageView = ll_splicing.getChildAt(index) as ImageView
                val drawable = imageView.drawable as BitmapDrawable
                val bitmap = drawable.bitmap

                // Every image loses the same share of its own height. An 800 px bitmap gets startY
                // 200 and cutHeight 800 - 200 - 200 = 400.
                val startY = (bitmap.height * cutTopPer).toInt()
                val cutHeight =
                    (bitmap.height - startY - bitmap.height * cutBottomPer).toInt()

                val tempBitmap =
                    Bitmap.createBitmap(bitmap, 0, startY, bitmap.width, cutHeight)

                // The view takes the cropped height, so FIT_XY does not stretch it back to the old one.
                imageView.layoutParams.height = tempBitmap.height
                // The source is the bitmap already shown, so a second crop cuts from the result of
                // the first.
                imageView.setImageBitmap(tempBitmap)
            }
        } catch (e: Exception) {
            // An exception, for example createBitmap rejecting a height of zero or less, stops the
            // loop. Images cropped before it keep their new bitmaps.
            e.printStackTrace()
        }
        // Reset even after an exception, so the next opening measures the limits against the row's
        // new height.
        frameTopLimit = 0f
        frameBottomLimit = 0f
    }

    private fun setupFrameControls() {
        // A colour tap always updates the selection, but it reaches the background only while a
        // frame width other than none is checked. Otherwise the stored selection is used when a
        // width is chosen.
        frameColorAdapter = FrameColorAdapter(getFrameColors())
        frameColorAdapter.setOnItemClickListener { _, _, position ->
            frameColorAdapter.setSelectedPosition(position)
            if (!rb_frame1.isChecked) {
                ll_splicing.setBackgroundColor(frameColorAdapter.getItem(position))
            }
        }
        recycler_frame_color.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_frame_color.adapter = frameColorAdapter
        (recycler_frame_color.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        //边框
        idQibFrame.setOnClickListener {
            idLlMainFilter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out))
            ll_splicing_frame.visibility = View.VISIBLE
            // The scroll view is anchored above the frame panel while it is open, so the panel
            // does not cover the row.
            val layoutParams = hsv_splicing.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToTop = R.id.ll_splicing_frame
            hsv_splicing.layoutParams = layoutParams

            ll_splicing_frame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
        }

        //边框宽
        idRgFrameWidth.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                // Three widths: none clears the padding and background; the other two pad all
                // sides by 5 dp or 10 dp and use the adapter's selected colour.
                R.id.rb_frame1 -> {
                    ll_splicing.setPadding(0, 0, 0, 0)
                    ll_splicing.setBackgroundColor(Color.TRANSPARENT)
                }
                R.id.rb_frame2 -> {
                    val margin = DimenUtils.dp2px(this@SplicingHorizontalActivity, 5f)
                    ll_splicing.setPadding(margin, margin, margin, margin)
                    ll_splicing.setBackgroundColor(frameColorAdapter.getSelectedColor())
                }
                R.id.rb_frame3 -> {
                    val margin = DimenUtils.dp2px(this@SplicingHorizontalActivity, 10f)
                    ll_splicing.setPadding(margin, margin, margin, margin)
                    ll_splicing.setBackgroundColor(frameColorAdapter.getSelectedColor())
                }
            }
        }

        //确认边框
        idQibConfirmFrame.setOnClickListener {
            // Frame changes are applied as they are made, so confirming only closes the panel,
            // re-anchors the scroll view and brings back the main tool bar.
            hideViewWithAnimation(ll_splicing_frame)
            val layoutParams = hsv_splicing.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToTop = R.id.ll_splicing_bottom
            hsv_splicing.layoutParams = layoutParams

            idLlMainFilter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
        }

        //取消按钮同样关闭边框面板
        idQibCancelFrame.setOnClickListener {
            // Cancel runs the confirm handler, so frame changes made in the panel are kept.
            idQibConfirmFrame.callOnClick()
        }
    }

    /**
     * 获取边框颜色列表
     */
    private fun getFrameColors(): ArrayList<Int> {
        // Sixteen colours starting with white and black; list order is the adapter position that
        // getItem(position) returns.
        return arrayListOf(
            Color.WHITE,
            Color.BLACK,
            Color.parseColor("#44D7B6"),
            Color.parseColor("#FA6400"),
            Color.parseColor("#F7B500"),
            Color.parseColor("#F71100"),
            Color.parseColor("#0091FF"),
            Color.parseColor("#6236FF"),
            Color.parseColor("#B620E0"),
            Color.parseColor("#2035E0"),
            Color.parseColor("#44FF00"),
            Color.parseColor("#3ECAF7"),
            Color.parseColor("#3EF7CB"),
            Color.parseColor("#FAC400"),
            Color.parseColor("#F0FA00"),
            Color.parseColor("#0089FA")
        )
    }

    /**
     * 简单的动画监听器，用于在动画结束后隐藏View
     */
    private class HideAfterAnimationListener(private val view: View) :
        Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        /**
         * The view is hidden only after the slide-out ends, so the animation plays first. Clearing
         * the animation removes its final transform.
         */
        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.GONE
            view.clearAnimation()
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }
}
