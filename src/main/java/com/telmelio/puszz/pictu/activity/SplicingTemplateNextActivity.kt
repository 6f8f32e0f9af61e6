/*
 * Builds a puzzle from the picture paths passed in the intent. The top bar's save button reaches
 * onSave through BaseActivity.startSave, which draws the puzzle to a PNG in the shared Pictures
 * folder, shows a toast and closes the screen.
 */
package com.telmelio.puszz.pictu.activity

import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.base.BaseActivity
import com.telmelio.puszz.pictu.util.BitmapLoader
import com.telmelio.puszz.pictu.util.BitmapSaver
import com.xiaopo.flying.puzzle.PuzzleUtils
import com.xiaopo.flying.puzzle.PuzzleView

/**
 * Shows the pictures "imgs" in the layout that "type" (0 slant, 1 straight), "piece_size" and
 * "theme_id" name, and saves it from the top bar.
 */
class SplicingTemplateNextActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_splicing_template_next

    override fun setupViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_splicing_save, R.id.top_bar_right_image)
            .setOnClickListener { startSave() }
        // A missing list is read as empty.
        val paths = intent.getStringArrayListExtra("imgs") ?: arrayListOf()
        findViewById<PuzzleView>(R.id.puzzle_view).apply {
            // Missing extras fall back to a straight layout (1), theme 0 and as many pieces as
            // there are paths, e.g. three paths ask for a three-piece layout.
            puzzleLayout = PuzzleUtils.getPuzzleLayout(
                intent.getIntExtra("type", 1), intent.getIntExtra("piece_size", paths.size),
                intent.getIntExtra("theme_id", 0)
            )
            setPieces(paths.map { BitmapLoader.loadBitmap(it) })
        }
    }

    override fun onSave() {
        // The view is drawn at its laid-out size, so saving needs the layout pass to have run.
        BitmapSaver.saveBitmap(this, BitmapSaver.viewToBitmap(findViewById(R.id.puzzle_view)))
        Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
        finish()
    }
}
