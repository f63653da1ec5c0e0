/*
 * Draws a slide-to-confirm button: a rounded yellow gradient background, centred white text and an
 * arrow bitmap that follows a horizontal drag. onTouchEvent keeps the drag distance in dx and
 * swaps the text, onDraw shifts the arrow by dx, and releasing past half the width invokes
 * onSwipeListener. For wrap_content, the size comes from the text bounds plus padding.
 */
package com.f.washcar.utils.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import cn.sinata.xldutils.utils.backgroundDrawable
import cn.sinata.xldutils.utils.sysErr

import com.f.washcar.R

import org.jetbrains.anko.dip

class SlidingButton : View {
    var mText = "出发前往预约地点"
    //button
    lateinit var gradientDrawable: GradientDrawable
    //文字
    lateinit var mBound:Rect
    lateinit var paint:Paint
    //移动参数
    var flagText="出发前往预约地点"
    /**
     * Touch-down x; dx is measured from it.
     */
    var moveStartX=0f
    var moveEndX=0f
    /**
     * Rightward drag distance, never negative, reset to 0 on release or cancel.
     */
    var dx=0f
    //移动执行方法
    var onSwipeListener:(()->Unit)?=null
    //箭头
    lateinit var bmp:Bitmap

    constructor(context: Context) : super(context) {
     init()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
          init()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }
    //初始化
    private fun init() {
        //设置渐变色
        gradientDrawable= GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(
                ContextCompat.getColor(context,R.color.main_yellow_shen),
                ContextCompat.getColor(context,R.color.main_yellow_qia)))
        gradientDrawable.gradientType=GradientDrawable.LINEAR_GRADIENT
        gradientDrawable.cornerRadius=context.dip(4).toFloat()
        backgroundDrawable =gradientDrawable
        //文字边界
        mBound= Rect()
        //画笔
        paint= Paint()
        //抗锯齿
        paint.isAntiAlias=true
        paint.style= Paint.Style.FILL
        paint.textSize=context.dip(17).toFloat()
        paint.color=ContextCompat.getColor(context,R.color.white)
        //获取资源
        bmp=  BitmapFactory.decodeResource(context.resources,R.mipmap.slide)
    }
    //计算出宽高
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // These bounds feed onMeasureR's wrap_content size.
        paint.getTextBounds(mText,0,mText.length,mBound)
        val width=onMeasureR(0,widthMeasureSpec)
        val height=onMeasureR(1,heightMeasureSpec)
        this.setMeasuredDimension(width, height)
    }

    /**
     * type 0 is width and 1 is height; AT_MOST and UNSPECIFIED give the text bounds plus padding
     * (200px of text with 16px on each side gives 232), EXACTLY gives the spec size, and anything
     * else gives 0.
     */
    fun onMeasureR(type:Int, measureSpec:Int):Int {
        val result:Int
        val mode =MeasureSpec.getMode(measureSpec)
        val size =MeasureSpec.getSize(measureSpec)
        if (mode==MeasureSpec.AT_MOST||mode==MeasureSpec.UNSPECIFIED){
            when(type){
                0->{
                    result=mBound.width()+paddingLeft+paddingRight
                }
                1->{
                    result=mBound.height()+paddingTop+paddingBottom
                }
                else->{
                    result=0
                }
            }
        }else if (mode==MeasureSpec.EXACTLY){
            result=size
        }else{
            result=0
        }
        return  result
    }
    //绘画
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //绘文字
        val length=mText.length
        paint.getTextBounds(mText,0,length,mBound)
        val fontMetricsInt=paint.fontMetricsInt
        // Centres the text horizontally: width 600 and text 200 give x 200.
        val textX=this.width/2-mBound.width()/2
        // Centres the text vertically, e.g. height 100, descent 5 and top-to-bottom 24 give
        // 50-5+12=57.
        val baseline=this.height/2-fontMetricsInt.descent+(fontMetricsInt.bottom-fontMetricsInt.top)/2
        canvas?.drawText(mText,textX.toFloat(),baseline.toFloat(),paint)

        //绘图
        val height=bmp.height
        // The arrow starts one bitmap width from the left, shifts right by dx and is centred
        // vertically.
        canvas?.drawBitmap(bmp,bmp.width+dx,(this.height/2-height/2).toFloat(),paint)
        if (bmp.isRecycled){
            bmp.recycle()
        }
    }
    //事件

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A disabled button still consumes every touch but never drags or fires.
        if (!isEnabled){
            return  true
        }
        when(event?.action){
            MotionEvent.ACTION_DOWN->{
                moveStartX=event.x
            }
            MotionEvent.ACTION_MOVE->{
                moveEndX=event.x
                dx=moveEndX-moveStartX
                // Leftward drags clamp to 0 so the arrow never moves left of its start.
                dx=if (dx<=0){
                    0f
                }else{
                    dx
                }
                // At width 600, a dx of 300 or more shows the release text.
                mText=if (dx>=width/2){
                    "松开触发"
                }else{
                    flagText
                }
                invalidate()
            }
            MotionEvent.ACTION_UP->{
                // Same halfway test as during the drag; the state resets whether or not the
                // listener fires.
                if (dx>=width/2){
                    sysErr("松开触发")
                    this.onSwipeListener?.invoke()
                }
                dx=0f
                mText=flagText
                invalidate()
            }
            MotionEvent.ACTION_CANCEL->{
                // A drag taken over by the parent resets without firing.
                dx=0f
                mText=flagText
                invalidate()
            }
        }
        return true
    }

    //修改文字
    fun changeButtonText(content: String){
        // Empty content is ignored; otherwise both texts change so later drags restore the new
        // one.
        if (!TextUtils.isEmpty(content)){
            this.mText=content
            this.flagText=content
            invalidate()
        }
    }
}
