/*
 * Shows a dialog anchored to the bottom and as wide as the screen, listing photo time periods for
 * one event, and reports the tapped entry to a listener the caller supplies. The companion show
 * method puts the event uid into the arguments and sets the listener before showing the dialog.
 * onViewCreated then reads the uid, wires the list and starts the request. The RxJava request
 * fills the shared data list, which both the adapter and the click handler read. Its Disposable is
 * kept so onDestroyView can cancel the request.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.PhotoTimeBean
import com.fenrivio.zhefan.api.result.PhotoTimeResult
import com.fenrivio.zhefan.select.adapter.ImageTimeAdapter
import com.fenrivio.zhefan.utils.ScreenUtil

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FindTimeFragment : DialogFragment() {

    companion object {
        const val TAG = "FindTimeFragment"

        /**
         * The listener is set as a plain field, not through the Bundle; only the uid travels in
         * the arguments.
         */
        fun show(
            fragmentManager: FragmentManager,
            eventUid: String,
            onListener: OnListener
        ) {
            val fragment = FindTimeFragment()
            val argument = Bundle()
            argument.putString("eventUid", eventUid)
            fragment.arguments = argument
            fragment.listener = onListener
            fragment.show(fragmentManager, TAG)
        }
    }

    private var disposable: Disposable? = null
    private var rvContent: RecyclerView? = null
    /**
     * This is the list handed to the adapter, and clicks are bounds-checked against it, so a
     * position is checked against the entries the adapter was given.
     */
    private var data = ArrayList<PhotoTimeBean>()
    private val adapter by lazy { ImageTimeAdapter() }
    var listener: OnListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.full_screen_dialog);
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_find_time, container, false)
        rvContent = view.findViewById(R.id.rec_content)
        view.findViewById<View>(R.id.iv_finish)
            ?.setOnClickListener {
                dismissAllowingStateLoss()
            }
        return view
    }

    /**
     * Window sizing is set here: gravity BOTTOM, width from ScreenUtil.screenWidth and height
     * WRAP_CONTENT, over a transparent background; a tap outside cancels the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val layoutParams = dialog.window?.attributes
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ScreenUtil.screenWidth
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = layoutParams
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty string, so a null uid and a blank uid both take the
        // toast-and-dismiss path and no request is made.
        val eventUid = arguments?.getString("eventUid") ?: ""
        if (eventUid.isBlank()) {
            ToastUtils.s(context, "数据异常")
            dismissAllowingStateLoss()
            return
        }
        // The adapter is attached before the request starts, so the result has a list to fill.
        initRecycle()
        initData(eventUid)
    }

    private fun initData(eventUid: String) {
        ApiModel.getInstance()
            .getPhotoPeriod(eventUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<PhotoTimeResult> {
                override fun onSubscribe(d: Disposable) {
                    // This is kept so onDestroyView can cancel a request that is still in flight.
                    disposable = d
                }

                override fun onSuccess(t: PhotoTimeResult) {
                    // A null or empty periods list leaves the current rows untouched rather than
                    // clearing them.
                    if (!t.periods.isNullOrEmpty()) {
                        data.clear()
                        data.addAll(t.periods)
                        adapter.setNewInstance(data)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.s(context, e.message)
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops onSuccess or onError from running after the view is gone.
        disposable?.dispose()
    }

    private fun initRecycle() {
        rvContent?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FindTimeFragment.adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (position in 0 until data.size) {
                listener?.onSelect(this, data[position])
            }
        }
    }

    interface OnListener {
        fun onSelect(fragment: DialogFragment, photoTime: PhotoTimeBean)
    }
}
