/*
 * Drives the "mine" screen: a header with avatar, login button and baby info, and below it a menu
 * built from server-provided groups. Every click goes through onClick, which first forces a login,
 * then combines a ValidateDialog with a second observable, and passes each true it gets to
 * handleViewClicked. handleViewClicked looks the view up in actionMap and routes it. actionMap is
 * rebuilt in setMineMenuList from the fixed header routes in nativeActionMap plus one route per
 * menu row. Local broadcasts and activity results refresh the header, upload a new avatar or
 * reload the menu.
 */
package com.torletec.zhuozan.baby.mine

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.torletec.zhuozan.baby.BaseFragment
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.address.AddressHelper
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.AgeFormatter
import com.torletec.zhuozan.baby.business.util.BitmapDecoder
import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.customer.CustomerServiceHelper
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.mine.model.MenuItem
import com.torletec.zhuozan.baby.mine.widget.FormsLayout
import com.torletec.zhuozan.baby.router.DadaRouterHelper
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.BottomPhotoDialog
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.baby.ui.dialog.ValidateDialog
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.common.TrackEvent
import com.torletec.zhuozan.framework.base.common.ClickParams
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.FileHelper
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.UserInfo
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class MineFragment : BaseFragment(),
  View.OnClickListener,
  MineFragmentContract.View,
  UserInfoContract.View {

  companion object {
    private const val TAG = "MineFragment"
    /**
     * Kept apart from the photo request codes 1, 2 and 3 that onActivityResult also handles.
     */
    private const val REQUEST_BIND_INVITATION_CODE = 11
  }

  /**
   * Holds the photo file path across the avatar flow; request codes 1 and 2 replace it with a
   * cached copy and request 3 uploads from it.
   */
  private var cameraPhotoPath: String? = null
  /**
   * Holds the last ValidateDialog so onDestroy can dismiss it.
   */
  private var validateDlg: ValidateDialog? = null
  private lateinit var localReceiver: LocalReceiver
  private val presenter: MineFragmentContract.Presenter = MineFragmentPresenter(this)
  private val userInfoPresenter: UserInfoPresenter = UserInfoPresenter(this, this)
  /**
   * Created on first use by setLoadingIndicator, so a fragment that never loads anything never
   * builds the dialog.
   */
  private val loadProgressDialog: LoadDialogFragment by lazy {
    DialogHelper.loadProgressDialog()
  }

  /**
   * View-to-route table read by handleViewClicked; it is filled only in setMineMenuList, so until
   * the menu arrives, header clicks find no route and only send tracking events.
   */
  private val actionMap = HashMap<View, String>()
  /**
   * Fixed header routes, set once in initView and copied into actionMap on every menu rebuild.
   */
  private val nativeActionMap = HashMap<View, String>()

  /**
   * A missing account counts as logged out.
   */
  private fun isLogin(): Boolean {
    val userInfo = AccountManagerImpl.getAccountUserInfo()
    return userInfo?.isLogin ?: false
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_my, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registers the receiver in onCreate, before any view exists; onDestroy unregisters it.
    initReceiver()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val statusHeight = StatusBarHelper.getStatusBarHeight(context)
    // Pads the root by the status bar height so the header starts below the status bar.
    this.view!!.findViewById<ConstraintLayout>(R.id.parent).setPadding(0, statusHeight, 0, 0)
    initView()
  }

  private fun initReceiver() {
    val filter = IntentFilter()
    filter.addAction("userinfo_sync_baby_info_action")
    filter.addAction("user_in_out_login")
    filter.addAction("refreash_userinfo")
    localReceiver = LocalReceiver()
    LocalBroadcastManager.getInstance(activity as Activity).registerReceiver(localReceiver, filter)
  }

  private fun initView() {
    // Must run before the listeners are wired, because it decides whether the login button or the
    // baby info block is visible.
    changeViewState()
    view!!.findViewById<AppCompatTextView>(R.id.login).setOnClickListener(this)
    view!!.findViewById<AppCompatImageView>(R.id.avatar).apply {
      // Tags are the Chinese labels that onClick compares against and that go out as tracking
      // labels.
      tag = "头像"
      nativeActionMap[this] = "/page/mine/avatar"
      setOnClickListener(this@MineFragment)
    }
    view!!.findViewById<AppCompatImageView>(R.id.settingsView).apply {
      tag = "设置"
      nativeActionMap[this] = "/page/mine/settings"
      setOnClickListener(this@MineFragment)
    }
    view!!.findViewById<AppCompatImageView>(R.id.customerServiceView).apply {
      tag = "在线客服"
      nativeActionMap[this] = "/page/mine/service"
      setOnClickListener(this@MineFragment)
    }
    view!!.findViewById<ConstraintLayout>(R.id.babyInfo).apply {
      tag = "宝贝信息"
      nativeActionMap[this] = "/page/mine/userinfo"
      setOnClickListener(this@MineFragment)
    }
  }

  override fun onClick(v: View?) {

    v ?: return

    // Logged-out clicks never reach the menu logic; checkLogin emits whether login succeeded, and
    // a success replays the click with performClick, which re-enters onClick as logged in.
    if (!isLogin()) {
      activity?.let {
        LoginChecker().checkLogin(it)
            .subscribe {
              if (it) {
                // after logging in, replay the click unless it was the login entry itself
                if (v == view!!.findViewById<AppCompatTextView>(R.id.login) ||
                    v == view!!.findViewById<AppCompatImageView>(R.id.avatar) ||
                    "宝宝动态" == v.tag) {
                  return@subscribe
                } else {
                  v.performClick()
                }
              }
            }
      }
      return
    }

    // concat emits the dialog observable's values first and then one true from the second
    // observable, and every true calls handleViewClicked.
    Observable.concat(
        if (v.tag == "我的Da币" ||
            v.tag == "我的课程" ||
            v.tag == "我的帖子" ||
            v.tag == "我的地址" ||
            v.tag == "好友列表" ||
            v.tag == "意见反馈" ||
            v.tag == "宝宝动态"
        ) {
          // These seven menu labels call showDialog(false) and every other view calls
          // showDialog(true).
          ValidateDialog(activity!!, R.style.PhotoDialog).also { validateDlg = it }.showDialog(false)
        } else ValidateDialog(activity!!, R.style.PhotoDialog).also { validateDlg = it }.showDialog(true),
        Observable.create<Boolean> { emitter ->
          emitter.onNext(true)
          emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()))
        .subscribe { validated ->
          if (validated) {
            handleViewClicked(v)
          }
        }
  }

  private fun handleViewClicked(v: View) {
    val path = actionMap[v]
    // Tracking casts the tag to String, so any view routed here needs a String tag, as initView
    // and setMineMenuList set.
    TrackHelper.sendGaEvent("我的", v.tag as String, v.tag as String)
    if (v is FormsLayout) {
      // Only menu rows built in setMineMenuList are FormsLayout, so header views skip this second
      // tracking event.
      SensorsDataHelper
          .track(TrackEvent.BABY_CLICK_MY_LIST, ClickParams(v.formContent, v.subtitle))
    }
    path?.let { dispatchOnClickWithTag(it) }
  }

  private fun dispatchOnClickWithTag(routerPath: String) {
    // Four routes get local handling, and every other route, including the settings and baby info
    // routes, goes through the generic router helper.
    when (routerPath) {
      "/page/mine/avatar" -> {
        uploadAvatar()
      }

      "/page/mine/address" -> {
        toAddressPage(routerPath)
      }

      "/page/mine/service" -> {
        toCustomerServicePage()
      }

      "/page/mine/inviteCodeInput" -> {
        toBindInvitationCodePage(routerPath)
      }

      else -> {
        DadaRouterHelper.routeToPairs(attachedActivity, routerPath)
      }
    }
  }

  private fun toBindInvitationCodePage(routerPath: String) {
    // completion fills the postcard's destination from ARouter's route table, so it can be
    // launched as a plain Intent with a request code.
    val postcard = ARouter.getInstance().build(routerPath)
    LogisticsCenter.completion(postcard)
    val destination = postcard.destination
    // The result returns as REQUEST_BIND_INVITATION_CODE and reloads the menu in onActivityResult.
    startActivityForResult(Intent(context, destination), REQUEST_BIND_INVITATION_CODE)
  }

  private fun toCustomerServicePage() {
    // Sends its own tracking event even though handleViewClicked already tracked this click.
    CustomerServiceHelper.startChat(attachedActivity)
    TrackHelper.sendGaEvent("我的", "在线客服", "在线客服")
  }

  private fun toAddressPage(routerPath: String) {
    run {
      AddressHelper()
          .withAddressType(1)
          .gotoAddress(attachedActivity)
    }
  }

  private fun uploadAvatar() {
    activity?.let { activity ->
      PermissionHelper(activity)
          .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.CAMERA)
          .subscribe { granted ->
            if (granted) {
              // The dialog gets this fragment, so the results of its camera or gallery flow arrive
              // in onActivityResult here.
              dlg = BottomPhotoDialog(activity, this)
              // Where the camera writes the photo that request code 1 picks up.
              cameraPhotoPath = dlg?.cameraPhotoPath
              dlg?.show()
            }
          }
    }
  }

  /**
   * Kept so onDestroy can dismiss a photo dialog that is still open.
   */
  private var dlg: BottomPhotoDialog? = null
  private fun changeViewState() {
    // Logged out shows the default avatar and login button and hides baby info; logged in reverses
    // this and fetches user info, which returns in setMyUserInfo.
    if (!isLogin()) {
      view!!.findViewById<AppCompatImageView>(R.id.avatar)
          .setImageResource(R.mipmap.default_head)
      view!!.findViewById<ConstraintLayout>(R.id.babyInfo).visibility = View.GONE
      view!!.findViewById<AppCompatTextView>(R.id.login).apply {
        visibility = View.VISIBLE
        isClickable = true
      }
    } else {
      view!!.findViewById<AppCompatTextView>(R.id.login).apply {
        visibility = View.GONE
        isClickable = false
      }
      view!!.findViewById<ConstraintLayout>(R.id.babyInfo).visibility = View.VISIBLE
      userInfoPresenter.getMyUserInfo()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.onDestroy()
    userInfoPresenter.onDestroy()
    // Pairs with the registration in initReceiver.
    LocalBroadcastManager.getInstance(activity as Activity).unregisterReceiver(localReceiver)

    dlg?.dismiss()
    validateDlg?.dismiss()

    // Drops the map entries that hold views, so no view outlives the fragment through them.
    actionMap.clear()
    nativeActionMap.clear()
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      // Records the screen view only when the fragment becomes visible, not when it is hidden.
      TrackHelper.sendGaScreenView("导航栏：我的")
    }
  }

  override fun onResume() {
    super.onResume()
    // Reloads the menu on each resume, so changes made on other pages show on return.
    presenter.getMineMenuList(attachedActivity)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    val activity = activity
    // Cancelled or failed results are ignored for every request code.
    if (activity != null && resultCode == Activity.RESULT_OK) {
      var bitmapFile: String? = null
      when (requestCode) {
        // Camera result: the photo at cameraPhotoPath is copied to cache and the path now points
        // at the copy; nothing is uploaded yet.
        1 -> {
          if (cameraPhotoPath != null) {
            cameraPhotoPath =
                BitmapDecoder.copyToCache(this,
                    FileHelper.uriOf(File(cameraPhotoPath!!)))
          }
        }
        // Gallery result: the returned URI is resolved to a file path, copied to cache, and the
        // path saved the same way as for the camera.
        2 -> {
          intent?.data?.let {
            cameraPhotoPath = BitmapDecoder.getPathFromUri(activity, it)
            cameraPhotoPath =
                BitmapDecoder.copyToCache(this,
                    FileHelper.uriOf(File(cameraPhotoPath!!)))
          }
        }
        // Only request 3 sets bitmapFile, so an upload happens only after this step, from whatever
        // path 1 or 2 left.
        3 -> {
          bitmapFile = cameraPhotoPath
        }
        REQUEST_BIND_INVITATION_CODE -> {
          presenter.getMineMenuList(activity)
          // Logs success at error level.
          Log.e(TAG, "绑定成功")
        }
      }
      bitmapFile?.let { path ->
        activity.let {
          // Decodes a downsampled bitmap targeted at 200 by 200 and saves it, and a failed save,
          // giving a null path, skips the upload.
          val bitmap = BitmapDecoder
              .decodeSampled(path, 200, 200)
          val avatarPath = BitmapDecoder.saveBitmap(activity, bitmap)
          avatarPath?.let {
            userInfoPresenter.uploadAndChangeAvatar(it)
          }
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, intent)
  }

  private fun setAge(birthday: String?) {
    // A null or blank birthday leaves the age text as it was.
    if (birthday == null || birthday.isBlank()) {
      return
    }

    activity?.let {
      view!!.findViewById<AppCompatTextView>(R.id.ageTextView)
          .text = AgeFormatter.format(it, birthday)
    }
  }

  private fun setNameText(name: String?) {
    view!!.findViewById<AppCompatTextView>(R.id.nameTextView).text = name
  }

  private fun setGenderImage(gender: Int) {
    // 1 shows the boy icon and 2 the girl icon, and any other value keeps the current image.
    when (gender) {
      1 ->
        view!!.findViewById<AppCompatImageView>(R.id.genderImageView)
            .setImageResource(R.mipmap.ic_information_boy)

      2 ->
        view!!.findViewById<AppCompatImageView>(R.id.genderImageView)
          .setImageResource(R.mipmap.ic_information_girl)
      else -> {
      }
    }
  }

  override fun setMyUserInfo(info: UserInfo) {
    // An empty head URL keeps the current avatar.
    if (info.headUrl.isNotEmpty()) {
      val options = ImageOptions.Builder()
          .placeholder(R.mipmap.default_head)
          .circleCrop(true)
          .border(true)
          .build()
      ImageLoader.load(info.headUrl, view!!.findViewById<AppCompatImageView>(R.id.avatar), options)
    }
    // This action string is one of the three that LocalReceiver listens for.
    DadaEventHelper.post("userinfo_sync_baby_info_action")
  }

  override fun setMineMenuList(menuList: List<List<MenuItem>>) {
    // The map is cleared and refilled with the header routes before the rows are added, so stale
    // rows never keep routes.
    actionMap.clear()
    view!!.findViewById<LinearLayout>(R.id.menuItemsLayout).removeAllViews()
    actionMap.putAll(nativeActionMap)
    for (index in menuList.indices) {
      val subMenuList = menuList[index]
      // One vertical block per group, with dividers only between its rows.
      val linearLayout = LinearLayout(context).apply {
        layoutParams = LinearLayout
            .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.my_fragment_divider)
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        orientation = LinearLayout.VERTICAL
      }
      for (menu in subMenuList) {
        val formsLayout = FormsLayout(attachedActivity)
        formsLayout.titleImage = menu.titleImage
        formsLayout.formContent = menu.formContent
        formsLayout.subtitle = menu.subtitle ?: ""
        // The tag is the row's label, which the onClick label checks and the tracking calls use.
        formsLayout.tag = menu.formContent

        // Every row is 50dp tall.
        val height = DisplayUtils.dpToPx(context!!, 50f)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        linearLayout.addView(formsLayout, params)

        // A duplicate path is fine, since the map is keyed by view.
        actionMap[formsLayout] = menu.path

        formsLayout.setOnClickListener(this)
      }

      val menuItemsLayout = view!!.findViewById<LinearLayout>(R.id.menuItemsLayout)
      menuItemsLayout.addView(linearLayout)
      // a spacer between groups, but not after the last one
      if (index < menuList.lastIndex) {
        // A 14dp colored strip goes between groups, so three groups get two strips.
        val view = View(context)
        view.setBackgroundColor(ContextCompat.getColor(attachedActivity, R.color.dada_green_2))
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtils.dpToPx(context!!, 14f))
        menuItemsLayout.addView(view, params)
      }
    }
  }

  override fun onTokenInvalid() {
    AppLogger.warn(TAG, "reLogin.")
    // Passes the activity to the presenter, and the non-null assertion requires the fragment to be
    // attached.
    presenter.reLogin(activity!!)
  }

  override fun showEmpty() {
  }

  override fun showErrorMessage(message: String) {
  }

  override fun showErrorMessageDialog(error: ApiResponseError) {
  }

  override fun getMyUserInfoFail(t: Throwable?) {
  }

  override fun onGetMenuListFailed(t: Throwable?) {
  }

  override fun changeUserInfoSucc() {
    // Reads the account again after an avatar change, and it is asserted non-null.
    val user: AccountUserInfo = AccountManagerImpl.getAccountUserInfo()!!

    if (!TextUtils.isEmpty(user.headUrl)) {
      val options = ImageOptions.Builder()
          .circleCrop(true)
          .border(true)
          .build()
      ImageLoader.load(this, user.headUrl, view!!.findViewById<AppCompatImageView>(R.id.avatar), options)
      // Posts the sync action only when a head URL exists.
      DadaEventHelper.post("userinfo_sync_baby_info_action")
    }
  }

  override fun changeUserInfoFail(t: Throwable?) {
  }

  override fun setLoadingIndicator(active: Boolean) {
    if (active) {
      // Shows the dialog only while the fragment has an activity, and dismisses it whether or not
      // it is showing.
      activity?.supportFragmentManager?.let { fragmentManager ->
        loadProgressDialog.show(fragmentManager)
      }
    } else {
      loadProgressDialog.dismiss()
    }
  }

  private inner class LocalReceiver : BroadcastReceiver() {
    /**
     * The actions match those in the filter set in initReceiver.
     */
    override fun onReceive(context: Context, intent: Intent) {
      AppLogger.warn(TAG, "LocalReceiver onReceive $intent.")
      when (intent.action) {
        "userinfo_sync_baby_info_action" -> {
          // Fills the baby info block from the stored user info.
          AccountManagerImpl.getUserInfo().also {
            setGenderImage(it.gender)
            setNameText(it.name)
            setAge(it.birthday)
          }
        }
        "user_in_out_login" -> {
          // Login or logout switches the header between its two states.
          changeViewState()
        }
        "refreash_userinfo" -> {
          // Fetches user info again, which reloads the avatar and posts the sync action.
          userInfoPresenter.getMyUserInfo()
        }
      }
    }
  }
}
