/*
 * Runs the password reset screen: it collects a user name, an emailed code and a new password
 * typed twice, checks them against a code and timestamp stored in the "user_setpassemail"
 * preferences, then posts the reset to the server. gologinok validates the form and calls
 * goUserLoginData, which checks the code's age and value locally before sending the request. The
 * OkHttp callback runs off the main thread, so it only turns the server reply into a message code
 * (200, 401 or 404). mHandler handles that code on the main thread, closing the progress dialog
 * that goUserLoginData opened just before sending.
 */
package com.briledex.dakewenxue.user;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.ClearData;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PassBackReset extends Allactivity {
    /**
     * Stays null until goUserLoginData has passed the local code checks; every handler case
     * dismisses it, so it must be shown before any request is enqueued.
     */
    ProgressDialog progressDialog = null;
    private EditText ul_et_username = null;
    private EditText ul_et_emailcode = null;
    private EditText up_et_newpass = null;
    private EditText up_et_newpasstwo = null;
    private String username;
    private String uemail;
    private String newpass;
    private String newpasstwo;

    /**
     * Created on the main thread when the activity is built, so messages sent from the OkHttp
     * callback thread are handled here, where touching views and dialogs is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // On success it removes the stored code and time (the same preference name
                // goUserLoginData reads), so the code cannot be used twice, then it closes the
                // screen.
                case 200:
                    progressDialog.dismiss();
                    makeTextinfo("密码设置成功");
                    ClearData.cleanOneSharedPreference("user_setpassemail");
                    finish();
                    break;

                // Sent when the server answers with status "2"; the screen stays open so the user
                // can correct the fields.
                case 401:
                    progressDialog.dismiss();
                    makeTextinfo("邮箱或账户或验证码错误");
                    break;

                case 404:
                    progressDialog.dismiss();
                    makeTextinfo("新密码设置失败");
                    break;

                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tinting the status bar needs a translucent status bar, which this code only turns on
        // from API 19 upward.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.text_9dc8ea);
        }
        setContentView(R.layout.user_passbackok);
        ul_et_username = (EditText) findViewById(R.id.ul_et_username);
        ul_et_emailcode = (EditText) findViewById(R.id.ul_et_emailcode);
        up_et_newpass = (EditText) findViewById(R.id.up_et_newpass);
        up_et_newpasstwo = (EditText) findViewById(R.id.up_et_newpasstwo);
        ImageView aa_iv_authorlogo = (ImageView) findViewById(R.id.aa_iv_authorlogo);
        // Shows the saved user picture from external storage with rounded corners (radius 100), or
        // the bundled logo if that file cannot be decoded; any exception is swallowed and leaves
        // the ImageView as laid out.
        try {
            File path = Environment.getExternalStorageDirectory();
            if (path.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(path + "/dakewenxue/image/user.jpg", null);
                if (bmp != null) {
                    aa_iv_authorlogo.setImageBitmap(ToRundImg.toRoundCornerw(bmp, 100));
                } else {
                    aa_iv_authorlogo.setImageBitmap(ToRundImg.toRoundCornerw(((BitmapDrawable) getResources().getDrawable(R.drawable.user_logo)).getBitmap(), 100));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from the layout's button. It reads all four fields, trimmed, into the instance
     * fields, since goUserLoginData later builds the token from the uemail field.
     */
    public void gologinok(View view) {
        if (!isNetworkAvailable(this)) {
            makeTextNoNet();
        } else {
            username = ul_et_username.getText().toString().trim();
            uemail = ul_et_emailcode.getText().toString().trim();
            newpass = up_et_newpass.getText().toString().trim();
            newpasstwo = up_et_newpasstwo.getText().toString().trim();
            // The checks run in order: user name, then new password, then that both password
            // fields match, for example "abc" against "abcd" stops at the mismatch message. The
            // emailed code is not checked here; goUserLoginData compares it with the stored one.
            if (username != null && !username.equals("")) {
                if (newpass != null && !newpass.equals("")) {
                    if (newpasstwo != null && newpass.equals(newpasstwo)) {
                        goUserLoginData(username, uemail, newpass, newpasstwo);
                    } else {
                        makeTextinfo("两次新密码输入不一致");
                    }
                } else {
                    makeTextinfo("请输入新密码");
                }
            } else {
                makeTextinfo("用户名为空");
            }
        }

    }

    /**
     * Accepts the request only if the stored code is younger than the limit and, once decrypted,
     * equals codenum.
     */
    public void goUserLoginData(final String username, String codenum, String newpass, String newpasstwo){
        SharedPreferences userdataoklg = getSharedPreferences("user_setpassemail", 0);
        // With no stored time the default "0" is parsed, so the elapsed time is the whole current
        // epoch time, far above 1,800,000 ms, and the code is always rejected.
        String updatetime = userdataoklg.getString("updatetime", "0");
        // 验证码有效期 30 分钟
        if ((System.currentTimeMillis() - Long.parseLong(updatetime)) > 30 * 60 * 1000) {
            makeTextinfo("验证码无效");
        }else {
            String oldnumcode = userdataoklg.getString("numcode", "");
            Basekeyaes basekeyaes = new Basekeyaes();
            String dakewenxuebase = "";
            try {
                // The token joins the current time, a fixed marker and the email field, encrypts
                // the result and hex-encodes it. If anything here throws, token stays empty and
                // the code check below decides.
                dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis() + "_briledex.wenxue_" + uemail));
                oldnumcode = new String(basekeyaes.decrypt(oldnumcode)).trim();
            } catch (Exception e) {
            }
            // An empty result means no code was stored; both branches show the same message so the
            // user cannot tell which check failed.
            if (oldnumcode == null || oldnumcode.equals("")){
                makeTextinfo("验证码输入错误");
            } else if (!oldnumcode.equals(codenum)) {
                makeTextinfo("验证码输入错误");
            } else {
                // Cancelable, so the user can dismiss the dialog while the request is still
                // running; the handler's later dismiss is then harmless.
                progressDialog = ProgressDialog.show(this, null, "正在重设密码");
                progressDialog.setCancelable(true);
                String HTTPURLtj = "http://api.example/index.php?m=user&c=userpassback&f=setpass&appversion=" + getAppInfo();
                OkHttpClient client = new OkHttpClient();

                FormEncodingBuilder builder = new FormEncodingBuilder();
                builder.add("username", username);
                builder.add("codenum", codenum);
                builder.add("newpaypass", newpass);
                builder.add("newpaypassb", newpasstwo);
                builder.add("token", dakewenxuebase);
                Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
                Call call = client.newCall(request);
                // OkHttp calls back on a worker thread, so the callback only posts message codes
                // to mHandler.
                call.enqueue(new com.squareup.okhttp.Callback() {

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject jo1 = new JSONObject(response.body().string());
                            String statuserror = jo1.getString("statuserror");
                            // Status "0" maps to 200 (success) and "2" to 401 (wrong account,
                            // email or code). Any other status, a missing key or bad JSON maps to
                            // 404.
                            if (statuserror.equals("0")) {
                                mHandler.obtainMessage(200).sendToTarget();
                            } else if (statuserror.equals("2")){
                                mHandler.obtainMessage(401).sendToTarget();
                            }else{
                                mHandler.obtainMessage(404).sendToTarget();
                            }
                        } catch (JSONException e) {
                            mHandler.obtainMessage(404).sendToTarget();
                        }
                    }

                    @Override
                    public void onFailure(Request arg0, IOException arg1) {
                        // A network failure is shown to the user the same way as a server-side
                        // failure.
                        mHandler.obtainMessage(404).sendToTarget();
                    }
                });
            }
        }
    }
}
