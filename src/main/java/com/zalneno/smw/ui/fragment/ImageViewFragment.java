/*
 * Displays one Bitmap in an ImageView. setBitmap stores the bitmap and pushes it to the view only
 * once iv_image exists, and onCreateView applies the stored one after finding the view. The bitmap
 * can therefore be set before or after the view is built.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.smw.utils.ResourceHelper;

public class ImageViewFragment extends BaseFragment{

	private ImageView iv_image;
	private Bitmap bitmap;
	
	public ImageViewFragment(){}
	
	/**
	 * Retains the instance so the stored bitmap survives a configuration change; the no-argument
	 * constructor does not do this.
	 */
	public ImageViewFragment(Bitmap bitmap){
		setRetainInstance(true);
		setBitmap(bitmap);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(
				ResourceHelper.getInstance(
						mContext).getLayoutId("imageview_fragment"), container, false);
		
		iv_image=(ImageView)v.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_image"));
		setBitmap(bitmap);
		return v;
	}

	@Override
	protected void findView() {
		
	}

	@Override
	protected void setListener() {
		
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public  void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if(iv_image!=null){
			iv_image.setImageBitmap(bitmap);
		}
	}

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
