package com.briledex.dakewenxue.about;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.squareup.okhttp.FormEncodingBuilder;


/** About the app (extra gosetting "about") or the feedback form (gosetting "fankuius", prefilled with titls). */
public class AboutActivity extends Allactivity {
	private EditText ab_editSms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		userData();
		TextView title = (TextView) findViewById(R.id.top_title_text);
		ab_editSms = (EditText) findViewById(R.id.ab_editSms);
		boolean feedback = "fankuius".equals(getIntent().getStringExtra("gosetting"));
		findViewById(R.id.ab_about).setVisibility(feedback ? View.GONE : View.VISIBLE);
		findViewById(R.id.ab_fankui).setVisibility(feedback ? View.VISIBLE : View.GONE);
		title.setText(feedback ? "意见反馈" : getString(R.string.aboutus));
		((TextView) findViewById(R.id.ab_tv_aboutus)).setText(getString(R.string.about) + " " + getAppInfo());
		String titls = getIntent().getStringExtra("titls");
		if (titls != null) {
			ab_editSms.setText(titls + "\n");
		}
	}

	public void gofankui(View view) {
		String txt = ab_editSms.getText().toString().trim();
		if (txt.equals("")) {
			makeTextinfo("请输入反馈内容");
			return;
		}
		if (!isNetworkAvailable(this)) {
			makeTextNoNet();
			return;
		}
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("txt", txt);
		postStatus("m=user&c=fankui", builder, new StatusBack() {
			public void onStatus(String status) {
				makeTextinfo(status.equals("ok") ? "感谢您的反馈" : "提交失败");
				if (status.equals("ok")) {
					finish();
				}
			}
		});
	}
}
