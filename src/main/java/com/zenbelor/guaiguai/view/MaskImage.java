/*
 * Draws an image cut to the shape of a mask bitmap: the image is scaled to the mask's size, and
 * only the pixels where the mask has alpha are kept. The image and the mask come from required XML
 * attributes. The constructor builds the masked bitmap at once, and setImageResource and
 * setImageBitmap rebuild it from the new source. onDraw stretches the masked bitmap over the whole
 * view and falls back to normal ImageView drawing only while there is no masked bitmap.
 */
package com.zenbelor.guaiguai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbelor.guaiguai.R;

public class MaskImage extends ImageView {

	Bitmap mMaskBitmap;
	int mImageSource = 0;
	int mMaskSource = 0;
	Bitmap mBitmap = null;
	RuntimeException mException;

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaskImage, 0, 0);
		mImageSource = a.getResourceId(R.styleable.MaskImage_image, 0);
		mMaskSource = a.getResourceId(R.styleable.MaskImage_mask, 0);
		// A missing attribute resolves to 0, so the view refuses to inflate unless both the image
		// and the mask resource IDs are set.
		if (mImageSource == 0 || mMaskSource == 0) {
		    mException = new IllegalArgumentException(a.getPositionDescription() +
		            ": The content attribute is required and must refer to a valid image.");
		}
		if (mException != null) {
		    throw mException;
		}
		mBitmap = createBitmap(mImageSource);
		setScaleType(ScaleType.FIT_XY);
   		a.recycle();
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mBitmap = createBitmap(resId);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = createBitmap(bm);
	}
	
	private Bitmap createBitmap(Bitmap bitmap) {
		// The mask is decoded on first use and cached, so every later image is cut by the same
		// mask bitmap.
		if (mMaskBitmap == null) {
			mMaskBitmap = BitmapFactory.decodeResource(getResources(), mMaskSource);
		}
		
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
		
        int maskWidth = mMaskBitmap.getWidth();
        int maskHeight = mMaskBitmap.getHeight();
		
        
		Bitmap returnBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnBitmap);
		
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleW = (float)maskWidth/bitmapWidth;
		float scaleH = (float)maskHeight/bitmapHeight;
		matrix.setScale(scaleW, scaleH);
        // 设置Paint  
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		canvas.drawBitmap(bitmap, matrix, paint);
		
        Paint paintMask = new Paint(Paint.ANTI_ALIAS_FLAG);  
        // DST_IN keeps the image already drawn only where the mask has alpha, multiplying its
        // alpha by the mask's, so transparent mask areas come out transparent.
        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
		canvas.drawBitmap(mMaskBitmap, 0, 0, paintMask);

		return returnBitmap;
	}
	private Bitmap createBitmap(int resId) {
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

		return createBitmap(bitmap);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			int width = getWidth();
			int height = getHeight();

	        int bitmapWidth = mBitmap.getWidth();
	        int bitmapHeight = mBitmap.getHeight();
			
			Matrix matrix = new Matrix();
			// 计算缩放比例
			float scaleW = (float)width/bitmapWidth;
			float scaleH = (float)height/bitmapHeight;
			matrix.setScale(scaleW, scaleH);
	        // 设置Paint  
	        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
			canvas.drawBitmap(mBitmap, matrix, paint);
		} else {
			super.onDraw(canvas);
		}
	}
}
