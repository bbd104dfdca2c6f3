/*
 * Collects a baby's name, gender and birthday, checks them through the presenter as the user
 * types, and submits them once they pass. Changes to the name or birthday text run a shared
 * watcher. It builds a UserInfo, asks the presenter whether it is valid, and updates submitValid
 * along with the button's look. The submit click reads that flag, builds a fresh UserInfo and
 * hands it to the presenter, which answers through onSuccess, onError or the error callbacks. On
 * success a local broadcast announces the changed user info and the screen closes.
 */
package com.torletec.zhuozan.baby.login.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.AgeFormatter
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.UserInfo
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_baby_info_input.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class BabyInfoInputActivity : AppCompatActivity(), BabyInfoInputContract.View {
    /**
     * Only the text watcher sets this, so it reflects the last name or birthday edit; changing
     * gender alone does not recompute it.
     */
    private var submitValid = false
    private var datePickerDialog: DatePickerDialog? = null
    private var userInfo: UserInfo? = null
    /**
     * True means boy; getGender maps it to 1 and false to 2.
     */
    private var chooseBoy = true

    private fun initView() {
        submitButton.setOnClickListener {
            if (submitValid) {
                // Head URL, coins and permissions get empty or zero values; only name, gender and
                // birthday come from the form.
                userInfo =
                        UserInfo(getName(), getGender(), getBirthday(), headUrl = "", coinNum = 0, permissions = ArrayList())
                presenter.submitBabyInfo(userInfo!!)
            }
        }

        birthdayInputView.setOnClickListener {
            val calendar = Calendar.getInstance(Locale.getDefault())
            // The dialog is built once and reused. It first opens on today's year and month with
            // the day number one less than today's.
            if (datePickerDialog == null) {
                datePickerDialog = DatePickerDialog(this@BabyInfoInputActivity,
                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            birthdayInputView.text =
                                    translateToDateStringFormat(year, monthOfYear, dayOfMonth)
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1)

                // Both limits come from AgeFormatter as epoch milliseconds, so only birthdays
                // inside that range can be picked.
                datePickerDialog!!.datePicker.maxDate = AgeFormatter.maxBirthdayTime()
                datePickerDialog!!.datePicker.minDate = AgeFormatter.minBirthdayTime()
            }
            datePickerDialog?.show()
        }
        // Boy is selected by default, matching the initial value of chooseBoy.
        iconBoy.isSelected = true
        chooseBoyView.setOnClickListener {
            // Tapping the gender already chosen does nothing, so the icons are redrawn only on a
            // real change.
            if (chooseBoy) {
                return@setOnClickListener
            }
            chooseBoy = true
            changeImageViewState()
        }

        chooseGirlView.setOnClickListener {
            if (!chooseBoy) {
                return@setOnClickListener
            }
            chooseBoy = false
            changeImageViewState()
        }


        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This local UserInfo is separate from the field and is used only for the validity
                // check.
                val userInfo =
                        UserInfo(getName(), getGender(), getBirthday(), "", 0, permissions = ArrayList())
                if (presenter.isUserInfoValid(userInfo)) {
                    submitValid = true
                    submitButton.setBackgroundResource(R.mipmap.bg_button_login)
                    submitButton.setTextColor(ContextCompat.getColor(this@BabyInfoInputActivity, R.color.white))
                } else {
                    submitValid = false
                    submitButton.setBackgroundResource(R.mipmap.land_button_disabled)
                    submitButton.setTextColor(ContextCompat.getColor(this@BabyInfoInputActivity, R.color.dada_gray_12))
                }
            }
        }
        // Both inputs share one watcher, so a change to either one re-checks the whole form.
        nameInputView.addTextChangedListener(textWatcher)
        birthdayInputView.addTextChangedListener(textWatcher)
    }

    private fun getName(): String {
        return nameInputView.text.toString()
    }

    private fun getBirthday(): String {
        return birthdayInputView.text.toString()
    }

    private fun getGender(): Int {
        return if (chooseBoy) 1 else 2
    }

    private fun changeImageViewState() {
        iconBoy.isSelected = chooseBoy
        iconGirl.isSelected = !chooseBoy
    }

    /**
     * DatePicker months start at 0, hence the +1. Parts are not zero-padded; for example 2020, 2,
     * 5 gives 2020-3-5.
     */
    private fun translateToDateStringFormat(year: Int, monthOfYear: Int, dayOfMonth: Int): String {
        return year.toString() + "-" + (monthOfYear + 1).toString() + "-" + dayOfMonth.toString()
    }

    /**
     * The presenter is created during construction with this activity as its view, before onCreate
     * runs.
     */
    private var presenter: BabyInfoInputContract.Presenter = BabyInfoInputPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_info_input)
        StatusBarHelper.setLightStatusBar(this, true)
        initView()
    }


    override fun onSuccess() {
        ToastHelper.toast(R.string.baby_info_save_ok)
        // The broadcast goes out before finish, so screens listening for this action can refresh
        // the user info.
        broadcastUserInfoChanged()
        finish()
    }

    override fun onError() {
        ToastHelper.toast(R.string.baby_info_save_failed)
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        TODO("not implemented")
    }

    override fun onTokenInvalid() {
        AppLogger.warn("BabyInfo", "reLogin.")
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialog here keeps it from outliving the activity's window.
        datePickerDialog?.dismiss()
        presenter.onDestroy()
    }

    // Back is blocked on this screen; the user is asked to enter the baby info instead.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastHelper.toast("请输入宝贝信息")
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun broadcastUserInfoChanged() {
        val intent = Intent()
        // A receiver hears this only if it registers for this exact action string through
        // LocalBroadcastManager.
        intent.action = "userinfo_sync_baby_info_action"
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
