/*
 * Shows a centered 300 dp dialog with a grid of share targets given as integer codes, and reports
 * the code the user taps. The constructor sets the content and window size, onCreate fills the
 * grid from the same platforms array through SharePlatformsAdapter, and a tap calls
 * onPlatformSelect with that code before the dialog is dismissed.
 */
package com.torletec.zhuozan.framework.base.share

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.LinearLayout

import com.torletec.zhuozan.framework.base.R
import kotlinx.android.synthetic.main.layout_share_platform_dialog.*

class SharePlatformDialog(context: Context,private val platforms: Array<Int>) : Dialog(context, R.style.CommonDialogStyle) {

    // Optional listener for the tapped code; when null, a tap only dismisses the dialog.
    var onPlatformSelect: ((platform: Int) -> Unit)? = null

    init {
        setContentView(R.layout.layout_share_platform_dialog)
        // window is forced non-null, so this throws if the dialog has no window; edits apply only
        // once written back below.
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        // Converted for screen density, e.g. density 2.0 gives 300 × 2 + 0.5 = 600.5, truncated to
        // 600 px.
        val w = dip2px(300F)
        lp.width = w
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    fun dip2px(dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds positive results to the nearest pixel, e.g. 25 dp at
        // density 1.5 gives 37.5 + 0.5 = 38.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharePlatformsGridView.numColumns = GridView.AUTO_FIT //列数自动
        sharePlatformsGridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH //列宽自动填充
        sharePlatformsGridView.columnWidth = context.resources.getDimensionPixelSize(R.dimen.share_board_size) //列宽度

        sharePlatformsGridView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ) //布局设置

        sharePlatformsGridView.adapter = SharePlatformsAdapter(context, platforms)

        sharePlatformsGridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // position indexes the same array the adapter was built from, so it maps straight
                // back to the tapped code.
                onPlatformSelect?.invoke(platforms[position])

                // Dismissal is posted 20 ms later on the grid's queue rather than done inside the
                // click handler.
                sharePlatformsGridView.postDelayed({
                    dismiss()
                }, 20)

            }
        }
    }

    class SharePlatformsAdapter(context: Context, platforms: Array<Int>) : ArrayAdapter<Int>(context, 0, platforms) {
        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            // A new item is inflated on every call and convertView is ignored, which the
            // ViewHolder lint suppression above covers.
            val view = LayoutInflater.from(context).inflate(R.layout.item_share_platform, parent, false)

            val platform = getItem(position)

            val sharePlatformIcon = view.findViewById<AppCompatImageView>(R.id.sharePlatformIconImageView)
            val sharePlatformName = view.findViewById<AppCompatTextView>(R.id.sharePlatformNameTextView)
            // Codes 1 to 5 each set an icon background and a label string; any other code leaves
            // the item layout's defaults.
            when(platform) {
                1 -> {
                    sharePlatformIcon.setBackgroundResource(R.mipmap.share_image_wechat)
                    sharePlatformName.text = context.getText(R.string.share_text_weixin_key)
                }
                2 -> {
                    sharePlatformIcon.setBackgroundResource(R.mipmap.share_image_friends)
                    sharePlatformName.text = context.getText(R.string.share_text_weixin_circle_key)
                }
                3 -> {
                    sharePlatformIcon.setBackgroundResource(R.mipmap.share_image_blog)
                    sharePlatformName.text = context.getText(R.string.share_text_sina_key)
                }
                4 -> {
                    sharePlatformIcon.setBackgroundResource(R.mipmap.share_image_qq)
                    sharePlatformName.text = context.getText(R.string.share_text_qq_key)
                }
                5 -> {
                    sharePlatformIcon.setBackgroundResource(R.mipmap.share_image_space)
                    sharePlatformName.text = context.getText(R.string.share_text_qq_zone_key)
                }
            }

            return view
        }

    }
}
