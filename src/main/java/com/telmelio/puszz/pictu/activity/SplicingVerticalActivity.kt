/*
 * Shows the images whose paths arrive in the "paths" intent extra inside ll_splicing. The user can
 * add a padded colour frame around them or drag two handles to crop every image from the left and
 * right. The result is saved as one bitmap. setupViews checks the paths, loads the images on a
 * worker thread and wires the cut and frame panels; opening either panel slides the bottom toolbar
 * out, and closing it slides the toolbar back in. frameLeft and frameRight are shared by the
 * handle touch listeners, the cut button and applyFrameCut.
 */
package com.telmelio.puszz.pictu.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.adapter.FrameColorAdapter
import com.telmelio.puszz.pictu.base.BaseActivity
import com.telmelio.puszz.pictu.util.BitmapLoader
import com.telmelio.puszz.pictu.util.BitmapSaver
import com.telmelio.puszz.pictu.util.DimenUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class SplicingVerticalActivity : BaseActivity() {
    /**
     * Set in setupViews from the intent extra; it is never empty once set, because setupViews
     * finishes the activity instead.
     */
    private lateinit var picPaths: java.util.ArrayList<String>
    /**
     * Leftmost x the left cut handle may reach. 0 means not yet measured, and the cut button then
     * measures it again.
     */
    private var frameLeft = 0f
    /**
     * Rightmost x the right cut handle may reach; it is measured and reset together with
     * frameLeft.
     */
    private var frameRight = 0f
    /**
     * Holds the swatches and the selected position; its selected colour is what frame options 2
     * and 3 paint behind the images.
     */
    private lateinit var frameColorAdapter: FrameColorAdapter

    /**
     * Returns the 16 swatch colours in display order, white and black first, as a new list on each
     * call.
     */
    private fun buildFrameColors(): java.util.ArrayList<Int> {
        return java.util.ArrayList(
            listOf(
                Color.WHITE, Color.BLACK, Color.parseColor("#44D7B6"),
                Color.parseColor("#FA6400"), Color.parseColor("#F7B500"), Color.parseColor("#F71100"),
                Color.parseColor("#0091FF"), Color.parseColor("#6236FF"), Color.parseColor("#B620E0"),
                Color.parseColor("#2035E0"), Color.parseColor("#44FF00"), Color.parseColor("#3ECAF7"),
                Color.parseColor("#3EF7CB"), Color.parseColor("#FAC400"), Color.parseColor("#F0FA00"),
                Color.parseColor("#0089FA")
            )
        )
    }

    /**
     * Wires the frame panel: the swatch list, the open, close and confirm buttons, and the radio
     * group that picks no frame or one of two padded borders.
     */
    private fun setupFrameControls() {
        frameColorAdapter = FrameColorAdapter(buildFrameColors()).apply {
            setOnItemClickListener { _, _, position ->
                this.setSelectedPosition(position)
                // With rb_frame1 (no frame) checked, a tap only moves the selection and the
                // background stays transparent; the colour is used once a padded option is chosen.
                if (!findViewById<RadioButton>(ViewIds.rb_frame1).isChecked) {
                    findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(this.getItem(position))
                }
            }
        }
        // Horizontal swatch list; change animations are turned off so an updated item is redrawn
        // in place without the default cross-fade.
        findViewById<RecyclerView>(ViewIds.recycler_frame_color).apply {
            layoutManager = LinearLayoutManager(this@SplicingVerticalActivity, RecyclerView.HORIZONTAL, false)
            adapter = frameColorAdapter
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }

        // Slides the bottom toolbar out and the frame panel in, and anchors the scroll view's
        // bottom to the top of the frame panel so the images stay above it.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame).setOnClickListener {
            findViewById<LinearLayout>(ViewIds.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out))
            findViewById<LinearLayout>(ViewIds.ll_splicing_frame).visibility = View.VISIBLE
            (findViewById<ScrollView>(ViewIds.sv_splicing)).layoutParams =
                (findViewById<ScrollView>(ViewIds.sv_splicing)).layoutParams.apply {
                    // The cast is needed to reach bottomToTop, so the scroll view must sit in a
                    // ConstraintLayout.
                    this as ConstraintLayout.LayoutParams
                    // Assigning the params back to layoutParams makes the scroll view lay out
                    // again with the new constraint.
                    bottomToTop = R.id.ll_splicing_frame
                }
            findViewById<LinearLayout>(ViewIds.ll_splicing_frame).startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
        }

        // Each option sets both the padding and the background of ll_splicing, so switching
        // options leaves nothing over from the one before.
        findViewById<RadioGroup>(ViewIds.rg_frame).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_frame1 -> findViewById<LinearLayout>(ViewIds.ll_splicing).apply {
                    setPadding(0, 0, 0, 0)
                    setBackgroundColor(Color.TRANSPARENT)
                }

                // Thin frame: the same padding on all four sides, coloured with the adapter's
                // selected swatch.
                R.id.rb_frame2 -> {
                    val padding = DimenUtils.dp2px(this, 5f)
                    findViewById<LinearLayout>(ViewIds.ll_splicing).apply {
                        setPadding(padding, padding, padding, padding)
                        setBackgroundColor(frameColorAdapter.getSelectedColor())
                    }
                }

                // Thick frame: twice the value passed for rb_frame2.
                R.id.rb_frame3 -> {
                    val padding = DimenUtils.dp2px(this, 10f)
                    findViewById<LinearLayout>(ViewIds.ll_splicing).apply {
                        setPadding(padding, padding, padding, padding)
                        setBackgroundColor(frameColorAdapter.getSelectedColor())
                    }
                }
            }
        }

        // Hides the frame panel after its slide-out, anchors the scroll view above the bottom
        // toolbar again and slides the toolbar back in; the chosen frame stays applied.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame_close).setOnClickListener {
            findViewById<LinearLayout>(ViewIds.ll_splicing_frame).apply {
                animateOutAndHide(this)
            }
            (findViewById<ScrollView>(ViewIds.sv_splicing)).layoutParams =
                (findViewById<ScrollView>(ViewIds.sv_splicing)).layoutParams.apply {
                    this as ConstraintLayout.LayoutParams
                    bottomToTop = R.id.ll_splicing_bottom
                }
            findViewById<LinearLayout>(ViewIds.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
        }
        // Confirm does exactly what close does, because radio and colour changes already take
        // effect as they are made.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame_confirm).setOnClickListener {
            findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame_close).callOnClick()
        }
    }

    /**
     * Two draggable handles mark the crop. The cut button removes the frame, shows the handles and
     * measures their bounds. Close hides them and restores the frame from the radio buttons, and
     * confirm also crops the images.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupCutControls() {
        // 底图左边边界拖动
        findViewById<ImageView>(ViewIds.iv_frame_cut_left).setOnTouchListener(object : View.OnTouchListener {
            // Finger x inside the handle at ACTION_DOWN; event.x is relative to the view and the
            // view moves with the finger, so touchX - startX is the step since the last event.
            private var startX = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val touchX = event.x
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> this.startX = event.x
                    MotionEvent.ACTION_MOVE -> {
                        val distance = touchX - startX
                        // Clamp: not left of frameLeft, and not past the right handle minus one
                        // handle width, so the handles cannot overlap. Example: right handle at
                        // x=300 and width 18, so the left handle stops at 282.
                        if (findViewById<ImageView>(ViewIds.iv_frame_cut_left).x + distance < frameLeft) {
                            findViewById<ImageView>(ViewIds.iv_frame_cut_left).x = frameLeft
                        } else if (findViewById<ImageView>(ViewIds.iv_frame_cut_left).x + distance
                            > findViewById<ImageView>(ViewIds.iv_frame_cut_right).x - findViewById<ImageView>(
                                ViewIds.iv_frame_cut_left
                            ).width
                        ) {
                            findViewById<ImageView>(ViewIds.iv_frame_cut_left).x =
                                findViewById<ImageView>(ViewIds.iv_frame_cut_right).x - findViewById<ImageView>(
                                    ViewIds.iv_frame_cut_left
                                ).width
                        } else {
                            findViewById<ImageView>(ViewIds.iv_frame_cut_left).x += distance
                        }
                    }
                }
                // Returning true keeps the gesture so MOVE events keep arriving.
                return true
            }
        })
        // 底图右边边界拖动
        findViewById<ImageView>(ViewIds.iv_frame_cut_right).setOnTouchListener(object : View.OnTouchListener {
            private var startX = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val touchX = event.x
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> this.startX = event.x
                    MotionEvent.ACTION_MOVE -> {
                        val distance = touchX - startX
                        // Mirrors the left handle: not past frameRight, and never closer to the
                        // left handle than one left-handle width.
                        if (findViewById<ImageView>(ViewIds.iv_frame_cut_right).x + distance > frameRight) {
                            findViewById<ImageView>(ViewIds.iv_frame_cut_right).x = frameRight
                        } else if (findViewById<ImageView>(ViewIds.iv_frame_cut_right).x + distance
                            < findViewById<ImageView>(ViewIds.iv_frame_cut_left).x + findViewById<ImageView>(
                                ViewIds.iv_frame_cut_left
                            ).width
                        ) {
                            findViewById<ImageView>(ViewIds.iv_frame_cut_right).x =
                                findViewById<ImageView>(ViewIds.iv_frame_cut_left).x + findViewById<ImageView>(
                                    ViewIds.iv_frame_cut_left
                                ).width
                        } else {
                            findViewById<ImageView>(ViewIds.iv_frame_cut_right).x += distance
                        }
                    }
                }
                return true
            }
        })

        // Cut mode clears the frame padding and background so the handles line up with the image
        // edges; close puts the frame back from the radio buttons.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame_cut).setOnClickListener {
            findViewById<LinearLayout>(ViewIds.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out))
            findViewById<RelativeLayout>(ViewIds.rl_splicing_frame_cut).apply {
                visibility = View.VISIBLE
                startAnimation(AnimationUtils.loadAnimation(this@SplicingVerticalActivity, R.anim.down_in))
            }
            findViewById<LinearLayout>(ViewIds.ll_splicing).apply {
                setPadding(0, 0, 0, 0)
                setBackgroundColor(Color.TRANSPARENT)
            }
            findViewById<ImageView>(ViewIds.iv_frame_cut_left).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.iv_frame_cut_right).visibility = View.VISIBLE
            // Bounds are measured only when unset. applyFrameCut zeroes them after a crop, so the
            // next session measures the narrower strip. Closing without a crop keeps both the
            // bounds and the handle positions.
            if (frameLeft == 0f || frameRight == 0f) {
                val cutViewWidth = DimenUtils.dp2px(this, 6f)
                // Posted so the positions are read after this click handler has returned, not in
                // the middle of it.
                findViewById<ImageView>(ViewIds.iv_frame_cut_right).post(object : Runnable {
                    override fun run() {
                        // Each handle sits cutViewWidth beyond a strip edge. Example: strip x=40,
                        // width 600, handle width 18, cutViewWidth 12 gives frameLeft 28 and
                        // frameRight 40+600-18+12=634.
                        frameLeft = findViewById<LinearLayout>(ViewIds.ll_splicing).x - cutViewWidth
                        frameRight =
                            ((findViewById<LinearLayout>(ViewIds.ll_splicing).x + findViewById<LinearLayout>(ViewIds.ll_splicing).width)
                                    - findViewById<ImageView>(ViewIds.iv_frame_cut_right).width + cutViewWidth)
                        findViewById<ImageView>(ViewIds.iv_frame_cut_left).x = frameLeft
                        findViewById<ImageView>(ViewIds.iv_frame_cut_right).x = frameRight

                    }
                })
            }
        }
        // Hides the cut panel and handles, brings the toolbar back and restores padding and colour
        // for whichever frame option is checked.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame_cut_close).setOnClickListener {
            findViewById<RelativeLayout>(ViewIds.rl_splicing_frame_cut).apply {
                animateOutAndHide(this)
            }

            findViewById<LinearLayout>(ViewIds.ll_splicing_bottom).startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_in))
            findViewById<ImageView>(ViewIds.iv_frame_cut_left).visibility = View.GONE
            findViewById<ImageView>(ViewIds.iv_frame_cut_right).visibility = View.GONE
            when {
                findViewById<RadioButton>(ViewIds.rb_frame1).isChecked -> {
                    findViewById<LinearLayout>(ViewIds.ll_splicing).apply {
                        setPadding(0, 0, 0, 0)
                        setBackgroundColor(Color.TRANSPARENT)
                    }
                }

                findViewById<RadioButton>(ViewIds.rb_frame2).isChecked -> {
                    val padding = DimenUtils.dp2px(this, 5f)
                    findViewById<LinearLayout>(ViewIds.ll_splicing).apply {
                        setPadding(padding, padding, padding, padding)
                        setBackgroundColor(frameColorAdapter.getSelectedColor())
                    }
                }

                findViewById<RadioButton>(ViewIds.rb_frame3).isChecked -> {
                    val padding = DimenUtils.dp2px(this, 10f)
                    findViewById<LinearLayout>(ViewIds.ll_splicing).apply {
                        setPadding(padding, padding, padding, padding)
                        setBackgroundColor(frameColorAdapter.getSelectedColor())
                    }
                }
            }
        }
        // 底图区域确认
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame_cut_confirm).setOnClickListener {
            // Close runs first to restore the frame. applyFrameCut then reads handle positions
            // that close only hides and does not move.
            findViewById<QMUIAlphaImageButton>(ViewIds.btn_frame_cut_close).callOnClick()
            applyFrameCut()
        }
    }

    /**
     * Clears the strip, then on a worker thread decodes each path in order and scales it to half
     * the screen width. Each ImageView is posted to the UI thread to be added, and the loading
     * indicator is dismissed after the last one.
     */
    private fun loadSplicingImages() {
        findViewById<LinearLayout>(ViewIds.ll_splicing).removeAllViews()
        showLoading("")
        Thread(object : Runnable {
            override fun run() {
                val imageWidth = DimenUtils.getScreenWidth(this@SplicingVerticalActivity) / 2f

                for (path in picPaths) {
                    val bitmap = BitmapLoader.loadBitmap(path)
                    val imageView = ImageView(this@SplicingVerticalActivity)
                    imageView.layoutParams =
                        LinearLayout.LayoutParams(imageWidth.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY

                    // A uniform scale keeps the aspect ratio. Example: a 1080×1920 bitmap on a
                    // 1080-wide screen gives imageWidth 540 and scale 0.5, so 540×960 is shown at
                    // that height through WRAP_CONTENT.
                    val scale = imageWidth / bitmap.width
                    val matrix = Matrix()
                    matrix.postScale(scale, scale)
                    imageView.setImageBitmap(
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    )
                    // runOnUiThread posts run in order, so images are added in picPaths order and
                    // the final dismiss runs after all of them.
                    this@SplicingVerticalActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            findViewById<LinearLayout>(ViewIds.ll_splicing).addView(imageView)
                        }
                    })
                }
                this@SplicingVerticalActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        dismissLoading()
                    }
                })
            }
        }).start()
    }

    /**
     * Plays down_out on the view and sets it GONE only once the animation ends, so the panel stays
     * visible while it slides away.
     */
    private fun animateOutAndHide(view: View) {
        val animationOut = AnimationUtils.loadAnimation(this, R.anim.down_out)
        animationOut.setAnimationListener(HideViewOnAnimationEnd(view))
        view.startAnimation(animationOut)
    }

    // Crops every image by the share of the frame width that the cut handles were moved in from each side
    private fun applyFrameCut() {
        // Handles still at their bounds mean nothing to crop, and the bounds are kept in this
        // case.
        if (findViewById<ImageView>(ViewIds.iv_frame_cut_left).x == frameLeft
            && findViewById<ImageView>(ViewIds.iv_frame_cut_right).x == frameRight
        ) {
            return
        }
        // Ratios are the share of the handle track trimmed from each side. Example: frameLeft 28
        // and frameRight 634 give range 606; a left handle at 88.6 gives leftRatio 0.1, and a
        // right handle at 573.4 gives rightRatio 0.1.
        val range = frameRight - frameLeft
        val leftRatio = (findViewById<ImageView>(ViewIds.iv_frame_cut_left).x - frameLeft) / range
        val rightRatio = (frameRight - findViewById<ImageView>(ViewIds.iv_frame_cut_right).x) / range
        try {
            val childCount = findViewById<LinearLayout>(ViewIds.ll_splicing).childCount
            for (i in 0 until childCount) {
                // Expects each child to be an ImageView holding a BitmapDrawable, as
                // loadSplicingImages adds. An exception is caught outside the loop, so the
                // remaining children are left uncropped.
                val imageView = findViewById<LinearLayout>(ViewIds.ll_splicing).getChildAt(i) as ImageView
                val bitmap = (imageView.drawable as BitmapDrawable).bitmap
                // Example: width 540 with both ratios at 0.1 gives cropLeft 54 and a new width of
                // 540-54-54=432, with the full height kept.
                val cropLeft = (bitmap.width * leftRatio).toInt()
                val cropped = Bitmap.createBitmap(
                    bitmap, cropLeft, 0,
                    (bitmap.width - cropLeft - bitmap.width * rightRatio).toInt(), bitmap.height
                )
                // The view takes the cropped width, so FIT_XY does not stretch it back to the old one.
                imageView.layoutParams.width = cropped.width
                imageView.setImageBitmap(cropped)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Zeroed so the next cut session measures its bounds against the cropped images.
        frameLeft = 0f
        frameRight = 0f
    }

    /**
     * Layout that BaseActivity inflates for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_splicing_vertical
    }

    /**
     * Order matters. The paths are checked before loadSplicingImages reads picPaths, and a missing
     * or empty extra finishes the activity before any image work or panel wiring.
     */
    override fun setupViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        val paths = intent.getStringArrayListExtra("paths")
        if (paths == null || paths.isEmpty()) {
            this.finish()
            return
        }
        picPaths = paths

        // Top-bar save button; it calls BaseActivity's startSave.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightImageButton(
            R.mipmap.ic_splicing_save,
            R.id.top_bar_right_image
        ).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startSave()
            }
        })

        loadSplicingImages()
        setupCutControls()
        setupFrameControls()

        // Both containers from this layout are passed to BaseActivity's loadBannerAd.
        loadBannerAd(
            findViewById<FrameLayout>(ViewIds.fl_ad_container),
            findViewById<FrameLayout>(ViewIds.fl_ad_container_secondary)
        )

        // Posted so the top bar has a measured height. rl_splicing gets screen height minus bar
        // height minus DimenUtils.dp2px(60f) as its minimum height. Example: 2000 - 150 - 180 =
        // 1670.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post(object : Runnable {
            override fun run() {
                findViewById<RelativeLayout>(ViewIds.rl_splicing).minimumHeight =
                    DimenUtils.getScreenHeight(this@SplicingVerticalActivity) -
                            findViewById<QMUITopBarLayout>(ViewIds.topBar).height -
                            DimenUtils.dp2px(this@SplicingVerticalActivity, 60f)
            }
        })
    }

    /**
     * Shows loading, then draws ll_splicing to a bitmap and saves it on a worker thread. Back on
     * the UI thread it hides loading, shows the success toast and closes the activity.
     */
    override fun onSave() {
        super.onSave()

        findViewById<QMUITopBarLayout>(ViewIds.topBar).post(object : Runnable {
            override fun run() {
                showLoading("")
                Thread(object : Runnable {
                    override fun run() {
                        val bitmap = BitmapSaver.viewToBitmap(findViewById<LinearLayout>(ViewIds.ll_splicing))
                        BitmapSaver.saveBitmap(this@SplicingVerticalActivity, bitmap)
                        this@SplicingVerticalActivity.runOnUiThread(object : Runnable {
                            override fun run() {

                                dismissLoading()
                                Toast.makeText(this@SplicingVerticalActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                                this@SplicingVerticalActivity.finish()
                            }
                        })
                    }
                }).start()
            }
        })
    }

}
