/*
 * Shows one settings panel out of several, picked by the "leimu" intent extra: nickname, login
 * password, payment password, email binding, withdrawal bank, automatic purchase, security service
 * or reading options. Each editable panel follows one path: a set method checks the input, stores
 * the overlay text in loadtxt and posts message 1008, then a setNet method sends an OkHttp form
 * with an encoded user id and a time-based token. OkHttp callbacks run off the UI thread, so they
 * only write fields and post message codes to mHandler, which changes views on the main thread.
 * Reading options skip the network and are written to the "itemreadsetting" preferences as soon as
 * a toggle changes. The go methods reopen this same activity, or UserPay, with a different extra.
 */
package com.briledex.dakewenxue.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.StringCheck;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Allactivity {
	/**
	 * Full-screen loading overlay. Message 1008 shows it while a request runs, and codes 0 and 404
	 * hide it again.
	 */
	View body_fl;
	private TextView fl_tv_loading;
	private Button chongzhi, jiesuan, tixian;
	ProgressDialog progressDialog;
	/**
	 * One container per panel. onCreate makes at most one of them visible, based on leimuSetting.
	 */
	private RelativeLayout up_ll_nickname, up_ll_password, up_ll_paypassword, up_ll_emails, up_ll_anquanfuwu, up_ll_banks, up_ll_buyauto,up_ll_readbgset;
	private LinearLayout us_ll_buyautocash, us_ll_jiesuanok;
	private ImageView tl_iv_add, tl_iv_rightnone, tl_iv_right;
	private TextView st_tv_nickname, us_tv_emailok, us_tv_banktxt;
	private EditText us_et_nickname, us_et_oldpass, us_et_newpass,
			us_et_newpasstwo, us_et_oldpaypass, us_et_newpaypass,
			us_et_newpaypasstwo, us_et_emails, us_et_emailyzm,
			us_et_bankusername, us_et_banknum;
	/**
	 * leimuSetting picks the panel and the save action. The getNetBank callback fills banktxt
	 * before it posts 1001. Callers set loadtxt before they post 1008.
	 */
	private String leimuSetting = "", banktxt = "", loadtxt = "";
	private RadioButton mRadio1, mRadio2;
	private LinearLayout us_ll_oldpaypass;
	/**
	 * radiored is 1 or 2, from the radio group, and is sent as the bank name. buyauto is 1 when
	 * the auto-buy toggle is on and 2 when it is off, and is sent as isauto.
	 */
	int radiored = 1, buyauto = 2;
	private RadioButton us_rb_buyauto, us_rb_buyno;
	private EditText oa_ed_cash;
	/**
	 * isArticle mirrors the "isautoplay" preference, so the page-play toggle can warn while
	 * article voice mode is on.
	 */
	private boolean isoldpaypass = false, isArticle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);

		// Called before any field inherited from Allactivity, such as nickname or isAuthor, is
		// read below.
		userData();

		tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);
		tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
		tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
		// No title-bar icon is used on this screen; only the right-hand text button stays.
		tl_iv_rightnone.setVisibility(View.GONE);
		tl_iv_right.setVisibility(View.GONE);
		tl_iv_add.setVisibility(View.GONE);

		body_fl = findViewById(R.id.body_fl);
		// The overlay stays hidden until a request starts.
		body_fl.setVisibility(View.GONE);
		fl_tv_loading = (TextView) findViewById(R.id.fl_tv_loading);

		us_ll_oldpaypass = (LinearLayout) findViewById(R.id.us_ll_oldpaypass);
		us_ll_buyautocash = (LinearLayout) findViewById(R.id.us_ll_buyautocash);
		us_ll_jiesuanok = (LinearLayout) findViewById(R.id.us_ll_jiesuanok);
		// The settlement row stays hidden unless the author and day-of-month check in the "anquan"
		// branch below passes.
		us_ll_jiesuanok.setVisibility(View.GONE);

		up_ll_nickname = (RelativeLayout) findViewById(R.id.up_ll_nickname);
		up_ll_password = (RelativeLayout) findViewById(R.id.up_ll_password);
		up_ll_paypassword = (RelativeLayout) findViewById(R.id.up_ll_paypassword);
		up_ll_emails = (RelativeLayout) findViewById(R.id.up_ll_emails);
		up_ll_anquanfuwu = (RelativeLayout) findViewById(R.id.up_ll_anquanfuwu);
		up_ll_banks = (RelativeLayout) findViewById(R.id.up_ll_banks);
		up_ll_buyauto = (RelativeLayout) findViewById(R.id.up_ll_buyauto);
		up_ll_readbgset=  (RelativeLayout) findViewById(R.id.up_ll_readbgset);
		st_tv_nickname = (TextView) findViewById(R.id.st_tv_nickname);
		us_tv_emailok = (TextView) findViewById(R.id.us_tv_emailok);
		us_tv_banktxt = (TextView) findViewById(R.id.us_tv_banktxt);

		us_et_nickname = (EditText) findViewById(R.id.us_et_nickname);
		us_et_oldpass = (EditText) findViewById(R.id.us_et_oldpass);
		us_et_newpass = (EditText) findViewById(R.id.us_et_newpass);
		us_et_newpasstwo = (EditText) findViewById(R.id.us_et_newpasstwo);
		us_et_oldpaypass = (EditText) findViewById(R.id.us_et_oldpaypass);
		us_et_newpaypass = (EditText) findViewById(R.id.us_et_newpaypass);
		us_et_newpaypasstwo = (EditText) findViewById(R.id.us_et_newpaypasstwo);
		us_et_emails = (EditText) findViewById(R.id.us_et_emails);
		us_et_emailyzm = (EditText) findViewById(R.id.us_et_emailyzm);
		us_et_bankusername = (EditText) findViewById(R.id.us_et_bankusername);
		us_et_banknum = (EditText) findViewById(R.id.us_et_banknum);
		oa_ed_cash = (EditText) findViewById(R.id.oa_ed_cash);

		// getStringExtra returns null when the extra is missing. The null check below then falls
		// back to "chongzhi", which matches no branch, so no panel is shown and the save button
		// does nothing.
		try {
			leimuSetting = getIntent().getStringExtra("leimu");
		} catch (Exception e) {
		}
		if (leimuSetting == null)
			leimuSetting = "chongzhi";

		TextView tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		TextView tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);

		// Each branch sets the title and button text and reveals its own panel. Three branches
		// also post a load message so the current server value is fetched first: paypassword posts
		// 1004, bank posts 1000 and buyauto posts 1003.
		if (leimuSetting.equals("nickname")) {
			tl_tv_righttitle.setText("保存");
			tl_tv_title.setText("设置昵称/艺名");
			up_ll_nickname.setVisibility(View.VISIBLE);
		} else if (leimuSetting.equals("password")) {
			tl_tv_righttitle.setText("修改");
			tl_tv_title.setText("重置密码");
			up_ll_password.setVisibility(View.VISIBLE);
		} else if (leimuSetting.equals("paypassword")) {
			tl_tv_righttitle.setText("修改");
			tl_tv_title.setText("重置支付密码");
			up_ll_paypassword.setVisibility(View.VISIBLE);
			// 1004 runs getNetPayPass. If the server answers "ok", message 1005 reveals the
			// old-payment-password row.
			mHandler.obtainMessage(1004).sendToTarget();
		} else if (leimuSetting.equals("email")) {
			tl_tv_righttitle.setText("保存");
			tl_tv_title.setText("绑定邮箱");
			up_ll_emails.setVisibility(View.VISIBLE);
		} else if (leimuSetting.equals("bank")) {
			tl_tv_righttitle.setText("保存");
			tl_tv_title.setText("提现银行管理");
			up_ll_banks.setVisibility(View.VISIBLE);
			mHandler.obtainMessage(1000).sendToTarget();
		} else if (leimuSetting.equals("anquan")) {
			tl_tv_title.setText("安全服务");
			tl_tv_righttitle.setVisibility(View.GONE);
			up_ll_anquanfuwu.setVisibility(View.VISIBLE);

			// The settlement row shows only for authors, and only from day 5 to day 15 of the
			// month inclusive. "dd" gives "05" on the fifth, which parses to 5 and shows the row.
			// On the 4th or the 16th it stays hidden.
			if (isAuthor.equals("1")) {
				String t1 = new SimpleDateFormat("dd").format(Calendar
						.getInstance().getTime());
				if (Integer.parseInt(t1) > 4 && Integer.parseInt(t1) < 16)
					us_ll_jiesuanok.setVisibility(View.VISIBLE);
			}
		} else if (leimuSetting.equals("buyauto")) {
			tl_tv_title.setText("设置自动购买");
			tl_tv_righttitle.setText("保存");
			up_ll_buyauto.setVisibility(View.VISIBLE);
			mHandler.obtainMessage(1003).sendToTarget();
		}
		else if (leimuSetting.equals("up_ll_readset")) {
			tl_tv_title.setText("文学阅读设置");
			tl_tv_righttitle.setVisibility(View.GONE);
			up_ll_readbgset.setVisibility(View.VISIBLE);
		}
		st_tv_nickname.setText(nickname);
		tl_tv_righttitle
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.anniu_blue));
		// One shared button. tl_tv_righttitle() sends the click to the save method for the current
		// panel.
		tl_tv_righttitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tl_tv_righttitle();
			}
		});
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);
		mRadio1 = (RadioButton) findViewById(R.id.radio_alipay);
		mRadio2 = (RadioButton) findViewById(R.id.radio_caifutong);
		group.setOnCheckedChangeListener(mChangeRadio);

		us_tb_buyauto = (ToggleButton) findViewById(R.id.us_tb_buyauto);
		// Set before its listener is attached, so no callback fires here. Message 1002 later calls
		// setChecked(true), and that fires the listener: buyauto becomes 1 and the limit row
		// appears.
		us_tb_buyauto.setChecked(false);
		us_tb_buyauto
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							buyauto = 1;
							us_ll_buyautocash.setVisibility(View.VISIBLE);
						} else {
							buyauto = 2;
							us_ll_buyautocash.setVisibility(View.GONE);
						}
					}

				});

		us_tb_readset = (ToggleButton) findViewById(R.id.us_tb_readset);
		us_tb_noimg = (ToggleButton) findViewById(R.id.us_tb_noimg);
		us_tb_mplayer = (ToggleButton) findViewById(R.id.us_tb_mplayer);
		us_tb_mplayerpage = (ToggleButton) findViewById(R.id.us_tb_mplayerpage);
		us_tb_mplayersex = (ToggleButton) findViewById(R.id.us_tb_mplayersex);
		us_tv_sex = (TextView) findViewById(R.id.us_tv_sex);

		// Saved reading options. Every key defaults to false, except "isautoitem" and "isMyFoot"
		// further down, which default to true.
		SharedPreferences gamesetpicspold = getSharedPreferences(
				"itemreadsetting", MODE_PRIVATE);
		boolean isPageRead = gamesetpicspold.getBoolean("isPageRead", false);
		boolean isNoImg = gamesetpicspold.getBoolean("isNoImg", false);
		boolean isAutoPlay = gamesetpicspold.getBoolean("isautoplay", false);
		isArticle = isAutoPlay;
		boolean isAutoPagePlay = gamesetpicspold.getBoolean("isautopageplay",
				false);
		boolean isAutoSex = gamesetpicspold.getBoolean("isautosex", false);

		// The toggles are restored before their listeners are attached, so loading the saved state
		// does not write it back.
		us_tb_readset.setChecked(isPageRead);
		us_tb_noimg.setChecked(isNoImg);
		us_tb_mplayer.setChecked(isAutoPlay);
		us_tb_mplayerpage.setChecked(isAutoPagePlay);
		us_tb_mplayersex.setChecked(isAutoSex);

		us_tb_readset
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle writes only its own key, and commit() saves it synchronously
						// before the listener returns.
						Editor baocunreda = getSharedPreferences(
								"itemreadsetting", MODE_PRIVATE).edit();
						if (isChecked) {
							baocunreda.putBoolean("isPageRead", true);
						} else {
							baocunreda.putBoolean("isPageRead", false);
						}
						baocunreda.commit();
					}
				});

		us_tb_noimg
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor baocunreda = getSharedPreferences(
								"itemreadsetting", MODE_PRIVATE).edit();
						if (isChecked) {
							baocunreda.putBoolean("isNoImg", true);
						} else {
							baocunreda.putBoolean("isNoImg", false);
						}
						baocunreda.commit();
					}
				});

		us_tb_mplayer
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor baocunreda = getSharedPreferences(
								"itemreadsetting", MODE_PRIVATE).edit();
						if (isChecked) {
							// The field is updated together with the preference, so the page-play
							// warning below sees the current state without rereading preferences.
							isArticle = true;
							baocunreda.putBoolean("isautoplay", true);
						} else {
							isArticle = false;
							baocunreda.putBoolean("isautoplay", false);
						}
						baocunreda.commit();
					}
				});

		us_tb_mplayerpage
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor baocunreda = getSharedPreferences(
								"itemreadsetting", MODE_PRIVATE).edit();
						if (isChecked) {
							// The VIP notice appears every time this is switched on, and the
							// voice-mode notice is added when isArticle is true. The value is
							// saved as true in both cases.
							makeTextinfo("本功能仅限VIP会员");
							if (isArticle)
								makeTextinfo("请关闭上方文章语音模式");
							baocunreda.putBoolean("isautopageplay", true);
						} else {
							baocunreda.putBoolean("isautopageplay", false);
						}
						baocunreda.commit();
					}
				});

		us_tb_mplayersex
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor baocunreda = getSharedPreferences(
								"itemreadsetting", MODE_PRIVATE).edit();
						if (isChecked) {
							// The label names the reading voice that is now chosen: checked is the
							// male voice, unchecked the female voice.
							us_tv_sex.setText("男生阅读声音");
							baocunreda.putBoolean("isautosex", true);
						} else {
							us_tv_sex.setText("女生阅读声音");
							baocunreda.putBoolean("isautosex", false);
						}
						baocunreda.commit();
					}
				});

		ToggleButton us_tb_isautoitem = (ToggleButton) findViewById(R.id.us_tb_isautoitem);
		// Defaults to true when the key has never been saved, unlike the toggles above.
		boolean isAutoItem = gamesetpicspold.getBoolean("isautoitem", true);
		us_tb_isautoitem.setChecked(isAutoItem);
		us_tb_isautoitem
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor baocunreda = getSharedPreferences(
								"itemreadsetting", MODE_PRIVATE).edit();
						if (isChecked) {
							baocunreda.putBoolean("isautoitem", true);
						} else {
							baocunreda.putBoolean("isautoitem", false);
						}
						baocunreda.commit();
					}
				});
		
		ToggleButton us_tb_myfoot  =  (ToggleButton) findViewById(R.id.us_tb_myfoot);
		// Also defaults to true when the key has never been saved.
		boolean isMyFoot  =  gamesetpicspold.getBoolean("isMyFoot", true);
		us_tb_myfoot.setChecked(isMyFoot);
		us_tb_myfoot
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Editor baocunreda = getSharedPreferences(
						"itemreadsetting", MODE_PRIVATE).edit();
				if (isChecked) {
					baocunreda.putBoolean("isMyFoot", true);
				} else {
					baocunreda.putBoolean("isMyFoot", false);
				}
				baocunreda.commit();
			}
		});
		
		// Background choice for reading. mReadBgColor saves the chosen position and previews it on
		// the panel.
		RadioGroup us_rg_readbgcolor = (RadioGroup) findViewById(R.id.us_rg_readbgcolor);
		us_rg_readbgcolor
				.setOnCheckedChangeListener(mReadBgColor);
	}

	/**
	 * The first radio button maps to 1 and the second to 2. Any other id leaves radiored
	 * unchanged, so the default of 1 holds until the user picks.
	 */
	private OnCheckedChangeListener mChangeRadio = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == mRadio1.getId()) {
				radiored = 1;
			} else if (checkedId == mRadio2.getId()) {
				radiored = 2;
			}
		}
	};
	
	/**
	 * Indexed by the checked button's position in us_rg_readbgcolor minus one. Its six entries
	 * must stay in the same order as the group's buttons.
	 */
	int bgimgs[] = {R.drawable.book_bg_a,R.drawable.ic_b_read_w,R.drawable.ic_b_read_nv,R.drawable.ic_b_read_huyan,R.drawable.ic_b_read_black,R.drawable.ic_b_read_zi};
	// 选中监听器
	public OnCheckedChangeListener mReadBgColor = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 1..6: the place of the checked background among the group's buttons
			int endcheckedId = group.indexOfChild(group.findViewById(checkedId)) + 1;
			
			// Saves the 1-based position, not the view id. Example: the third button saves 3, and
			// the preview uses bgimgs[2].
			Editor baocunreda = getSharedPreferences(
					"itemreadsetting", MODE_PRIVATE).edit();
			baocunreda.putInt("ReadBgColorNum", endcheckedId);
			baocunreda.commit();
			
			// Previews the chosen background on the reading panel itself.
			up_ll_readbgset.setBackgroundDrawable(getResources().getDrawable(bgimgs[endcheckedId-1]));
		}
	};

	/**
	 * Created on the main thread when the activity is built, so it handles messages on the UI
	 * thread. Every OkHttp callback talks to views only through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 0 means success and 404 means failure. 1000, 1003 and 1004 start fetches.
			// 1001, 1002 and 1005 apply fetched results. 1008 shows the overlay.
			switch (msg.what) {
			case 0:
				body_flhidden();
				// The broadcast goes out with the key from broadtxt before the toast appears.
				sendBbroadtxt();
				makeTextinfo("更新成功");
				break;
			case 1000:
				getNetBank();
				break;
			case 1001:
				goNetBankData(banktxt);
				break;
			case 1002:
				us_ll_buyautocash.setVisibility(View.VISIBLE);
				us_tb_buyauto.setChecked(true);
				// Shows the limit that getBuyAuto stored in buyautomark just before it posted this
				// code.
				oa_ed_cash.setText(buyautomark);
				break;
			case 1003:
				getBuyAuto();
				break;
			case 1004:
				getNetPayPass();
				break;
			case 1005:
				us_ll_oldpaypass.setVisibility(View.VISIBLE);
				break;
			case 404:
				body_flhidden();
				makeTextinfo("操作失败");
				break;
			case 1008:
				body_flshow();
				break;
			}
		}
	};

	/**
	 * Reads loadtxt, so a caller must set loadtxt before posting 1008.
	 */
	public void body_flshow() {
		fl_tv_loading.setText(loadtxt);
		body_fl.setVisibility(View.VISIBLE);
	}

	public void body_flhidden() {
		body_fl.setVisibility(View.GONE);
	}

	/**
	 * This and the go methods below open a new instance of this screen, or of UserPay, with the
	 * matching "leimu" value. flyInto() runs after startActivity.
	 */
	public void goPassword(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "password");
		intent.setClass(this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	public void goPayPassword(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "paypassword");
		intent.setClass(this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	public void goBank(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "bank");
		intent.setClass(this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	public void gojiesuan(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "jiesuan");
		intent.setClass(this, UserPay.class);
		startActivity(intent);
		flyInto();
	}

	public void goBuyAuto(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "buyauto");
		intent.setClass(this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	public void goTixian(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "tixian");
		intent.setClass(this, UserPay.class);
		startActivity(intent);
		flyInto();
	}

	public void goEmail(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "email");
		intent.setClass(this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Only shows a toast; no panel or request follows.
	 */
	public void goPhone(View v) {
		makeTextinfo("升级中，暂时不能绑定");
	}

	/**
	 * Picks the save action for the current panel. Only the nickname path sets broadtxt, so every
	 * other success broadcasts with whatever broadtxt already holds. The "anquan" and
	 * "up_ll_readset" panels hide this button and have no branch.
	 */
	public void tl_tv_righttitle() {
		if (leimuSetting.equals("nickname")) {
			broadtxt = "nickname";
			setNickName();
		} else if (leimuSetting.equals("password")) {
			setPassWord();
		} else if (leimuSetting.equals("paypassword")) {
			setPayPassWord();
		} else if (leimuSetting.equals("email")) {
			setEmail();
		} else if (leimuSetting.equals("bank")) {
			setBank();
		} else if (leimuSetting.equals("buyauto")) {
			setBuyAuto();
		}
	}

	/**
	 * Checks the email format first. A valid address starts the countdown label and requests a
	 * code in the same click.
	 */
	public void goEmailCodeGet(View v) {
		if (!isNetworkAvailable(Setting.this)) {
			makeTextNoNet();
		} else {
			String uemail = ("" + us_et_emails.getText()).toString().trim();
			if (!StringCheck.isEmail(uemail)) {
				makeTextinfo("邮箱格式不正确");
			} else {
				// Starts at 30. Each second the runnable lowers it and shows 29, 28 and so on down
				// to 0. At 0 the runnable shows the prompt text again and stops rescheduling.
				daojishith = 30;
				gameTimeer.postDelayed(daojishiemail, 1000);
				setEmailCodeGet(uemail);
			}
		}
	}

	/**
	 * Key that is handed to BroadInterface before each update broadcast. Only the nickname save
	 * sets it.
	 */
	String broadtxt = "";

	/**
	 * Sets the key first, then sends the broadcast with the fixed action, so the key is in place
	 * before the broadcast is sent.
	 */
	public void sendBbroadtxt() {
		BroadInterface.setKey(broadtxt); // 控制广播更新
		Intent intent = new Intent();
		intent.setAction("com.briledex.dakewenxue");
		sendBroadcast(intent);
	}

	/**
	 * The input is trimmed and then filtered by StringCheck.StringFilterSingle. If nothing is
	 * left, the user sees a message and no request is made. Otherwise the field is cleared before
	 * the request starts.
	 */
	public void setNickName() {
		if (!isNetworkAvailable(Setting.this)) {
			makeTextNoNet();
		} else {
			String usnickname = ("" + us_et_nickname.getText()).toString()
					.trim();
			usnickname = StringCheck.StringFilterSingle(usnickname);
			if (usnickname != null && !usnickname.equals("")) {
				us_et_nickname.setText("");
				loadtxt = "正在更新昵称";
				mHandler.obtainMessage(1008).sendToTarget();
				setNetNickName(usnickname);
			} else {
				makeTextinfo("请输入昵称，请勿输入特殊符号");
			}
		}
	}

	/**
	 * All setNet methods and fetches build the same two values. The token encodes the current
	 * milliseconds plus a fixed suffix, and userid is encoded separately, both through
	 * Basekeyaes.encrypt and bytesToHex. An exception is swallowed and leaves that value as "",
	 * which is then sent.
	 */
	public void setNetNickName(final String usnickname) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp + "m=user&c=wenxuesetting"
				+ "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("nickname", usnickname);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj)
				.post(builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// Runs on an OkHttp thread. If the body is not JSON or has no "statuserror",
					// JSONException is caught and no message is posted, so the overlay stays
					// visible.
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("0")) {// 成功
						// The new nickname is stored in "userData" before message 0, so the
						// broadcast sent from code 0 follows the stored value.
						Editor editor = getSharedPreferences("userData",
								MODE_PRIVATE).edit();
						editor.putString("nickname", usnickname);
						editor.commit();
						mHandler.obtainMessage(0).sendToTarget();
					} else {
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}

		});
	}

	/**
	 * Checks run in order: old password present, new password present, then the repeat equals the
	 * new one. Example: new "b" with repeat "c" shows the mismatch message and makes no request.
	 * The three fields are cleared only when every check passes.
	 */
	public void setPassWord() {
		if (!isNetworkAvailable(Setting.this)) {
			makeTextNoNet();
		} else {
			String oldpaypass = ("" + us_et_oldpass.getText()).toString()
					.trim();
			String newpaypass = ("" + us_et_newpass.getText()).toString()
					.trim();
			String newpaypassb = ("" + us_et_newpasstwo.getText()).toString()
					.trim();
			if (oldpaypass == null || oldpaypass.equals("")) {
				makeTextinfo("请输入旧密码");
			} else if (newpaypass == null || newpaypass.equals("")) {
				makeTextinfo("请输入新密码");
			} else if (newpaypassb == null
					|| !newpaypassb.equals(newpaypass)) {
				makeTextinfo("两次新密码输入不一致");
			} else {
				us_et_oldpass.setText("");
				us_et_newpass.setText("");
				us_et_newpasstwo.setText("");
				loadtxt = "正在更新密码";
				mHandler.obtainMessage(1008).sendToTarget();
				setNetPassWord(oldpaypass, newpaypass, newpaypassb);
			}
		}
	}

	/**
	 * Sends the old password, the new one and the repeat. The server answers "0" on success.
	 */
	public void setNetPassWord(String oldpaypass, String newpaypass,
			String newpaypassb) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp
				+ "m=user&c=wenxuesetting&f=password" + "&appversion="
				+ getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("oldpaypass", oldpaypass);
		builder.add("newpaypass", newpaypass);
		builder.add("newpaypassb", newpaypassb);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("0")) {// 成功
						// On success the Base64 form of the new password replaces "password" in
						// "userlogindata", so the saved login value matches the server.
						byte[] pwdbyte = newpaypass.getBytes();
						String pwdstrBase = new String(Base64.encode(pwdbyte,
								Base64.DEFAULT));
						Editor editor = getSharedPreferences("userlogindata",
								MODE_PRIVATE).edit();
						editor.putString("password", pwdstrBase);
						editor.commit();
						mHandler.obtainMessage(0).sendToTarget();
					} else {
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Same checks as setPassWord, except that the old payment password is required only while
	 * isoldpaypass is true.
	 */
	public void setPayPassWord() {
		if (!isNetworkAvailable(Setting.this)) {
			makeTextNoNet();
		} else {
			String oldpaypass = ("" + us_et_oldpaypass.getText()).toString()
					.trim();
			String newpaypass = ("" + us_et_newpaypass.getText()).toString()
					.trim();
			String newpaypassb = ("" + us_et_newpaypasstwo.getText())
					.toString().trim();
			if ((oldpaypass == null || oldpaypass.equals(""))
					&& isoldpaypass) {
				makeTextinfo("请输入旧支付密码");
			} else if (newpaypass == null || newpaypass.equals("")) {
				makeTextinfo("请输入新支付密码");
			} else if (newpaypassb == null
					|| !newpaypassb.equals(newpaypass)) {
				makeTextinfo("两次新密码输入不一致");
			} else {
				us_et_oldpaypass.setText("");
				us_et_newpaypass.setText("");
				us_et_newpaypasstwo.setText("");
				loadtxt = "正在更新支付密码";
				mHandler.obtainMessage(1008).sendToTarget();
				setNetPayPassWord(oldpaypass, newpaypass, newpaypassb);
			}
		}
	}

	/**
	 * On success nothing is saved on the device; only message 0 is posted.
	 */
	public void setNetPayPassWord(String oldpaypass, String newpaypass,
			String newpaypassb) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp
				+ "m=user&c=wenxuesetting&f=paypassword" + "&appversion="
				+ getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("oldpaypass", oldpaypass);
		builder.add("newpaypass", newpaypass);
		builder.add("newpaypassb", newpaypassb);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("0")) {// 成功
						mHandler.obtainMessage(0).sendToTarget();
					} else {
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Asks the server whether a payment password exists. This endpoint answers "ok" instead of
	 * "0". Network failures and other answers are ignored, so the old-password row just stays
	 * hidden.
	 */
	public void getNetPayPass() {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp
				+ "m=user&c=wenxuepass&f=paypassck" + "&appversion="
				+ getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {// 成功
						mHandler.obtainMessage(1005).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Requires a name and an account number, and sends radiored as the bank choice ("1" or "2").
	 * Unlike the password panels, the input fields are not cleared.
	 */
	public void setBank() {
		if (!isNetworkAvailable(Setting.this)) {
			makeTextNoNet();
		} else {
			String uname = ("" + us_et_bankusername.getText()).toString()
					.trim();
			String banknum = ("" + us_et_banknum.getText()).toString().trim();
			if (uname == null || uname.equals("")) {
				makeTextinfo("请输入银行实名身份");
			} else if (banknum == null || banknum.equals("")) {
				makeTextinfo("请输入银行账号");
			} else {
				loadtxt = "正在更新提现银行";
				mHandler.obtainMessage(1008).sendToTarget();
				setNetBank(uname, banknum, radiored + "");
			}
		}
	}

	/**
	 * Saves the bank details. The server answers "0" on success.
	 */
	public void setNetBank(String bankusername, String banknum, String bankname) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp + "m=user&c=wenxuebank"
				+ "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("bankname", bankname);
		builder.add("bankusername", bankusername);
		builder.add("banknum", banknum);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("0")) {// 成功
						// 0 closes the overlay, and 1000 fetches the bank text again so the panel
						// shows the saved details.
						mHandler.obtainMessage(0).sendToTarget();
						mHandler.obtainMessage(1000).sendToTarget();
					} else {
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Fetches the saved bank description. Failures are ignored and the text view keeps its old
	 * content.
	 */
	public void getNetBank() {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp
				+ "m=user&c=wenxuebank&f=getbank&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("0")) {// 成功
						// banktxt is written before 1001 is posted, because goNetBankData reads it
						// on the UI thread.
						banktxt = jo1.getString("txt");
						mHandler.obtainMessage(1001).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Renders the server text as HTML. The image getter returns null, so img tags get no picture.
	 * The first setText is replaced right away by the formatted version.
	 */
	public void goNetBankData(String strtxt) {
		us_tv_banktxt.setText(strtxt);
		Spanned sp = Html.fromHtml(strtxt, new ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				return null;
			}
		}, null);
		us_tv_banktxt.setText(sp);
	}

	/**
	 * The code is checked on the device against what setEmailCodeGet stored in "user_setemail".
	 * The email must equal the saved address, and the decoded saved code must equal the typed
	 * code. Only then is the request sent.
	 */
	public void setEmail() {
		if (!isNetworkAvailable(Setting.this)) {
			makeTextNoNet();
		} else {
			String uemail = ("" + us_et_emails.getText()).toString().trim();
			String codeyzm = ("" + us_et_emailyzm.getText()).toString().trim();
			if (!StringCheck.isEmail(uemail)) {
				makeTextinfo("邮箱格式不正确");
			} else if (codeyzm == null || codeyzm.equals("")) {
				makeTextinfo("请输入验证码");
			} else {
				SharedPreferences userdataoklg = getSharedPreferences(
						"user_setemail", Context.MODE_PRIVATE);
				String olduemail = userdataoklg.getString("uemail", "");
				String oldnumcode = userdataoklg.getString("numcode", "");
				Basekeyaes basekeyaes = new Basekeyaes();
				try {
					Basekeyaes.bytesToHex(basekeyaes
							.encrypt(codeyzm));
					// If decrypt throws, oldnumcode keeps the stored encoded text, which is
					// compared as it is.
					oldnumcode = new String(basekeyaes
							.decrypt(oldnumcode)).trim();
				} catch (Exception e) {
				}
				if (olduemail == null || olduemail.equals("")
						|| !olduemail.equals(uemail)) {
					makeTextinfo("邮箱账号不正确");
				} else if (oldnumcode == null || oldnumcode.equals("")) {
					makeTextinfo("验证码输入错误");
				} else if (!oldnumcode.equals(codeyzm)) {
					makeTextinfo("验证码输入错误");
				} else {
					loadtxt = "正在更新邮箱";
					mHandler.obtainMessage(1008).sendToTarget();
					setNetEmail(uemail, codeyzm);
				}
			}
		}
	}

	/**
	 * Sends the email and the typed code to the server's email endpoint. The server answers "0" on
	 * success.
	 */
	public void setNetEmail(String uemail, String codeyzm) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp + "m=user&c=wenxuesetting"
				+ "&f=email" + "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("uemail", uemail);
		builder.add("codeyzm", codeyzm);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("0")) {// 成功
						mHandler.obtainMessage(0).sendToTarget();
					} else {
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * daojishith counts the seconds left. gameTimeer schedules daojishiemail once a second until
	 * the count reaches 0.
	 */
	int daojishith = 0;
	Handler gameTimeer = new Handler();
	Runnable daojishiemail = new Runnable() {
		public void run() {
			if (daojishith > 0) {
				daojishith--;
				us_tv_emailok.setText(daojishith + "s后获取");
				gameTimeer.postDelayed(this, 1000);
			} else {
				us_tv_emailok.setText("获取验证码");
			}
		}
	};

	/**
	 * Makes a four-digit code: nextDouble() is in [0,1), so the value runs from 1000 to 9999.
	 * Example: 0.5 gives (4.5+1)*1000 = 5500.
	 */
	public void setEmailCodeGet(String semail) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		int numcode = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 1000);
		String tnumcode = null;
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
			tnumcode = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(numcode + ""));
		} catch (Exception e) {
		}
		// The address, the encoded code and the time are saved before the request, so setEmail can
		// check the code on the device whatever the request returns.
		Editor editor = getSharedPreferences("user_setemail",
				MODE_PRIVATE).edit();
		editor.putString("uemail", semail);
		editor.putString("numcode", tnumcode);
		editor.putString("updatetime", System.currentTimeMillis() + "");
		editor.commit();

		String HTTPURLtj = webDomain + webPhp + "m=user&c=wenxuesetting"
				+ "&f=sendemail" + "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("uemail", semail);
		// The code is sent in its encoded form, not as the plain number.
		builder.add("codeyzm", tnumcode);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("0")) {// 成功
						mHandler.obtainMessage(200).sendToTarget();
					} else {
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * An empty limit becomes "0". While auto-buy is on, a limit such as "0", "0." or ".0" is
	 * rejected. While it is off, the limit is sent anyway, usually as "0".
	 */
	public void setBuyAuto() {
		if (!isNetworkAvailable(Setting.this)) {
			makeTextNoNet();
		} else {
			String wxfakuan = ("" + oa_ed_cash.getText()).toString().trim();
			if (wxfakuan == null || wxfakuan.equals(""))
				wxfakuan = "0";
			if (buyauto == 1
					&& (wxfakuan.equals("0") || wxfakuan.equals("0.")
							|| wxfakuan.equals(".") || wxfakuan.equals(".0")
							|| wxfakuan.equals(".00") || wxfakuan.equals("0.0") || wxfakuan
							.equals(""))) {
				makeTextinfo("请输入最高限额");
			} else {
				loadtxt = "正在更新设置";
				mHandler.obtainMessage(1008).sendToTarget();
				setBuyAuto(wxfakuan, buyauto + "");
			}
		}
	}

	/**
	 * Sends the limit as highmark and buyauto as isauto. This endpoint answers "ok" on success.
	 */
	public void setBuyAuto(String wxfakuan, String buyauto) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp + "m=wenxue&c=buyauto"
				+ "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("highmark", wxfakuan);
		builder.add("isauto", buyauto);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {// 成功
						mHandler.obtainMessage(0).sendToTarget();
					} else {
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Limit returned by getBuyAuto and shown in the cash field when code 1002 arrives.
	 */
	String buyautomark = "";

	/**
	 * Fetches the current auto-buy setting. Any "ok" reply stores "quotas" and posts 1002, which
	 * switches the toggle on. Failures leave the toggle off.
	 */
	public void getBuyAuto() {
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "", dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes
					.encrypt(userid));
		} catch (Exception e) {
		}
		String HTTPURLtj = webDomain + webPhp
				+ "m=wenxue&c=buyauto&f=getbuyauto" + "&appversion="
				+ getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("userid", baseuid);
		builder.add("token", dakewenxuebase);
		final Request request = new Request.Builder().url(HTTPURLtj).post(
				builder.build()).build();
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {// 成功
						buyautomark = jo1.getString("quotas");
						mHandler.obtainMessage(1002).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Assigned in onCreate. us_tb_buyauto is also used by handler code 1002.
	 */
	ToggleButton us_tb_buyauto, us_tb_readset, us_tb_noimg, us_tb_mplayer,
			us_tb_mplayerpage, us_tb_mplayersex;
	private TextView us_tv_sex;

}
