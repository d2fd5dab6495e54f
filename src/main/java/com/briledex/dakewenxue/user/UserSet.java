/*
 * Account hub, filled once in onCreate after userData(). The title shows the nickname, or the user
 * name when the nickname is empty. The avatar is the saved file or the bundled default, rounded
 * with a radius of 100. A new-version line appears only when a stored version differs from
 * getAppInfo(). The buttons open Setting with a section key or log out.
 */
package com.briledex.dakewenxue.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.ToRundImg;

/** The account hub: avatar, VIP end, version and new-version hint; nickname and security settings; log out. */
public class UserSet extends Allactivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setinfo);
		userData();
		((TextView) findViewById(R.id.top_title_text)).setText(nickname.equals("") ? username : nickname);
		Bitmap logo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/dakewenxue/image/user.jpg");
		// decodeFile gives null when the file is absent or unreadable, so the bundled user_logo is
		// used instead.
		if (logo == null) {
			logo = ((BitmapDrawable) getResources().getDrawable(R.drawable.user_logo)).getBitmap();
		}
		((ImageView) findViewById(R.id.us_imt_user_logo)).setImageBitmap(ToRundImg.toRoundCornerw(logo, 100));
		// An empty end time or "0" counts as no VIP, and the openvip string is shown instead.
		boolean vip = !vipEndTime.equals("") && !vipEndTime.equals("0");
		((TextView) findViewById(R.id.au_tv_vipendtime)).setText(vip ? vipEndTime : getString(R.string.openvip));
		((TextView) findViewById(R.id.us_tv_version)).setText(getAppInfo());
		SharedPreferences pref = getSharedPreferences("newappdata", 0);
		String newversion = pref.getString("newversion", "");
		TextView us_tv_newapp = (TextView) findViewById(R.id.us_tv_newapp);
		// Any difference counts, not only a higher version; when nothing is stored, the hint is
		// hidden.
		if (!newversion.equals("") && !newversion.equals(getAppInfo())) {
			us_tv_newapp.setText(getString(R.string.newapp) + " " + newversion);
		} else {
			us_tv_newapp.setVisibility(View.GONE);
		}
	}

	public void gonickname(View view) {
		goSetting("nickname");
	}

	public void goanquan(View view) {
		goSetting("anquan");
	}

	private void goSetting(String leimu) {
		Intent intent = new Intent(this, Setting.class);
		intent.putExtra("leimu", leimu);
		startActivity(intent);
		flyInto();
	}

	public void gologinout(View view) {
		// Log-out only sets loginok to false and records loginout as the broadcast key before
		// broadcasting the app's action; the other userData fields stay stored.
		getSharedPreferences("userData", 0).edit().putBoolean("loginok", false).commit();
		BroadInterface.setKey("loginout");
		Intent intent = new Intent();
		intent.setAction("com.briledex.dakewenxue");
		sendBroadcast(intent);
		finish();
	}
}
