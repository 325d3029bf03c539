/*
 * A LinearLayoutManager that snaps one item per page through a PagerSnapHelper attached in
 * onAttachedToWindow, and reports page events to an OnRecyViewListener. scrollVerticallyBy and
 * scrollHorizontallyBy record the latest scroll delta in mDrift, and the detach callback reads it
 * to tell which way a page left. When scrolling goes idle, the snapped view's position is reported
 * as selected, together with whether it is the last item. No callbacks fire until
 * setOnViewPagerListener supplies a listener.
 */
package com.fenrivio.zhefan.weight

import com.valtemex.updownshortvideo.OnRecyViewListener
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class RecyViewLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private var mPagerSnapHelper: PagerSnapHelper? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Holds the sign of the last scroll delta. For example, dy = 30 makes a detached page report
     * onPageRelease(true, position), while dy = -30 reports false.
     */
    internal var mDrift: Int = 0
    internal var mOnRecycleViewListener: OnRecyViewListener? = null
    private val mChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            //只有一个子View时通知初始化完成
            if (mOnRecycleViewListener != null && childCount == 1) {
                mOnRecycleViewListener?.onInitComplete()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // A delta of zero counts as forward, so it reports true.
            if (mDrift >= 0) {
                if (mOnRecycleViewListener != null) {
                    mOnRecycleViewListener?.onPageRelease(true, getPosition(view))
                }
            } else {
                if (mOnRecycleViewListener != null) {
                    mOnRecycleViewListener?.onPageRelease(false, getPosition(view))
                }
            }
        }
    }

    init {
        init()
    }

    private fun init() {
        mPagerSnapHelper = PagerSnapHelper()
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        // Each attach to a RecyclerView binds the snap helper to that view and adds the
        // child-attach listener to it.
        mPagerSnapHelper?.attachToRecyclerView(view)
        mRecyclerView = view
        view?.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
    }

    override fun onScrollStateChanged(state: Int) {
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                val view = mPagerSnapHelper!!.findSnapView(this)
                val position = getPosition(view!!)
                // Selection is reported only when exactly one child is laid out after idling. The
                // second argument flags the last item; for example, with itemCount 5, position 4
                // gives true.
                if (mOnRecycleViewListener != null && childCount == 1) {
                    mOnRecycleViewListener?.onPageSelected(
                        position,
                        position == itemCount - 1
                    )
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                val view = mPagerSnapHelper!!.findSnapView(this)
                val position = getPosition(view!!)
            }
            RecyclerView.SCROLL_STATE_SETTLING -> {
                val view = mPagerSnapHelper!!.findSnapView(this)
                val position = getPosition(view!!)
            }
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // The delta is stored before delegating, so detach callbacks triggered during this scroll
        // already see the new direction.
        mDrift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    fun setOnViewPagerListener(listener: OnRecyViewListener?) {
        this.mOnRecycleViewListener = listener
    }

    /**
     * A convenience constructor that lays items out in normal order, with reverseLayout set to
     * false.
     */
    constructor(context: Context, orientation: Int) : this(context, orientation, false)

    companion object {
        private const val TAG = "ViewPagerLayoutManager"
    }


}
