/*
 * Supplies colour swatches to an adapter view, each row an ImageView filled with one colour from
 * mColors. By default the list holds a ramp generated by blending between fixed label colours.
 * SetColors replaces the list, and AddColor appends one colour and refreshes the view.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivonia.AppConfig;

import java.util.ArrayList;

public class ColorPickerAdapter extends BaseAdapter{
     Context mContext;
     /**
      * Kept equal to mColors.size() by every method here that changes the list.
      */
     int mCount;
     ArrayList<Integer> mColors;
	 public ColorPickerAdapter(Context context){
		 mContext = context;	        
         mColors = GenerateColors(10);
         mCount = mColors.size();
     }

	 /**
	  * Stores the given list itself, so later changes the caller makes to it show up here.
	  */
	 public void SetColors(ArrayList<Integer> colors){
		 mColors = colors;
		 mCount = colors.size();	    		
	 }
	 public void AddColor(int color){
		 mColors.add(color);
		 mCount++;
		 notifyDataSetChanged();
	 }
     @Override
     public int getCount() {
         return mCount ;
     }
     @Override
     public Object getItem(int position) {
         return mColors.get(position);
     }
     @Override
     public long getItemId(int position) {
         return 0;
     }
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         
         // Recycled views here are ImageViews built below, so the cast holds. New swatches are
         // full width and 30 pixels high.
         ImageView img = (ImageView)convertView;
         if (img==null){
             img = new ImageView(mContext);
             AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,30,Gravity.CENTER);       
             img.setLayoutParams(params);
         }
         img.setBackgroundColor(mColors.get(position).intValue());
         return img ;
     } 
     /**
      * Twenty-two colours from AppConfig, for indices 0 to 21.
      */
     ArrayList<Integer> GetDefaultColor(){
         ArrayList<Integer> colors = new ArrayList<Integer>();
         for (int i=0;i<22;i++)
             colors.add(Integer.valueOf(AppConfig.GetDefaultGroupColor(i)));	            
         return colors;
     }
     // Interpolates between the label colors, then from the last label back to the first
     ArrayList<Integer> GenerateColors(int numColorPerPart){
     	int[] labelColors = new int[]{
     		  Color.argb(0xBB, 0xFF, 0x00, 0x00),
     		  Color.argb(0xBB, 0xFF, 0x00, 0xFF),
     		  Color.argb(0xBB, 0x00, 0x00, 0xFF),
   		      Color.argb(0xBB, 0x00, 0xFF, 0xFF),
   		      Color.argb(0xBB, 0x00, 0xFF, 0x00),
   		      Color.argb(0xBB, 0xFF, 0xFF, 0x00),
   		      Color.argb(0xBB, 0xFF, 0x00, 0x00)
     	};
     	// Each segment uses ratios i/numColorPerPart for i from 0 to numColorPerPart-1. It
     	// therefore starts at its own label colour and stops short of the next label, which opens
     	// the following segment. With 7 labels and 10 colours per part this gives 6*10 + 10 = 70
     	// colours.
     	ArrayList<Integer> rlt = new ArrayList<Integer>();
     	for (int l=0;l<labelColors.length-1;l++){
     		int minColor = labelColors[l];
     		int maxColor = labelColors[l+1];
     		for (int i=0;i<numColorPerPart;i++){
     			float ratio = (float)i/(float)numColorPerPart;
     			int color = Blend(minColor, maxColor, ratio);
     			rlt.add(color);
     		}
     	}   
     	int minColor = labelColors[labelColors.length-1];
 		int maxColor = labelColors[0];
 		for (int i=0;i<numColorPerPart;i++){	        	
 			float ratio = (float)i/(float)numColorPerPart;
 			int color = Blend(minColor, maxColor, ratio);
 			rlt.add(color);
 		}
     	return rlt;
     }
     // Blends channel by channel, so no channel carries into the next.
     static int Blend(int minColor, int maxColor, float ratio){
     	// Example: halfway between (BB,FF,00,00) and (BB,FF,00,FF) gives alpha 187, red 255, green
     	// 0 and blue 127, because the int cast truncates 127.5.
     	return Color.argb(
     			(int)(Color.alpha(minColor)*(1.0f-ratio) + Color.alpha(maxColor)*ratio),
     			(int)(Color.red(minColor)*(1.0f-ratio) + Color.red(maxColor)*ratio),
     			(int)(Color.green(minColor)*(1.0f-ratio) + Color.green(maxColor)*ratio),
     			(int)(Color.blue(minColor)*(1.0f-ratio) + Color.blue(maxColor)*ratio));
     }
}
