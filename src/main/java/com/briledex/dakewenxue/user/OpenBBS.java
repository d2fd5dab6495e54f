/*
 * Screen for posting a new BBS thread. gofabu is bound as a click handler: it checks the login
 * state, then that both fields are non-blank after trimming. It then sends title and txt with
 * postStatus and closes the screen only when the answer is ok.
 */
package com.briledex.dakewenxue.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.squareup.okhttp.FormEncodingBuilder;

/** A new thread of the BBS: title and text, posted by a logged-in user. */
public class OpenBBS extends Allactivity {
	private EditText oi_ed_title, oi_ed_txt_max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_bbs_add);
		userData();
		((TextView) findViewById(R.id.tl_tv_title)).setText("发表新帖");
		oi_ed_title = (EditText) findViewById(R.id.oi_ed_title);
		oi_ed_txt_max = (EditText) findViewById(R.id.oi_ed_txt_max);
	}

	public void gofabu(View view) {
		String title = oi_ed_title.getText().toString().trim();
		String txt = oi_ed_txt_max.getText().toString().trim();
		// Login is checked before the fields, so a logged-out user is sent to Login even with
		// empty fields. This screen stays open for the user's return.
		if (!loginok) {
			makeTextinfo("请先登录");
			startActivity(new android.content.Intent(this, Login.class));
			return;
		}
		if (title.equals("") || txt.equals("")) {
			makeTextinfo("请输入标题和内容");
			return;
		}
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("title", title);
		builder.add("txt", txt);
		postStatus("m=bbs&c=bbsadd", builder, new StatusBack() {
			public void onStatus(String status) {
				makeTextinfo(status.equals("ok") ? "发布成功" : "发布失败");
				if (status.equals("ok")) {
					finish();
				}
			}
		});
	}
}
