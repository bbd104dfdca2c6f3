/*
 * Shows the user's saved addresses in a list, either to manage them or, when started with type 2,
 * to pick one and submit a pick request for a lesson. The presenter loads the addresses on every
 * resume and reports back through setData, delAddressSucc and the error callbacks. The adapter
 * built in initView is stored in a field that these callbacks read, so initView must run in
 * onCreate before any presenter result arrives. An empty list shows a placeholder in management
 * mode, but in picking mode it replaces this screen with the add-address screen.
 */
package com.torletec.zhuozan.baby.address.activity

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.address.model.AddressItem
import com.torletec.zhuozan.baby.address.widgets.AddressListAdapter
import com.torletec.zhuozan.baby.router.RequestUrlHelper
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

/**
 *
 *@desc 地址管理
 */
class AddressListActivity : BaseActivity(), AddressListContract.View {
    private val presenter = AddressListPresenter(this)

    /**
     * A value of 1 means address management and 2 means address picking; it is read from the
     * BUNDLE_KEY_TYPE extra and defaults to 1.
     */
    private var typeUi = 1

    /**
     * Sent as the course in the pick request and passed on to the edit screen; it also decides
     * what happens after a successful pick.
     */
    private var lessonType = "eiCmOZZgtOqVBJvieMqNutcS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_address)
        typeUi = this.intent.getIntExtra("BUNDLE_KEY_TYPE", 1)
        lessonType = this.intent.getStringExtra("LESSON_KEY_TYPE")
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume means the list shows any changes made on the edit screen once
        // the user returns.
        presenter.getAddress()
    }


    /**
     * 视图
     */
    private fun initView() {
        StatusBarHelper.setTranslucent(this, true)
        // The translucent status bar lets content draw underneath it, so the root is padded by the
        // status bar height.
        findViewById<ConstraintLayout>(R.id.rootLayout).setPadding(0, getStatusBarHeight(), 0, 0)
        findViewById<AppCompatTextView>(R.id.headerCenterTxt).setText(R.string.my_address_title)
        findViewById<RelativeLayout>(R.id.goBackLayout).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatTextView>(R.id.addAddressBtnTv).setOnClickListener {
            startActivity(Intent(this, AddressEditActivity::class.java)) //新增子元素
        }

        val addressListAdapter = AddressListAdapter(this, ArrayList())
        // Any typeUi other than 1 or 2 leaves supportSelection at the adapter's default and keeps
        // the add-address click listener.
        when (typeUi) {
            // 地址管理功能使用
            1 -> {
                addressListAdapter.supportSelection = false
            }
            2 -> {
                // 地址选择功能使用
                addressListAdapter.supportSelection = true
                findViewById<AppCompatTextView>(R.id.addAddressBtnTv).setText(getText(R.string.pick_books)) //单选提交
                // This listener replaces the add-address listener, so in picking mode the button
                // submits the selection instead; a negative selectedItemId means nothing is
                // selected yet.
                findViewById<AppCompatTextView>(R.id.addAddressBtnTv).setOnClickListener {
                    if (addressListAdapter.selectedItemId < 0) {
                        ToastHelper.toast("请选择收货地址!")
                        return@setOnClickListener
                    }
                    addressListAdapter.getSelectedItemData()?.let {
                        requestPick(it.id)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.addressRv).adapter = addressListAdapter
        findViewById<RecyclerView>(R.id.addressRv).layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.addressRv).setNestedScrollingEnabled(false)
        //设置适配器事件
        //删除
        addressListAdapter.onDeleteClickCallback = { addressItem, pos ->
            presenter.rmAddress(addressItem.id, pos)
        }
        //编辑
        this.addressListAdapter = addressListAdapter
        // The callback is set through the field, which is assigned on the line above; reading the
        // lateinit field before that assignment would throw.
        this.addressListAdapter.onEditClickCallback = {
            startActivity(Intent(this, AddressEditActivity::class.java).apply {
                putExtra("addressItem", it)
                putExtra("LESSON_KEY_TYPE", lessonType)
            })
        }
    }

    private lateinit var addressListAdapter: AddressListAdapter
    private fun requestPick(addressId: String) {
        val requestMap = mapOf("course" to lessonType, "addressId" to addressId)
        // Only the two known lesson types get a follow-up in the callback; for any other value the
        // request still runs but the screen stays open.
        RequestUrlHelper().requestPickAction(requestMap) {
            //给出些反馈
            when (lessonType) {
                "k3ablmxsopt1t3qqiua8aitf" -> {
                    finish()
                    DadaEventHelper.post("refresh_main")
                }
                "eiCmOZZgtOqVBJvieMqNutcS" -> {
                    startActivity(Intent(this, AdmissionNoticeActivity::class.java))
                }
            }
        }
    }


    /**
     * 没有地址的ui
     */
    private fun noAddressUi() {
        // A ViewStub leaves the view hierarchy after its first inflate, so a null lookup means the
        // placeholder already exists and only needs to be shown again.
        if (findViewById<ViewStub>(R.id.noAddressViewStub) == null) {
            findViewById<ConstraintLayout>(R.id.noAddressCl)?.visibility = View.VISIBLE
        } else {
            findViewById<ViewStub>(R.id.noAddressViewStub).inflate()
        }
        findViewById<AppCompatImageView>(R.id.shanghaiLogo).visibility = View.INVISIBLE /*服务提供者提示*/
    }

    /**
     * 有地址的UI
     */
    private fun haveAddressUi() {
        // If the stub is still present, the placeholder was never inflated and there is nothing to
        // hide.
        if (findViewById<ViewStub>(R.id.noAddressViewStub) == null) {
            findViewById<ConstraintLayout>(R.id.noAddressCl)?.visibility = View.GONE
        }
        findViewById<AppCompatImageView>(R.id.shanghaiLogo).visibility = View.VISIBLE /*服务提供者提示*/
    }

    /**
     * 地址列表数据
     */
    override fun setData(addressList: List<AddressItem>?) {
        // A null list and an empty list both fall through to addressEmpty.
        addressList?.takeIf {
            it.isNotEmpty()
        }?.let {
            haveAddressUi()
            addressListAdapter.addressData = it as ArrayList<AddressItem>
            addressListAdapter.refresh()
        } ?: let {
            addressEmpty()
        }
    }

    /**
     * In picking mode there is nothing to choose from, so the user is sent straight to creating an
     * address.
     */
    private fun addressEmpty() {
        if (typeUi != 2) {
            noAddressUi()
        } else {
            showPickPage()
        }
    }

    private fun showPickPage() {
        val intent = Intent(this@AddressListActivity, AddressEditActivity::class.java)
        intent.putExtra("BUNDLE_KEY_TYPE", 2)
        intent.putExtra("LESSON_KEY_TYPE", lessonType)
        startActivity(intent)
        // Finishing here means that leaving the edit screen does not return to an empty picker.
        finish()
    }
//==================================================================================================

    override fun onTokenInvalid() {
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
        // Any error message closes the screen after it is shown.
        finish()
    }

    override fun delAddressSucc(pos: Int) {
        addressListAdapter.rmPos(pos)
        // Removing the last item switches to the placeholder; unlike addressEmpty, this happens in
        // picking mode too.
        if (addressListAdapter.itemCount == 0) {
            noAddressUi()
        }
    }

    override fun delAddressFailed(message: String) {
        ToastHelper.toast(message)
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
