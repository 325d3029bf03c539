/*
 * Divides the layout into a 3x3 grid of regions coded 1 to 9 row by row, maps a touch point to its
 * region code, and maps a code to an anchor point: the corner, edge midpoint or center of the
 * layout for that cell. The grid lines sit at 33% and 66% of the size, so the right column and
 * bottom row are slightly wider. setRect9x rebuilds every rectangle and point; at construction
 * width and height are 0, so the values only become usable after onSizeChanged.
 */
package com.fenrivio.zhefan.live.task.view

import android.content.Context
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

class MoveViewLayout2 (context:Context, attrs:AttributeSet): RelativeLayout(context,attrs){
    private val tlRect=RectF()//左上
    private val tcRect=RectF()//顶部居中
    private val trRect=RectF()//右上
    private val mlRect=RectF()//左侧居中
    private val mcRect=RectF()//中心
    private val mrRect=RectF()//右侧居中
    private val blRect=RectF()//左下
    private val bcRect=RectF()//底部居中
    private val brRect=RectF()//右下

    private val tlPoint=Point()//左上
    private val tcPoint=Point()//顶部居中
    private val trPoint=Point()//右上
    private val mlPoint=Point()//左侧居中
    private val mcPoint=Point()//中心
    private val mrPoint=Point()//右侧居中
    private val blPoint=Point()//左下
    private val bcPoint=Point()//底部居中
    private val brPoint=Point()//右下

    init {
        setRect9x()
    }
    /**
     * Hands back the stored Point, not a copy, so a later resize changes it; codes outside 1 to 8
     * give the bottom-right corner.
     */
    fun getTypePoint(type:Int):Point{
        var point=brPoint
        when(type){
            1->point=tlPoint
            2->point=tcPoint
            3->point=trPoint
            4->point=mlPoint
            5->point=mcPoint
            6->point=mrPoint
            7->point=blPoint
            8->point=bcPoint
        }
        return point!!
    }

    private fun setRect9x(){
        tlRect.set(0f,0f,0.33f*width,0.33f*height)
        tlPoint.x=(0)
        tlPoint.y=(0)
        //0.33  0.66
        tcRect.set(0.33f*width,0f,0.66f*width,0.33f*height)
        // Integer division: a width of 901 puts the midpoint at 450.
        tcPoint.x=(width/2)
        tcPoint.y= (0)

        trRect.set(0.66f*width,0f,width-0.0f-0.0f,0.33f*height)
        trPoint.x=(width)
        trPoint.y= (0)


        mlRect.set(0f,0.33f*height,0.33f*width,0.66f*height)
        mlPoint.x=(0)
        mlPoint.y= (height/2)

        mcRect.set(0.33f*width,0.33f*height,0.66f*width,0.66f*height)
        mcPoint.x=(width/2)
        mcPoint.y=(height/2)

        mrRect.set(0.66f*width,0.33f*height,width-0.0f-0.0f,0.66f*height)
        mrPoint.x=(width)
        mrPoint.y=(height/2)


        blRect.set(0f,0.66f*height,0.33f*width,height-0.0f-0.0f)
        blPoint.x=(0)
        blPoint.y= (height)

        bcRect.set(0.33f*width,0.66f*height,0.66f*width,height-0.0f-0.0f)
        bcPoint.x=(width/2)
        bcPoint.y=(height)

        brRect.set(0.66f*width,0.66f*height,width-0.0f-0.0f,height-0.0f-0.0f)
        brPoint.x=(width)
        brPoint.y= (height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
     setRect9x()
    }

    /**
     * Regions are checked top row first; with width 900 the column edges are about 297 and 594, so
     * (400, 10) yields 2 and (700, 10) yields 3.
     */
    fun  getSizeArea(x:Float,y:Float):Int{
        if (tlRect.contains(x,y)) {
            return 1
        }else  if (tcRect.contains(x,y)) {
            return 2
        }else if (trRect.contains(x,y)) {
            return 3
        } else if (mlRect.contains(x,y)) {
            return 4
        }else  if (mcRect.contains(x,y)) {
            return 5
        }else if (mrRect.contains(x,y)) {
            return 6
        }else if (blRect.contains(x,y)) {
            return 7
        }else if (bcRect.contains(x,y)) {
            return 8
        }else if (tlRect.contains(x,y)) {
            return 1
        }
        // The bottom-right cell and points outside the view reach this default 9.
        return 9
    }
}
