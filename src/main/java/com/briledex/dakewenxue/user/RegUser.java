/*
 * Runs the sign-up screen: it checks a user name and a password typed twice, stores the name and a
 * Base64 copy of the password locally, and posts encrypted values to the server. gologinok
 * validates the form, saves the login data, shows a progress dialog and calls goUserLoginData. The
 * OkHttp callback stores the returned profile through baocunuserdata and sends the server's status
 * number to handler. On the main thread, handler closes the dialog and, on status 0, loginok
 * broadcasts the login and closes the screen.
 */
package com.briledex.dakewenxue.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.briledex.dakewenxue.webview.SingleWeb;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegUser extends Allactivity {
    private EditText uname;
    private EditText pword;
    private EditText twopword;

    private String username;
    private String passwd;
    private String passwdb;


    private ProgressDialog progressDialog;
    /**
     * msg.what is the server's statuserror, or 404 for a network or parse failure. Only 0 counts
     * as success; every other value shows the same failure message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 0) {
                makeTextinfo("注册成功");
                loginok();
            } else {
                makeTextinfo("注册失败，请重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is tinted only from API 19, where a translucent status bar is available.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.text_9dc8ea);
        }
        setContentView(R.layout.user_register);
        uname = (EditText) findViewById(R.id.ur_et_usernme);
        pword = (EditText) findViewById(R.id.ur_et_pass);
        twopword = (EditText) findViewById(R.id.ur_et_twopass);
        ImageView aa_iv_authorlogo = (ImageView) findViewById(R.id.aa_iv_authorlogo);
         // Uses the saved user picture with radius-100 rounded corners if it decodes, otherwise
         // the bundled logo; exceptions are ignored.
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
     * Opens a bundled asset page in SingleWeb through the "gourl" extra; goabout below works the
     * same way with a different page.
     */
    public void goregxy(View view) {
        Intent intent = new Intent();
        intent.putExtra("gourl", "file:///android_asset/reg.html");
        intent.setClass(this, SingleWeb.class);
        startActivity(intent);
        flyInto();
    }

    public void goabout(View view) {
        Intent intent = new Intent();
        intent.putExtra("gourl", "file:///android_asset/about.html");
        intent.setClass(this, SingleWeb.class);
        startActivity(intent);
        flyInto();
    }

    public void gologinok(View view) {
        if (!isNetworkAvailable(this)) {
            makeTextNoNet();
        } else {
            // The name passes through two StringCheck filters and is accepted only if the result
            // equals the trimmed input. Any character the filters change or drop makes it differ,
            // and the user is told which characters are allowed.
            username = StringCheck.StringHtml(StringCheck.StringUsername(uname.getText().toString().trim()));
            if (username != null && username.equals(uname.getText().toString().trim())) {
                passwd = pword.getText().toString().trim();
                passwdb = twopword.getText().toString().trim();
                // EditText.length() counts the untrimmed text, so "abcd" (4) fails the 5-character
                // minimum and "abcde" passes.
                int unamelen = uname.length();
                int pwordlen = pword.length();
                if (unamelen < 5) {
                    makeTextinfo("用户名不能低于5个字符");
                    return;
                }
                if (pwordlen < 6) {
                    makeTextinfo("密码位数不少于6位");
                    return;
                }
                if (!passwd.equals(passwdb)) {
                    makeTextinfo("两次密码输入不一致");
                    return;
                }

                // 保存本地
                String pwdstrBase = new String(Base64.encode(passwd.getBytes(), Base64.DEFAULT));
                // Saved under "userlogindata" with remember_password set before the request is
                // sent, so these values stay stored whatever the server answers.
                SharedPreferences.Editor editor = getSharedPreferences("userlogindata", 0).edit();
                editor.putBoolean("remember_password", true);
                editor.putString("username", username);
                editor.putString("password", pwdstrBase);
                editor.commit();

                // Shown before goUserLoginData so the handler always has a dialog to dismiss when
                // the reply arrives.
                progressDialog = ProgressDialog.show(this, null, "正在注册");
                progressDialog.setCancelable(true);
                goUserLoginData(username);
            } else {
                makeTextinfo("用户名只能是字母或数字或邮箱");
                return;
            }
        }

    }

    /**
     * The name, both passwords and a time-based token are each encrypted and hex-encoded from the
     * instance fields set in gologinok. tuname is only passed on, unencrypted, to baocunuserdata.
     */
    public void goUserLoginData(final String tuname){
        Basekeyaes basekeyaes = new Basekeyaes();
        String dakewenxuebase = "";
        String tname = "", tpwd = "", tpwdb = "";
        try {
            // If any encryption throws, the method shows a failure message and returns before
            // building a request.
            dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
            tname = Basekeyaes.bytesToHex(basekeyaes.encrypt(username));
            tpwd = Basekeyaes.bytesToHex(basekeyaes.encrypt(passwd));
            tpwdb = Basekeyaes.bytesToHex(basekeyaes.encrypt(passwdb));
        } catch (Exception e) {
            makeTextinfo("注册失败，稍后重试！");
            return;
        }

        // The address is built from webDomain and webPhp, taken from Allactivity, plus the app
        // version.
        String HTTPURLtj = webDomain + webPhp + "m=user&c=wenxueuser&f=register_save&appversion=" + getAppInfo();
        OkHttpClient client = new OkHttpClient();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("username", tname);
        builder.add("password", tpwd);
        builder.add("passwordb", tpwdb);
        builder.add("token", dakewenxuebase);
        Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jo1 = new JSONObject(response.body().string());
                    // Read as an int here, unlike the reset screen's string compare; a missing key
                    // or non-numeric value throws JSONException and becomes 404.
                    int statuserror = jo1.getInt("statuserror");
                    if (statuserror == 0) {
                        String userid = jo1.getString("userid");
                        String nickname = jo1.getString("nickname");
                        String uimg = jo1.getString("uimg");
                        String jine = jo1.getString("jine");
                        String isvip = jo1.getString("isvip");
                        String vipendtime = jo1.getString("vipendtime");
                        String isauthor = jo1.getString("isauthor");
                        // The profile fields are read only on success; if any one is missing, the
                        // JSONException path sends 404 even though the status was 0.
                        baocunuserdata(userid, tuname, nickname, uimg, jine, isvip, vipendtime, isauthor, true);
                    }
                    // Sent after baocunuserdata has run, so the stored data is in place before
                    // loginok broadcasts the login.
                    handler.sendEmptyMessage(statuserror);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(404);
                }
            }

            @Override
            public void onFailure(Request arg0, IOException arg1) {
                handler.sendEmptyMessage(404);
            }
        });
    }

    /**
     * Sets the "loginok" key in BroadInterface before broadcasting the app's action, so receivers
     * can read the key when the broadcast arrives; then the screen closes.
     */
    private void loginok() {
        BroadInterface.setKey("loginok");
        Intent intent = new Intent();
        intent.setAction("com.briledex.dakewenxue");
        sendBroadcast(intent);//发送广播
        finish();
    }

    /**
     * Back simply finishes the activity, with no extra transition.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
