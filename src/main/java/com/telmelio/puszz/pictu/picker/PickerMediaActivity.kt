/*
 * Lets the user pick audio, images or video from local storage and returns the picks to the
 * caller. Options from the intent set the mode, the count limits and the title, and the adapter
 * may start with items passed in as already picked. Media loads once storage access is granted,
 * from the permission callback or on each resume, and each load hands the list to the adapter and
 * then updates the empty view. Submitting checks the pick count against minCount before setting
 * the result and finishing.
 */
package com.telmelio.puszz.pictu.picker

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import f.b.a.e_2
import f.b.a.k_2

class PickerMediaActivity : BaseActivity() {
    /**
     * These three lateinit fields are set in setupViews; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaAdapter: PickerMediaAdapter
    private lateinit var pickerParameter: PickerMediaOptions
    private lateinit var title: String
    override fun setupViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("确定", R.id.qmui_dialog_edit_right_icon)
            .setOnClickListener { submitSelection() }
        // A missing options extra falls back to default PickerMediaOptions, so later reads of mode
        // and the counts never meet null.
        pickerParameter = intent.getParcelableExtra<PickerMediaOptions>("PickerMediaOptions")?:PickerMediaOptions()
        // Mode 1 is images and 2 is video; every other value is treated as audio, the same split
        // that loadMedia uses.
        title = when (pickerParameter.mode) {
            2 -> {
                "视频"
            }
            1 -> {
                "图片"
            }
            else -> {
                "音频"
            }
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("选择${title}")
        // 初始化适配器
        val list = intent.getParcelableArrayListExtra<PickerMediaItem>("PickerMedia")
        // A non-empty "PickerMedia" list goes to the adapter as a third argument; null and empty
        // lists both take the two-argument form.
        mediaAdapter = if (list.isNullOrEmpty()) {
            PickerMediaAdapter(
                ArrayList(),
                pickerParameter.maxCount
            )
        } else {
            PickerMediaAdapter(ArrayList(), pickerParameter.maxCount, list)
        }
        mediaAdapter.setLimitListener(object : PickerMediaAdapter.SelectionLimitListener {
            override fun onLimitReached() {
                // The unit word is 张 only for images; with mode 1 and maxCount 9 the tip reads
                // 最多9张图片.
                val danwei = if (pickerParameter.mode == 1) {
                    "张"
                } else {
                    "个"
                }
                showTip(
                    findViewById<QMUITopBarLayout>(ViewIds.topBar),
                    "最多" + pickerParameter.maxCount + danwei + title
                )
            }

        })
        findViewById<RecyclerView>(ViewIds.recycler_picker_media).apply {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 4) // 4列网格
            adapter = mediaAdapter
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
        // 请求存储权限
        val permissions =
            k_2.m(this)
        permissions.g(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        permissions.h(object : e_2 {
            override fun a(
                permissions: List<String>,
                allGranted: Boolean
            ) {
                // Loading starts only when allGranted is true; any other outcome, here or in b,
                // shows the denied message instead of the grid.
                if (allGranted) {
                    loadMedia()
                } else {
                    showPermissionDenied()
                }
            }

            override fun b(
                permissions: List<String>,
                doNotAskAgain: Boolean
            ) {
                showPermissionDenied()
            }

        })
    }

    private fun refreshView() {
        // With items the grid is shown; otherwise the empty view shows 暂无 plus the title, such as
        // 暂无视频 in mode 2.
        if (mediaAdapter.getItemCount() > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
            findViewById<RecyclerView>(ViewIds.recycler_picker_media).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
                false, "暂无" + title,
                null, null, null
            )
        }
    }

    private fun loadMedia() {
        when (pickerParameter.mode) {
            1 -> {
                loadImages()
            }

            2 -> {
                loadVideos()
            }

            else -> {
                loadAudio()
            }
        }
    }

    private fun loadAudio() {
        PickerMediaLoader.loadAudio(this, object : PickerMediaLoader.MediaLoadListener {
            override fun onMediaLoaded(list: ArrayList<PickerMediaItem>) {
                // 更新适配器数据
                mediaAdapter.setList(list)
                refreshView()
            }
        })
    }

    private fun loadImages() {
        PickerMediaLoader.loadImages(this, object : PickerMediaLoader.MediaLoadListener {
            override fun onMediaLoaded(list: ArrayList<PickerMediaItem>) {
                // 更新适配器数据
                mediaAdapter.setList(list)
                refreshView()
            }
        })
    }

    private fun loadVideos() {
        PickerMediaLoader.loadVideos(this, object : PickerMediaLoader.MediaLoadListener {
            override fun onMediaLoaded(list: ArrayList<PickerMediaItem>) {
                // 更新适配器数据
                mediaAdapter.setList(list)
                refreshView()
            }
        })
    }

    private fun submitSelection() {
        // The empty check comes first, so the minCount tip only appears once at least one item is
        // picked.
        if (mediaAdapter.getSelectedItems().isEmpty()) {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请选择$title")
            return
        }
        // Fewer selected items than minCount blocks submission; with a minCount of 3, picking 2
        // shows "最少3…".
        if (mediaAdapter.getSelectedItems().size < pickerParameter.minCount) {
            val danwei = if (pickerParameter.mode == 1) {
                "张"
            } else {
                "个"
            }
            showTip(
                findViewById<QMUITopBarLayout>(ViewIds.topBar),
                "最少" + pickerParameter.minCount + danwei + title
            )
            return
        }
        val intent = Intent()
        // The picked items go back under the "PickerMediaOptions" key with result code 1000, and
        // the caller has to read them with both.
        intent.putExtra("PickerMediaOptions", mediaAdapter.getSelectedItems())
        setResult(1000, intent)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    private fun showPermissionDenied() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
            false, "未授予访问存储权限，无法访问本地${title}！",
            "",
            "去授权"
        ) {
            // The 去授权 button passes this activity and the same permission to k_2.l.
            k_2.l(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onResumed() {
        super.onResumed()
        // This runs on every resume while the check passes, so media reloads each time the screen
        // returns to the front with access granted.
        if (k_2.d(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // 已有存储权限时显示加载状态并加载媒体
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
                true, "正在加载...",
                null, null, null
            )
            loadMedia()
        }
    }
}
