/*
 * Shows the user's profile for editing, loads it through UserInfoPresenter, and sends the edited
 * name, gender and birthday back as a new UserInfo. onCreate wires the listeners and then asks the
 * presenter for the current profile. The presenter answers through the UserInfoContract.View
 * callbacks. setMyUserInfo fills the fields, setLoadingIndicator toggles the progress dialog, and
 * changeUserInfoSucc or changeUserInfoFail report the save. Three flags gate the taps: chooseBoy
 * holds the selected gender, submitValid allows submitting, and infoLoaded allows opening the date
 * picker.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher

import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.AgeFormatter
import com.torletec.zhuozan.baby.business.util.verifyName
import com.torletec.zhuozan.baby.mine.UserInfoContract
import com.torletec.zhuozan.baby.mine.UserInfoPresenter
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.UserInfo
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

import kotlinx.android.synthetic.main.activity_modify_baby_info.*

import java.util.Calendar
import java.util.Locale

/**
 * 修改宝宝信息
 */
@Route(path = "/page/mine/userinfo")
class ModifyUserInfoActivity : BaseActivity(), BaseView, UserInfoContract.View {

    /**
     * A no-op presenter used only for its onDestroy and reLogin calls; all profile work goes
     * through userInfoPresenter.
     */
    private val presenter: BasePresenter = object : BasePresenter {
        override fun onDestroy() {
        }
    }

    private val userInfoPresenter: UserInfoPresenter = UserInfoPresenter(this, this)

    private val loadProgressDialog: LoadDialogFragment by lazy { DialogHelper.loadProgressDialog() }

    /**
     * True maps to gender 1 and false to gender 2, both in readGender and when the profile is
     * loaded.
     */
    private var chooseBoy = true

    /**
     * Changed only by the name TextWatcher, so the ok button stays inert until the name passes
     * verifyName.
     */
    private var submitValid = false

    /**
     * Stays false if loading fails, which keeps the birthday picker closed.
     */
    private var infoLoaded = false

    private var birthday = ""
    private var name = ""

    /**
     * Holds the record last submitted.
     */
    private var userInfo: UserInfo? = null

    /**
     * Built once on the first tap and then reused, so its starting date comes from the field as it
     * was at that first tap.
     */
    private var datePicker: DatePickerDialog? = null

    private fun readNameInput(): String {
        return nameInputView.text.toString()
    }

    private fun readBirthdayInput(): String {
        return birthdayInputView.text.toString()
    }

    private fun readGender(): Int {
        if (chooseBoy) {
            return 1
        } else {
            return 2
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_baby_info)
        TrackHelper.sendGaScreenView("宝宝信息修改")
        // Listeners are attached before the fetch, so the setText in setMyUserInfo fires the name
        // watcher and can enable submit for a valid loaded name.
        setupListeners()
        userInfoPresenter.getMyUserInfo()
    }

    private fun setupListeners() {
        StatusBarHelper.setTranslucent(this, true)
        // Content is padded down by the status bar height because the translucent status bar draws
        // over the layout.
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        headerCenterTxt.setText(R.string.my_info_change)
        goBackLayout.setOnClickListener {
            finish()
        }

        // Tapping the option that is already selected returns early without redrawing.
        boyLayout.setOnClickListener {
            if (chooseBoy) {
                return@setOnClickListener
            }

            chooseBoy = true
            refreshGenderViews()
        }

        girlLayout.setOnClickListener {
            if (!chooseBoy) {
                return@setOnClickListener
            }

            chooseBoy = false
            refreshGenderViews()
        }

        birthdayInputView.setOnClickListener {
            if (!infoLoaded) {
                return@setOnClickListener
            }
            // For example, "2015-3-7" gives year 2015, month 2 (DatePickerDialog counts months
            // from zero) and day 7. A blank field, or text that does not split into three parts,
            // falls back to today's date.
            if (datePicker == null) {
                val originDate: String = birthdayInputView.text.toString()
                val birthday = if (!originDate.isBlank()) parseBirthday(originDate) else null
                val year: Int
                val month: Int
                val day: Int
                if (birthday != null) {
                    year = Integer.parseInt(birthday[0])
                    month = Integer.parseInt(birthday[1]) - 1
                    day = Integer.parseInt(birthday[2])
                } else {
                    val calendar = Calendar.getInstance(Locale.getDefault())
                    year = calendar.get(Calendar.YEAR)
                    month = calendar.get(Calendar.MONTH)
                    day = calendar.get(Calendar.DAY_OF_MONTH)
                }

                // The lambda's year, month and day shadow the locals above. They are the picked
                // values, with month counted from zero.
                datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    birthdayInputView.text = translateToDateStringFormat(year, month, day)
                },
                        year,
                        month,
                        day)
                // The selectable range is limited to the bounds from AgeFormatter.
                datePicker?.datePicker?.maxDate = AgeFormatter.maxBirthdayTime()
                datePicker?.datePicker?.minDate = AgeFormatter.minBirthdayTime()
            }

            datePicker?.show()
        }

        ok.setOnClickListener {
            if (!submitValid) {
                return@setOnClickListener
            }

            // Only name, gender and birthday come from the form; the remaining fields are sent as
            // empty, zero, null or an empty list.
            userInfo = UserInfo(readNameInput(),
                    readGender(),
                    readBirthdayInput(),
                    "",
                    0,
                    null,
                    null,
                    null,
                    arrayListOf()
            )
            userInfoPresenter.changeUserInfo(userInfo!!)
        }

        nameInputView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The whole field is checked again on every edit, and the button's background and
                // text colour switch together with the flag.
                if (verifyName(readNameInput())) {
                    submitValid = true
                    ok.setBackgroundResource(R.mipmap.bg_button_login)
                    ok.setTextColor(ContextCompat.getColor(this@ModifyUserInfoActivity, R.color.white))
                } else {
                    submitValid = false
                    ok.setBackgroundResource(R.mipmap.land_button_disabled)
                    ok.setTextColor(ContextCompat.getColor(this@ModifyUserInfoActivity, R.color.dada_gray_12))
                }
            }
        })
    }

    private fun refreshGenderViews() {
        boyImg.isSelected = chooseBoy
        girlImg.isSelected = !chooseBoy
    }

    /**
     * No zero padding is added: (2015, 2, 7) becomes "2015-3-7", which parseBirthday splits back
     * into three parts.
     */
    private fun translateToDateStringFormat(year: Int, monthOfYear: Int, dayOfMonth: Int): String {
        return year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth.toString()
    }

    /**
     * Returns the parts only when there are exactly three; they are not checked to be numeric, so
     * parseInt in the click handler can still throw.
     */
    private fun parseBirthday(birthStr: String): List<String>? {
        val list = birthStr.split("-")
        if (list.size != 3) {
            return null
        }
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        userInfoPresenter.onDestroy()
        // Closes the picker so its dialog does not outlive the activity.
        datePicker?.dismiss()
    }

    override fun setMyUserInfo(info: UserInfo) {
        infoLoaded = true
        // A null or empty name clears the field, which also drives the watcher to disable submit.
        if (!info.name.isNullOrEmpty()) {
            nameInputView.setText(info.name)
        } else {
            nameInputView.setText("")
        }
        nameInputView.isEnabled = true
        if (!info.birthday.isNullOrEmpty()) {
            birthdayInputView.setText(info.birthday)
        } else {
            birthdayInputView.setText("")
        }
        // Any gender other than 1 selects the girl option.
        chooseBoy = info.gender == 1
        refreshGenderViews()
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            // The dialog fragment is created lazily on first use and shown on the support fragment
            // manager.
            loadProgressDialog.show(supportFragmentManager)
        } else {
            loadProgressDialog.dismiss()
        }
    }

    override fun changeUserInfoFail(t: Throwable?) {
        ToastHelper.toast(R.string.baby_info_save_failed)
    }

    /**
     * On success the screen shows a toast, notifies local listeners and closes.
     */
    override fun changeUserInfoSucc() {
        ToastHelper.toast(R.string.baby_info_save_ok)
        broadcastUserInfoChanged()
        finish()
    }

    /**
     * Sends an intent with only an action and no extras, delivered to receivers registered in this
     * process.
     */
    private fun broadcastUserInfoChanged() {
        val intent = Intent()
        intent.action = "userinfo_sync_baby_info_action"
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * A load failure leaves infoLoaded false and the fields as they were.
     */
    override fun getMyUserInfoFail(t: Throwable?) {
        // Do nothing.
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        TODO("not implemented")
    }

    /**
     * An invalid token is logged and the re-login is handed to the presenter.
     */
    override fun onTokenInvalid() {
        AppLogger.warn("ModifyBabyInfo", "reLogin.")
        presenter.reLogin(this)
    }

    override fun showEmpty() {
        // Do nothing.
    }
}
