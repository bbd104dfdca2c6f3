/*
 * Fills the RadarView child with id radarView from a list of RadarInfo entries, dividing each
 * value by 100, then asks it to redraw. getChildView keeps each findViewById result in a map that
 * it creates on first use.
 */
package com.torletec.zhuozan.baby.lesson.widgets.learnreport

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.RadarInfo
import java.util.HashMap

class RadarShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ShareBaseView(context, attrs, defStyleAttr) {

    /**
     * A null list does nothing. Each entry adds one vertex, and refresh runs once after all
     * entries are added.
     */
    private fun setRadarData(list: List<RadarInfo>?) {
        if (list != null) {
            for (item in list) {
                (getChildView(R.id.radarView) as RadarView?)?.addData(item.tag, item.value / 100)
            }
            (getChildView(R.id.radarView) as RadarView?)?.refresh()
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun getChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null counts as a miss, so an id that was not found is searched again on the
        // next call.
        var view: View? = viewCache!![id]
        when (view) {
            null -> {
                view = this@RadarShareView.findViewById(id)
                viewCache!![id] = view
            }
        }
        return view
    }
}
