/*
 * Lets the current user view and set two expiry values, a VIP time and a paid time, through one
 * server endpoint. onCreate hides the unused title icons, turns the right title text into a save
 * button and posts code 201 to mHandler, which then calls getVipEndtime. On success that call
 * stores the values in viptime and cashtime, and code 200 copies them into the two edit boxes.
 * Saving checks both boxes and posts them to the same endpoint without f=getvip. OkHttp callbacks
 * run off the main thread and report through mHandler with 0 (saved) or 404 (failed).
 */
package com.briledex.dakewenxue.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAuthorOutTime extends Allactivity {

    View body_fl;
    TextView fl_tv_loading;
    /**
     * Shared between the save path, which fills them from the edit boxes, and the fetch callback,
     * which writes them on the network thread before posting 200.
     */
    String viptime;
    String cashtime;

    private EditText oa_ed_vip;
    private EditText oa_ed_cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_authorvipset);
        userData();
        // Hides the right-side title icons, leaving only the text button that is labelled as save
        // below.
        ImageView tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);
        ImageView tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
        ImageView tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
        tl_iv_rightnone.setVisibility(View.GONE);
        tl_iv_right.setVisibility(View.GONE);
        tl_iv_add.setVisibility(View.GONE);
        body_fl = findViewById(R.id.body_fl);
        body_fl.setVisibility(View.GONE);
        fl_tv_loading = (TextView) findViewById(R.id.fl_tv_loading);

        oa_ed_vip = (EditText) findViewById(R.id.oa_ed_vip);
        oa_ed_cash = (EditText) findViewById(R.id.oa_ed_cash);

        TextView st_tv_nickname = (TextView) findViewById(R.id.st_tv_nickname);
        st_tv_nickname.setText(nickname);

        TextView tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
        TextView tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
        tl_tv_righttitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.anniu_blue));
        tl_tv_righttitle.setText("保存");
        tl_tv_title.setText("设置过期时间");


        tl_tv_righttitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tl_tv_righttitle();
            }
        });

        // Posting 201 instead of calling directly runs the first fetch from the main message loop
        // after onCreate has returned.
        mHandler.obtainMessage(201).sendToTarget();
    }

    /**
     * Checks the VIP box first, then the paid box, and shows one prompt for the first one that is
     * empty or rounds to zero. Only when both pass is the save request sent.
     */
    public void tl_tv_righttitle() {
        if (!isNetworkAvailable(OpenAuthorOutTime.this)) {
            makeTextNoNet();
        } else {

            // Appending "" turns the Editable into a String before it is trimmed.
            viptime = (oa_ed_vip.getText() + "").toString().trim();
            cashtime = (oa_ed_cash.getText() + "").toString().trim();

            if (viptime != null && !viptime.equals("")) {
                // Input must parse as a decimal. It is rounded half-up to a whole number only for
                // the zero test: "0.4" gives 0 and is rejected, "0.5" gives 1 and is accepted.
                int numcode = Integer.parseInt(new BigDecimal(viptime).setScale(0, BigDecimal.ROUND_HALF_UP) + "");
                if (numcode == 0) {
                    makeTextinfo("请填写VIP到期时间");
                } else {

                    if (cashtime != null && !cashtime.equals("")) {
                        int numcodeb = Integer.parseInt(new BigDecimal(cashtime).setScale(0, BigDecimal.ROUND_HALF_UP) + "");
                        if (numcodeb == 0) {
                            makeTextinfo("请填写付费到期时间");
                        } else {

                            String baseuid = "";
                            String dakewenxuebase = "";
                            Basekeyaes basekeyaes = new Basekeyaes();
                            // If encryption throws, uid and token stay empty strings and the
                            // request is still sent.
                            try {
                                dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt((System.currentTimeMillis() + "") + "_briledex.wenxue"));
                                baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
                            } catch (Exception e) {
                            }
                            String HTTPURLtj = webDomain + webPhp + "m=wenxue&c=authoropen&appversion=" + getAppInfo();

                            //POST传输加密参数
                            OkHttpClient client = new OkHttpClient();
                            FormEncodingBuilder builder = new FormEncodingBuilder();
                            builder.add("userid", baseuid);
                            // The trimmed text is sent as typed, not the rounded number used in
                            // the check.
                            builder.add("viptime", viptime);
                            builder.add("cashtime", cashtime);
                            builder.add("token", dakewenxuebase);
                            Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
                            Call call = client.newCall(request);
                            call.enqueue(new com.squareup.okhttp.Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    mHandler.obtainMessage(404).sendToTarget();
                                }

                                @Override
                                public void onResponse(Response response) throws IOException {
                                    try {
                                        JSONObject json = new JSONObject(response.body().string());
                                        String statuserror = json.getString("statuserror");
                                        // "ok" shows the success toast and any other status the
                                        // failure toast; an unparsable body shows neither.
                                        if (statuserror.equals("ok")) {
                                            mHandler.obtainMessage(0).sendToTarget();
                                        } else {
                                            mHandler.obtainMessage(404).sendToTarget();
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            });
                        }
                    } else {
                        makeTextinfo("请填写付费到期时间");
                    }
                }

            } else {
                makeTextinfo("请填写VIP到期时间");
            }
        }
    }

    /**
     * Loads the stored expiry values. Nothing is shown on network failure, a non-"ok" status or
     * bad JSON, so the boxes simply stay as they were.
     */
    public void getVipEndtime() {
        if (!isNetworkAvailable(OpenAuthorOutTime.this)) {
            makeTextNoNet();
        } else {
            String baseuid = "";
            String dakewenxuebase = "";
            Basekeyaes basekeyaes = new Basekeyaes();
            try {
                dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt((System.currentTimeMillis() + "") + "_briledex.wenxue"));
                baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
            } catch (Exception e) {
            }
            // Same endpoint as saving; the extra f=getvip query makes this a read.
            String HTTPURLtj = webDomain + webPhp + "m=wenxue&c=authoropen&f=getvip&appversion=" + getAppInfo();
            //POST传输加密参数
            OkHttpClient client = new OkHttpClient();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("userid", baseuid);
            builder.add("token", dakewenxuebase);
            Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
            Call call = client.newCall(request);
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        String statuserror = json.getString("statuserror");
                        if (statuserror.equals("ok")) {
                            // Both values are stored before 200 is sent, so the handler copies
                            // them into the boxes on the main thread.
                            viptime = json.getString("viptime");
                            cashtime = json.getString("cashtime");
                            mHandler.obtainMessage(200).sendToTarget();
                        }

                    } catch (JSONException e) {

                    }
                }
            });
        }
    }

    /**
     * 201 starts the fetch, 200 fills the boxes, 0 and 404 report the save result; other codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    oa_ed_vip.setText(viptime);
                    oa_ed_cash.setText(cashtime);
                    break;
                case 201:
                    getVipEndtime();
                    break;
                case 0:
                    makeTextinfo("设置成功");
                    break;
                case 404:
                    makeTextinfo("设置失败");
                    break;

            }
        }
    };

}
