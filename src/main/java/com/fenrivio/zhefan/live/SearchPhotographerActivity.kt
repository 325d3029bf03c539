/*
 * Lets the user pick a person and hands that choice back to the launching screen. On creation it
 * fills a list with partners from the server, and a phone-number search can replace that list with
 * a single match. Tapping a row returns that user, plus the type it was launched with, through
 * setResult and closes the screen. The screen listens on EventBus between onCreate and onDestroy,
 * and a Finish401Event closes it too.
 */
package com.fenrivio.zhefan.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.PartnerUserResult
import com.fenrivio.zhefan.api.result.SearchUserResult
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.SearchPhotographerAdapter

import io.reactivex.functions.Consumer

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_search_photographer.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class SearchPhotographerActivity : BaseActivity() {

    /**
     * Assigned in setRclv, which onCreate runs before anything else reads it.
     */
    lateinit var searchPhotographerAdapter: SearchPhotographerAdapter

    companion object {

        /**
         * The caller passes this extra in, and it is copied back unchanged in the result.
         */
        const val RESULT_TYPE = "result_type"
        const val RESULT_VALUE = "result_value"

        /**
         * The caller matches this code in onActivityResult to tell this result apart from others.
         */
        const val REQUEST_CODE = 1001

        /**
         * Launches for a result, so the caller must be an Activity that handles onActivityResult.
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, SearchPhotographerActivity::class.java)
            intent.putExtra(RESULT_TYPE, type)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * 初始化View
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.picture_color_black)
        )
        setContentView(R.layout.activity_search_photographer)
        // setRclv must come first, because initDate's callback and the click handlers use the
        // adapter it creates.
        setRclv()
        initListener()
        initDate()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun initDate() {
        showLoadingDialog()
        ApiModel.getInstance().partnerUser()
            .compose(bindToLifecycle())
            .subscribe(Consumer<PartnerUserResult> { result ->
                dismissLoadingDialog()
                // Only a non-empty partner list is shown; a null or empty reply, or an error,
                // leaves the list invisible.
                if (null != result && null != result.partners && result.partners?.isNotEmpty()!!) {
                    rclv_search_photographer.visibility = View.VISIBLE
                    val list: ArrayList<UserInfoResult> = ArrayList()
                    // Copies the partners into a new ArrayList before giving it to the adapter.
                    result.partners?.let { list.addAll(it) }
                    searchPhotographerAdapter.setNewInstance(list)
                }
            }, Consumer<Throwable> {
                dismissLoadingDialog()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registered, mirroring the check in onCreate.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    private fun initListener() {
        iv_picture_live_detail_search.setOnClickListener { searchUser() }
        iv_picture_live_detail_goBack.setOnClickListener { finish() }
        iv_search_photographer_clean.setOnClickListener { edt_search_photographer_input?.text?.clear() }
        edt_search_photographer_input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while there is text; tapping it empties the field,
                // which runs this watcher again and hides the icon.
                if (TextUtils.isEmpty(s)) iv_search_photographer_clean.visibility =
                    View.GONE else iv_search_photographer_clean.visibility = View.VISIBLE
            }

        })
    }

    private fun searchUser() {
        val phone = edt_search_photographer_input!!.text.toString()
        // Only the length is checked, so any 11 characters pass, while 10 or 12 show the toast and
        // send no request.
        if (phone.isEmpty() || phone.length != 11) {
            toast("请输入正确的手机号")
        } else {
            ApiModel.getInstance().searchUser(phone)
                .compose(bindToLifecycle())
                .subscribe(Consumer<SearchUserResult> { result ->
                    rclv_search_photographer?.visibility = View.VISIBLE
                    val list: ArrayList<UserInfoResult> = ArrayList()
                    // The list becomes just the found user, replacing the partners loaded earlier.
                    list.add(result.user!!)
                    searchPhotographerAdapter.setNewInstance(list)
                }, Consumer<Throwable> { error -> toast(error.message) })
        }
    }

    private fun setRclv() {
        // Kept invisible until a load or search succeeds.
        rclv_search_photographer!!.visibility = View.INVISIBLE
        searchPhotographerAdapter = SearchPhotographerAdapter()
        rclv_search_photographer.layoutManager = LinearLayoutManager(this)
        rclv_search_photographer.adapter = searchPhotographerAdapter
        // With no data, the adapter shows the view_empty layout set on the next line.
        searchPhotographerAdapter.setNewInstance(null)
        searchPhotographerAdapter.setEmptyView(R.layout.view_empty)
        searchPhotographerAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                // The tapped item must be Serializable to travel in the Intent.
                intent.putExtra(RESULT_VALUE, searchPhotographerAdapter.data[position] as Serializable)
                // Returns the type this screen was started with, or 0 if none was given.
                intent.putExtra(RESULT_TYPE, getIntent().getIntExtra(RESULT_TYPE, 0))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }
}
