/*
 * Draws a bitmap centered on a point given as fractions of the canvas size and scaled by a factor.
 * It also keeps an x range that callers can test with isInRange. The scaled width and height
 * getters apply the same scale that draw uses.
 */
package com.zalneno.smw.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * @描述: Sprite图片封装
 */
public class SpriteBitmap{
    Bitmap bitmap;
    
    /**
     * Both rects are static and shared by every sprite, so draw must not run on several threads at
     * once.
     */
    static final Rect srcRect = new Rect();
    
    static final Rect dstRect = new Rect();
    
    final PointF position = new PointF();
    
    float minX;
    
    float maxX;
    
    float scale = 1.0F;
    
    public SpriteBitmap(Bitmap bitmap, float x, float y) {
        super();
        this.bitmap = bitmap;
        this.position.set(x, y);
    }

    public void setRange(float min,float max){
        this.minX = min;
        this.maxX = max;
    }
    
    public void setScale(float factor){
    	this.scale = factor;
    }
    
    public void setPosition(float x,float y){
        this.position.set(x, y);
    }

    /**
     * Returns without drawing when the bitmap has been recycled. Example: position.x 0.5, width
     * 1000, bitmap width 100 and scale 2 give left 500 − 100 = 400 and right 600.
     */
    public void draw(Canvas canvas,float dt,int width,int height) {
    	if(bitmap.isRecycled()){
    		return;
    	}
    	/**
    	 * 根据配置信息对图片进行缩放等变换
    	 */    	
    	 final int left = (int)(position.x * width - 0.5f * bitmap.getWidth() * scale);
         final int right = (int)(position.x * width + 0.5f * bitmap.getWidth()* scale);
         final int top = (int)(position.y * height - 0.5f * bitmap.getHeight()* scale);
         final int bottom = (int)(position.y * height + 0.5f * bitmap.getHeight()* scale);
         dstRect.set(left, top, right, bottom);
         srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
         
    	canvas.drawBitmap (bitmap, srcRect, dstRect, null);
    }

    public boolean isInRange(float x){
        // Both ends are inclusive; before setRange both are 0, so only 0 counts as in range.
        return x >= minX && x <= maxX;
    }
    
    public float getScaledWidth() {
    	return bitmap.getWidth() * scale;
    }
    
    public float getScaledHeight() {
    	return bitmap.getHeight() * scale;
    }
}
