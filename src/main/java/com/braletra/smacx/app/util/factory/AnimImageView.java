/*
 * Image view that keeps a reference to the last bitmap set through setImageBitmap so it can be
 * recycled later. It also drops its image when detached from the window.
 */
package com.braletra.smacx.app.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimImageView extends ImageView{
	
	private Bitmap mBitmap;
	
	public AnimImageView(Context context, AttributeSet attrs, int defStyle) 
	{ 
	        super(context,attrs,defStyle); 
	} 
	public AnimImageView(Context context, AttributeSet attrs) 
	{ 
	        super(context,attrs); 
	} 
	
	public AnimImageView(Context context) 
	{ 
	        super(context); 
	} 
	@Override 
    public void setImageBitmap(Bitmap bm) 
    { 
            // The bitmap is kept so clearElements can recycle it later.
            mBitmap = bm; 
            super.setImageBitmap(mBitmap); 
    } 
	/* 重写在窗口上移除的方法，使其自动完成内存销毁的任务 */ 
    protected void onDetachedFromWindow() { 
            /* setImageDrawable(null)是删除掉动画 */ 
            this.setImageDrawable(null); 
            // This goes through the override above, so mBitmap is set to null here without the
            // bitmap being recycled.
            this.setImageBitmap(null); 
            super.onDetachedFromWindow(); 
    } 
    /* 这里只是一个简单的内存销毁方法 */ 
    public void clearElements() { 
    	/* 当位图不为空且没有被回收时，进行销毁 */ 
            if(mBitmap != null && !mBitmap.isRecycled()) { 
                    // Recycling is skipped when the bitmap is null or already recycled, so calling
                    // this twice is harmless.
                    this.mBitmap.recycle(); 
                    this.mBitmap = null; 
            } 
            this.setImageDrawable(null); 
            this.setImageBitmap(null); 
            // System.gc only asks for a collection and does not force one.
            System.gc(); 
    } 
}
