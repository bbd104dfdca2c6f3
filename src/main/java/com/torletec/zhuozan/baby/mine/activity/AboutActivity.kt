/*
 * Shows an about screen: it sets up the logo, toolbar title, a two-column grid and the version
 * text, then asks the presenter for about-us data using a fixed version string. The setAboutUs
 * callback fills the slogan and gives the name list to GridAdapter, which reuses rows by keeping a
 * ViewHolder in each view's tag. Token and error callbacks do nothing, so failures leave the
 * screen as laid out. The presenter is released in onDestroy before the activity itself.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.DialogSizeUtils
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.AboutUs
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity(), AboutContract.View {
  private val presenter = AboutPresenter(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs before setContentView so the layout is inflated after the density change.
    DialogSizeUtils.adaptDensity(this, 640F, 1)
    setContentView(R.layout.activity_about)
    TrackHelper.sendGaScreenView("关于我们")
    StatusBarHelper.setLightStatusBar(this, true)

    setupView()

    loadVersion()
  }

  override fun onDestroy() {
    presenter.onDestroy()
    super.onDestroy()
  }

  private fun loadVersion() {
    // This literal matches the one formatted in setupView, so both must change together.
    presenter.aboutUs("2.6.5")
  }

  private fun setupView() {
    val options = ImageOptions.Builder()
        .cornerRadius(DisplayUtils.dpToPx(this, 18f)).build()
    ImageLoader.load(R.mipmap.ic_launcher, logoView, options)

    dadaToolbar.setMiddleTitle(getString(R.string.about))

    // The grid uses two columns that stretch to fill the width, and it shows no over-scroll
    // effect.
    thankGridView.numColumns = 2
    thankGridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH
    thankGridView.overScrollMode = View.OVER_SCROLL_NEVER

    // The string resource is the format pattern, and "2.6.5" is put in at its placeholder.
    currentVersionView.text = getString(R.string.current_version).format("2.6.5")
  }


  override fun setAboutUs(data: AboutUs?) {
    // When data is null, the slogan and grid keep their layout defaults.
    if (data != null) {
      sloganView.text = data.slogan
      setThanksName(data.nameList)
    }
  }

  private fun setThanksName(nameList: List<String>?) {
    if (nameList != null) {
      // Setting a new adapter replaces any names shown before.
      thankGridView.adapter = GridAdapter(this, nameList as ArrayList<String>)
    }
  }

  // These overrides are empty, so errors and an invalid token cause no visible change here.
  override fun onTokenInvalid() {}

  override fun showErrorMessage(message: String) {}

  override fun showErrorMessageDialog(error: ApiResponseError) {}

  // Passes resource id 0 because getView inflates item_thanks itself instead of using the inflater
  // ArrayAdapter provides.
  class GridAdapter(context: Context, platforms: ArrayList<String>) :
      ArrayAdapter<String>(context, 0, platforms) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
      val holder: ViewHolder
      val view: View
      // A recycled convertView already carries its holder in its tag, so it is inflated only when
      // there is none yet.
      if (convertView == null) {
        holder = ViewHolder()
        view = LayoutInflater.from(context).inflate(R.layout.item_thanks, parent, false)
        holder.nameTextView = view.findViewById(R.id.nameTextView)
        view.tag = holder
      } else {
        holder = convertView.tag as ViewHolder
        view = convertView
      }
      // Uses a safe call because the holder field is nullable if the id is not found.
      holder.nameTextView?.text = getItem(position)
      return view
    }

    class ViewHolder {
      var nameTextView: AppCompatTextView? = null
    }
  }
}
