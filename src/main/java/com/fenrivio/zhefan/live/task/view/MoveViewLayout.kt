/*
 * Splits the layout into four quarters, maps a touch point to a quarter code 1 to 4, and maps a
 * code back to that corner of the layout. setRect9x recomputes the rectangles and corners from the
 * size; at construction width and height are 0, so everything is zero until onSizeChanged runs.
 */
package com.fenrivio.zhefan.live.task.view

import android.content.Context
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

class MoveViewLayout (context:Context, attrs:AttributeSet): RelativeLayout(context,attrs){
    private val tlRect=RectF()//左上
    private val trRect=RectF()//右上
    private val blRect=RectF()//左下
    private val brRect=RectF()//右下

    private val tlPoint=Point()//左上
    private val trPoint=Point()//右上
    private val blPoint=Point()//左下
    private val brPoint=Point()//右下

    init {
        setRect9x()
    }
    /**
     * Returns the stored Point itself, not a copy; codes other than 1 to 3 give the bottom-right
     * corner.
     */
    fun getTypePoint(type:Int):Point{
        var point=brPoint
        when(type){
            1->point=tlPoint
            2->point=trPoint
            3->point=blPoint
        }
        return point!!
    }

    private fun setRect9x(){
        tlRect.set(0f,0f,0.5f*width,0.5f*height)
        tlPoint.x=(0)
        tlPoint.y=(0)

        trRect.set(0.5f*width,0f,width-0.0f-0.0f,0.5f*height)
        trPoint.x=(width)
        trPoint.y= (0)

        blRect.set(0f,0.5f*height,0.5f*width,height-0.0f-0.0f)
        blPoint.x=(0)
        blPoint.y= (height)

        brRect.set(0.5f*width,0.5f*height,width-0.0f-0.0f,height-0.0f-0.0f)
        brPoint.x=(width)
        brPoint.y= (height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
     setRect9x()
    }

    /**
     * Right and bottom edges are exclusive in RectF.contains: at 1000x800, (500, 100) yields 2;
     * the lower-right quarter and points outside the view fall to 4.
     */
    fun  getSizeArea(x:Float,y:Float):Int{
        if (tlRect.contains(x,y)) {
            return 1
        }else  if (trRect.contains(x,y)) {
            return 2
        }else if (blRect.contains(x,y)) {
            return 3
        }else if (tlRect.contains(x,y)) {
            return 4
        }
        return 4
    }
}
