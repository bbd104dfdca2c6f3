package com.torletec.zhuozan.baby.main.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.TextView
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.backhandler.FragmentHandlerHelper
import com.torletec.zhuozan.baby.discover.DiscoverFragment
import com.torletec.zhuozan.baby.home.HomeFragment
import com.torletec.zhuozan.baby.main.AdvertisementHandler
import com.torletec.zhuozan.baby.main.model.AdInfo
import com.torletec.zhuozan.baby.main.model.UpgradeInfo
import com.torletec.zhuozan.baby.main.widget.MainBottomControlLayout
import com.torletec.zhuozan.baby.mine.MineFragment
import com.torletec.zhuozan.baby.mission.MissionFragment
import com.torletec.zhuozan.baby.upgrade.UpgradeProgressBar
import com.torletec.zhuozan.baby.upgrade.UpgradeService
import com.torletec.zhuozan.baby.upgrade.UpgradeUiCallback
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.env.EnvSwitchButton
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: the four tabs (home, discover, task, mine) over their screens, the version
 * check with its upgrade dialog, and today's advert for the home tab.
 */
class MainActivity : BaseActivity(), MainContract.View {

    private val presenter: MainContract.Presenter = MainPresenter(this)

    /**
     * The tab screens in bottom bar order; a tab whose screen is not in the app yet shows nothing.
     */
    private val tabs: List<() -> Fragment> = listOf({ HomeFragment() }, { DiscoverFragment() }, { MissionFragment() }, { MineFragment() })

    /**
     * Tab switches other screens ask for (see ActionHelper), by event name.
     */
    private val tabEvents = mapOf("switch_home" to 0, "playground" to 1, "switch_coin_mall" to 1, "switch_mission" to 2, "my" to 3)

    /**
     * UpgradeService holds its UI callbacks weakly: this keeps the dialog's one alive.
     */
    private var upgradeUiCallback: UpgradeUiCallback? = null

    private val tabReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // The home tab asks the server whether the task tab has coins waiting.
                "showMissionDot" -> bottomControlLayout.showRedPointAt(2)
                "hideMissionDot" -> bottomControlLayout.hideRedPointAt(2)
                // Posted on sign-in: crash reports name the new account.
                "attachMetaDataToCrash" -> presenter.attachMetaDataToCrash(this@MainActivity)
                else -> tabEvents[intent.action]?.let { setCurrentTab(it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mainViewPager.offscreenPageLimit = tabs.size
        mainViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = tabs[position]()

            override fun getCount() = tabs.size
        }
        val bottomControl: MainBottomControlLayout = bottomControlLayout
        bottomControl.setOnPageChangeListener { setCurrentTab(it) }
        bottomControl.setViewPager(mainViewPager)

        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, IntentFilter("showMissionDot").apply { addAction("hideMissionDot"); tabEvents.keys.forEach { addAction(it) } })
        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, IntentFilter("attachMetaDataToCrash"))
        // Started for a tab switch (ActionHelper), it opens on that tab.
        tabEvents[intent.action]?.let { setCurrentTab(it) }

        // Holding it five seconds picks the server (environment) the app talks to.
        EnvSwitchButton<AccountUserInfo>(this).apply { bindAccountManager(AccountManagerImpl) {} }.attachToWindow()

        presenter.attachMetaDataToCrash(this)
        presenter.getVersion("android", CommonHelper.getVersionName(this), Build.MODEL)
        if (AdvertisementHandler.needGetAdvertisement()) {
            presenter.getAdInfo()
        }
    }

    fun setCurrentTab(index: Int) = bottomControlLayout.setCurrentItem(index)

    /** A tab's own page goes back first (the coin mall's pages). */
    override fun onBackPressed() {
        if (!FragmentHandlerHelper.handleBackPress(this)) {
            super.onBackPressed()
        }
    }

    override fun getAdInfoSucc(data: AdInfo?) {
        data?.let { AdvertisementHandler.saveAdvert(it) }
    }

    /**
     * Asks to download the new version. A forced upgrade can't be dismissed: the dialog stays and
     * shows the download until the installer opens.
     */
    override fun showUpgradeDialog(data: UpgradeInfo, forced: Boolean) {
        val content = View.inflate(this, R.layout.dialog_upgrade, null)
        content.findViewById<TextView>(R.id.upgradeContentView).text = data.content
        val progressBar = content.findViewById<UpgradeProgressBar>(R.id.upgradeProgressBar)
        val builder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.upgrade_title, data.version))
                .setView(content)
                .setCancelable(!forced)
                .setPositiveButton(R.string.upgrade_now, null)
        if (!forced) {
            builder.setNegativeButton(R.string.upgrade_later, null)
        }
        val dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            startService(Intent(this, UpgradeService::class.java).putExtra("url", data.url))
            if (!forced) {
                dialog.dismiss()
                return@setOnClickListener
            }
            it.isEnabled = false
            progressBar.visibility = View.VISIBLE
            val uiCallback = object : UpgradeUiCallback {
                override fun onProgress(progress: Int) = progressBar.setProgress(progress)

                override fun onSuccess() = progressBar.dismiss()

                override fun onFailure() {
                    progressBar.resetProgress()
                    it.isEnabled = true
                }
            }
            upgradeUiCallback = uiCallback
            bindService(Intent(this, UpgradeService::class.java), object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    (service as UpgradeService.UpdateBinder).service.saveUiCallback(uiCallback)
                }

                override fun onServiceDisconnected(name: ComponentName) {}
            }, Context.BIND_AUTO_CREATE)
        }
    }

    override fun showErrorMessage(message: String) = ToastHelper.toast(message)

    override fun showErrorMessageDialog(error: ApiResponseError) = ToastHelper.toast(error.message)

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver)
        presenter.onDestroy()
        super.onDestroy()
    }
}
