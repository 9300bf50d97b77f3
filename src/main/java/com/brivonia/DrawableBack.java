/*
 * Describes a screen background as a type plus a colour, a resource id or a file path, and turns
 * it into a Drawable. GetTypeString returns the localized label for the type. GetDrawable chooses
 * the source by type, and for the colour and image types a set resource id wins over the other
 * fields. Tiled images repeat on both axes. A decoded file bitmap is held through a soft
 * reference, so later calls reuse it until memory pressure clears it. When no source applies, it
 * shows a "file missing" toast and returns null.
 */
package com.brivonia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import com.brivonia.adapter.GroupViewAdapter_Version2;

import java.lang.ref.SoftReference;

public class DrawableBack {
	public static final int COLOR=0;
	public static final int IMAGE_TILE=1;
	public static final int IMAGE_FIT=2;
	public static final int CUSTOM=3;
	
	public int Color=android.graphics.Color.WHITE;
	/**
	 * -1 means no resource is set; GetDrawable tests it before Color or Path.
	 */
	public int ResourceId=-1;
	public int Type;
	public String Path=null;
	/**
	 * A soft reference lets the garbage collector drop the bitmap; a null or cleared reference
	 * leads to a fresh decode.
	 */
	SoftReference<Bitmap> mCacheImg;
	public DrawableBack(int type)
	{
		Type=type;
	}
	
	public String GetTypeString(Context context)
	{
		String result;
		switch(Type)
		{
			case COLOR:
				result=context.getString(R.string.back_color);
				break;
			case IMAGE_TILE:
				result=context.getString(R.string.back_tile);
				break;
			case IMAGE_FIT:
				result=context.getString(R.string.back_fit);
				break;
			case CUSTOM:
				result=context.getString(R.string.back_custom);
				break;
			default:
				result="Unknown";
		}
		
		return result;
	}
	
	public Drawable GetDrawable(Context context)
	{
		Bitmap img;
		switch(Type)
		{
			case COLOR:
				// Order of precedence: resource colour, then the Color field, then the app's gray.
				if(ResourceId!=-1)
				return new ColorDrawable(context.getResources().getColor(ResourceId));
				else if(Color!=-1)
				return new ColorDrawable(Color);
				else
					return new ColorDrawable(context.getResources().getColor(R.color.gray));
				
			case IMAGE_TILE:
				if(ResourceId!=-1){
					BitmapDrawable tileBmp=  new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), ResourceId, GroupViewAdapter_Version2.DrawOption));
					tileBmp.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
					return tileBmp;
				}
				else if(Path!=null)
				{
					img = null;
					
					if(mCacheImg!=null)
						img = mCacheImg.get();
					
					if(img==null){
						// Path is taken relative to a "groupcontact" folder on external storage,
						// so Path "a.png" reads <external root>/groupcontact/a.png.
						img=BitmapFactory.decodeFile(new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append("/groupcontact/").append(Path).toString());
						
						mCacheImg=new SoftReference<Bitmap>(img);
					}
					
					BitmapDrawable tileBmp=  new BitmapDrawable(img);
					tileBmp.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
					return tileBmp;
				}
				
				// A tile background with neither resource nor path falls through to the toast and
				// the null return.
				break;
			case IMAGE_FIT:
				if(ResourceId!=-1)
					return new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), ResourceId,GroupViewAdapter_Version2.DrawOption));
				else if(Path!=null)
				{
					img = null;
					
					if(mCacheImg!=null)
						img = mCacheImg.get();
					
					if(img==null){
						img=BitmapFactory.decodeFile(new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append("/groupcontact/").append(Path).toString());
						
						mCacheImg=new SoftReference<Bitmap>(img);
					}
					return new BitmapDrawable(img);
				}
				
				break;
			case CUSTOM:
				// CUSTOM always draws the bundled custom_back image and ignores ResourceId and
				// Path.
				return new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_back,GroupViewAdapter_Version2.DrawOption));
				
		}
		
		Toast.makeText(context, "file missing", Toast.LENGTH_LONG).show();
		return null;
	}
}
