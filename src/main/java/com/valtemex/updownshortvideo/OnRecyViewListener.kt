/*
 * Callbacks for a paging layout: one when its setup ends, and one for each page released or
 * selected, given by position.
 */
package com.valtemex.updownshortvideo

/**
 * Page events of RecyViewLayoutManager.
 */
interface OnRecyViewListener {
    fun onInitComplete()

    fun onPageRelease(isNext: Boolean, position: Int)

    fun onPageSelected(position: Int, isBottom: Boolean)
}
