/*
 * Builds a dropdown overflow menu from one inflated layout and wires each row to an action. Some
 * rows dismiss the popup and open another screen themselves, using the content view's context as
 * the launching activity. Other rows dismiss it and pass a numeric code to the OnGetData listener,
 * so setOnData must be called before those rows are tapped. Which rows appear is set at
 * construction by two comma-separated lists of view id names, applied after all listeners are
 * attached.
 */
package com.briledex.dakewenxue.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.briledex.dakewenxue.MainActivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.item.AllItemNav;
import com.briledex.dakewenxue.user.OpenVip;
import com.briledex.dakewenxue.user.Setting;
import com.briledex.dakewenxue.webview.SingleWeb;

public class MorePopWindow extends PopupWindow {

	private View contentView;
	int recLen;
	/**
	 * Receives the numeric codes from the rows that do not start an activity themselves; it is
	 * assigned through setOnData.
	 */
	OnGetData mOnGetData;
	/**
	 * Reassigned from contentView's context inside each activity-launching handler and cast to
	 * Activity there.
	 */
	private Context current_activity;
	private int mnSeclectItem = 0;
	/**
	 * Builds the overflow menu from R.layout.more_popup_dialog. classid is not read here.
	 * shownIds and hiddenIds are comma-separated view id names to show and to hide.
	 */
	public MorePopWindow(Activity context, String classid,String shownIds,String hiddenIds) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.more_popup_dialog, null);
		// The popup is half the display width plus 50 px, so a 1080 px display gives 590.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(contentView);
		this.setWidth(w/2+50);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The background is a fully transparent drawable. On older platform versions, PopupWindow
		// needs a background before outside touches will dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimPopWind);

		pop_layout_wenxue  = (LinearLayout)contentView.findViewById(R.id.pop_layout_wenxue);
		pop_layout_webview = (LinearLayout)contentView.findViewById(R.id.pop_layout_webview);
		
		

		mp_ll_refresh = (LinearLayout)contentView.findViewById(R.id.mp_ll_refresh);
		mp_ll_store = (LinearLayout)contentView.findViewById(R.id.mp_ll_store);
		mp_ll_vip = (LinearLayout)contentView.findViewById(R.id.mp_ll_vip);
		mp_ll_copy = (LinearLayout)contentView.findViewById(R.id.mp_ll_copy);
		mp_ll_fankui = (LinearLayout)contentView.findViewById(R.id.mp_ll_fankui);
		
		mp_ll_size = (LinearLayout)contentView.findViewById(R.id.mp_ll_size);
		mp_ll_bgcolor = (LinearLayout)contentView.findViewById(R.id.mp_ll_bgcolor);
		
		// Opens OpenVip directly rather than going through the listener.
		mp_ll_vip
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				intent.setClass(current_activity, OpenVip.class);
				((Activity)current_activity).startActivity(intent);
			}
		});
		// Each row below dismisses the popup and then reports a fixed code: feedback 212, store
		// 211, text size 210, background colour 215, refresh 200 and copy 220.
		mp_ll_fankui
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(212);
			}
		});	
		mp_ll_store
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(211);
			}
		});	
		mp_ll_size
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(210);
			}
		});	
	
		mp_ll_bgcolor
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(215);
			}
		});	
		mp_ll_refresh
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(200);
			}
		});	
		mp_ll_copy
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(220);
			}
		});	
		
		
		
					 		
		
		mp_ll_fankuia = (LinearLayout)contentView.findViewById(R.id.mp_ll_fankuia);
		mp_ll_help = (LinearLayout)contentView.findViewById(R.id.mp_ll_help);
		mp_ll_allnav = (LinearLayout)contentView.findViewById(R.id.mp_ll_allnav);
		mp_ll_about = (LinearLayout)contentView.findViewById(R.id.mp_ll_about);
		mp_ll_readset = (LinearLayout)contentView.findViewById(R.id.mp_ll_readset);
		mp_ll_i_refresh = (LinearLayout)contentView.findViewById(R.id.mp_ll_i_refresh);
		
		// Starts MainActivity and finishes the current activity, so the current one is not left
		// beneath it.
		mp_ll_i_refresh
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				intent.setClass(current_activity, MainActivity.class);
				((Activity)current_activity).startActivity(intent);
				((Activity)current_activity).finish();
			}
		});
		mp_ll_allnav
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				intent.setClass(current_activity, AllItemNav.class);
				((Activity)current_activity).startActivity(intent);
			}
		});
		// The about row and both feedback rows open AboutActivity and differ only in the gosetting
		// extra.
		mp_ll_about
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				intent.putExtra("gosetting", "about");
				intent.setClass(current_activity, AboutActivity.class);
				((Activity)current_activity).startActivity(intent);
			}
		});
		// Opens Setting with the leimu extra naming the read-settings row.
		mp_ll_readset
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				intent.putExtra("leimu", "up_ll_readset");
				intent.setClass(current_activity, Setting.class);
				((Activity)current_activity).startActivity(intent);
			}
		});
		mp_ll_fankuia
		.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				intent.putExtra("gosetting", "fankuius");
				intent.setClass(current_activity, AboutActivity.class);
				((Activity)current_activity).startActivity(intent);
			}
		});
		
	mp_ll_help
		.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				// The help row points SingleWeb at a page bundled in the app's assets.
				intent.putExtra("gourl", "file:///android_asset/help.html");
				intent.setClass(current_activity, SingleWeb.class);
				((Activity)current_activity).startActivity(intent);
			}
		});
					 		
							
		mp_ll_copyurl = (LinearLayout)contentView.findViewById(R.id.mp_ll_copyurl);
		mp_ll_reload = (LinearLayout)contentView.findViewById(R.id.mp_ll_reload);
		mp_ll_browser = (LinearLayout)contentView.findViewById(R.id.mp_ll_browser);
		mp_llweb_fankui = (LinearLayout)contentView.findViewById(R.id.mp_llweb_fankui);
		
		// Web-menu rows: copy URL sends 200, the same code as mp_ll_refresh; reload sends 201 and
		// browser sends 202.
		mp_ll_copyurl
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(200);
			}
		});	
		mp_ll_reload
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(201);
			}
		});
		mp_ll_browser
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mOnGetData.onDataCallBack(202);
			}
		});	
							
		
		mp_llweb_fankui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				current_activity = contentView.getContext();
				Intent intent = new Intent();
				intent.putExtra("gosetting", "fankuius");
				intent.setClass(current_activity, AboutActivity.class);
				((Activity)current_activity).startActivity(intent);
			}
		});
		
		// A null list throws on equals and is caught by this outer try. That also skips the hidden
		// list.
		try {
			
		// Comma-separated view id names to show
		if(!shownIds.equals("")){
			// Each name is resolved against the app package, and getIdentifier returns 0 for an
			// unknown name, which is skipped. The inner try stops one bad entry, such as a view
			// that is not a LinearLayout, from halting the rest. For example,
			// "mp_ll_vip,mp_ll_copy" shows both rows.
			String[] idNames = shownIds.split("\\,");
			for (int i = 0; i < idNames.length; i++) {
				try {
				int eid = this.contentView.getResources().getIdentifier(idNames[i], "id", "com.briledex.dakewenxue");
				if(eid != 0)
				((LinearLayout) contentView.findViewById(eid)).setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}	    
		}
		
		
		// Comma-separated view id names to hide
		if(!hiddenIds.equals("")){
			// Hiding runs after showing, so a name that appears in both lists ends up hidden.
			String[] idNames = hiddenIds.split("\\,");
			for (int i = 0; i < idNames.length; i++) {
				try {
					int eid = this.contentView.getResources().getIdentifier(idNames[i], "id", "com.briledex.dakewenxue");
					if(eid != 0)
					((LinearLayout) contentView.findViewById(eid)).setVisibility(View.GONE);
				} catch (Exception e) {
				}
				}	    
		}
		} catch (Exception e) {
		}
		
		
	}
	
	
		
	/**
	 * A second call while the popup is showing dismisses it. The x offset is half the parent's
	 * layout width, so 200 gives 100, and the y offset is 18. A MATCH_PARENT or WRAP_CONTENT width
	 * is negative, which yields 0 or -1.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent,parent.getLayoutParams().width/2,18);
		} else {
			this.dismiss();
		}
	}
	

	/**
	 * Stores the listener and reads its selected item once. Passing null clears the listener.
	 */
	public void setOnData ( OnGetData onGetData )
	{
		this.mOnGetData=onGetData;
		if(this.mOnGetData!=null){
		mnSeclectItem = mOnGetData.onSeclectItem();			
		}
	}
	/**
	 * Implemented by the host screen: onDataCallBack receives the row codes, and onSeclectItem is
	 * queried once in setOnData.
	 */
	public interface OnGetData
	{
		void onDataCallBack ( int code);
		int onSeclectItem ();
	}
	
	LinearLayout pop_layout_wenxue;
	LinearLayout pop_layout_webview;
	
	
	
	
	LinearLayout mp_ll_refresh;
	LinearLayout mp_ll_store;	
	LinearLayout mp_ll_vip;
	LinearLayout mp_ll_copy;
	LinearLayout mp_ll_fankui;
	LinearLayout mp_ll_size;
	LinearLayout mp_ll_bgcolor;
	
	
	
	LinearLayout mp_ll_fankuia;
	LinearLayout mp_ll_help;
	LinearLayout mp_ll_allnav;
	LinearLayout mp_ll_about;
	LinearLayout mp_ll_readset;
	LinearLayout mp_ll_i_refresh;
	
	
	LinearLayout mp_ll_copyurl;
	LinearLayout mp_ll_reload;
	LinearLayout mp_ll_browser;
	LinearLayout mp_llweb_fankui;
	
}
