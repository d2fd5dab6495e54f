/*
 * An Android screen that serves two modes chosen by the "leimu" intent extra. In one mode a user
 * applies to become an author by submitting an introduction and a chosen category. In the other
 * mode an existing author views their level and bond, raises the level, or leaves authorship.
 * Every server action is an OkHttp asynchronous POST carrying the user id and a time-based token,
 * both encrypted with Basekeyaes and hex-encoded. The callbacks run off the main thread, so they
 * only store results in fields and post a numeric code to mHandler, which shows messages and
 * updates views on the main thread.
 */
package com.briledex.dakewenxue.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.DBManager;
import com.briledex.dakewenxue.tools.DialogShow;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请作家
 */
public class OpenAuthor extends Allactivity {

    /**
     * Exactly one of the two panels is visible: oa_ll_up for the author-management mode,
     * oa_ll_open for the application form. onCreate chooses which.
     */
    private LinearLayout oa_ll_up,oa_ll_open;
    private TextView oa_tv_zj,oa_tv_bonds;
    private Button oa_bt_upauthor;

    private EditText pa_ed_txt;
    /**
     * Holds the trimmed introduction text read in gologinok; sent as the "txt" form field.
     */
    private String authortxt="";
    /**
     * Written by the tsauthor and getauthor callbacks on a background thread. It is only read in
     * mHandler case 200, after the message that follows the write.
     */
    private String bonds="";


    private Spinner mySpinner;
    private ArrayAdapter<String> adapter;
    private TextView myTextView;
    /**
     * Spinner entries: the placeholder "请选择" at position 0, then every title. Spinner position p
     * therefore corresponds to titleListarr[p-1].
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Parallel to titleListarr by index: childNavid[i] is the id sent for the title at
     * titleListarr[i].
     */
    String[] childNavid;
    String[] titleListarr;
    /**
     * oknavtitle is set by the spinner. oknavId is resolved from it only when the form is
     * submitted, so it stays "" until a matching title is found.
     */
    String oknavtitle = "";
    String oknavId = "";

    /**
     * The handler is created during activity construction on the main thread, so handleMessage
     * runs there and may touch views. Codes 0, 1 and 200 are successes, 401–406 are failures, and
     * each code comes from one of the network callbacks below.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:        // 申请作家成功
                    // The key is set before the broadcast goes out, so anything that handles the
                    // "com.briledex.dakewenxue" action sees the new key.
                    BroadInterface.setKey("recharge");
                    Intent intent = new Intent();
                    intent.setAction("com.briledex.dakewenxue");
                    OpenAuthor.this.sendBroadcast(intent);
                    makeTextinfo("申请成功，等待审核");
                    break;
                case 1:        // 提高作家成功
                    BroadInterface.setKey("recharge");
                    Intent intentb = new Intent();
                    intentb.setAction("com.briledex.dakewenxue");
                    OpenAuthor.this.sendBroadcast(intentb);
                    makeTextinfo("提升申请成功");
                    try {
                        // The level is raised locally instead of being re-read from the server.
                        // For example, "2" becomes "3". If vipnums is still "" because getauthor
                        // has not succeeded, parseInt throws and the value is left unchanged.
                        vipnums = String.valueOf(Integer.parseInt(vipnums) + 1);
                    } catch (NumberFormatException e) { // 等级还没读到时保持原样
                    }
                    // Reuses case 200 to redraw the level label and the bond amount that tsauthor
                    // has just stored.
                    mHandler.obtainMessage(200).sendToTarget();
                    break;
                case 200: //作家信息读取成功
                    // Only "1" to "5" change the label; any other value leaves the previous text
                    // in place. The bond line below is always rewritten.
                    if(vipnums.equals("1")){
                        oa_tv_zj.setText("作家一级");
                    }else if(vipnums.equals("2")){
                        oa_tv_zj.setText("作家二级");
                    }else if(vipnums.equals("3")){
                        oa_tv_zj.setText("作家三级");
                    }else if(vipnums.equals("4")){
                        oa_tv_zj.setText("作家四级");
                    }else if(vipnums.equals("5")){
                        oa_tv_zj.setText("作家五级");
                        // Level five is treated as the top, so the raise button is hidden from
                        // then on.
                        oa_bt_upauthor.setVisibility(View.GONE);
                    }
                    oa_tv_bonds.setText("账户保证金："+bonds);
                    break;

                case 401:// 申请中
                    makeTextinfo("你之前的申请正在审核");
                    break;
                case 402:// 余额不足
                    makeTextinfo("账户余额不足");
                    gopay();
                    break;
                case 404:// 网络连接超时
                    makeTextinfo("网络连接超时，请重试");
                    break;
                case 405:// 无效操作
                    makeTextinfo("无效操作，请联系客服");
                    break;
                case 406:
                    makeTextinfo("申请失败，最后一次发文或入驻未超过30天");
                    break;
            }
        }
    };

    /**
     * Empty until getauthor gets an "ok" reply carrying "vips"; case 1 increments it.
     */
    String vipnums ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_author);
        userData();
        TextView tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
        oa_ll_up = (LinearLayout)findViewById(R.id.oa_ll_up);
        oa_ll_open = (LinearLayout)findViewById(R.id.oa_ll_open);
        oa_bt_upauthor = (Button)findViewById(R.id.oa_bt_upauthor);

        // getStringExtra returns null when the extra is absent. The null check below turns that
        // into "" so the equals call cannot throw.
        String navid = "";
        try {
            navid = getIntent().getStringExtra("leimu");
        } catch (Exception e) {

        }
        if (navid == null) {
            navid = "";
        }
        if(navid.equals("upauthor")){
            tl_tv_title.setText("作家服务管理");
            // The request completes asynchronously. Its reply is processed on the main thread only
            // after onCreate returns, and by then oa_tv_zj and oa_tv_bonds below have been found.
            getauthor();
            oa_ll_up.setVisibility(View.VISIBLE);
            oa_ll_open.setVisibility(View.GONE);
        }else{
            tl_tv_title.setText("作家申请");
            oa_ll_open.setVisibility(View.VISIBLE);
            oa_ll_up.setVisibility(View.GONE);
        }
        oa_tv_zj = (TextView)findViewById(R.id.oa_tv_zj);
        oa_tv_bonds = (TextView)findViewById(R.id.oa_tv_bonds);

        pa_ed_txt = (EditText) findViewById(R.id.pa_ed_txt);

        TextView au_tv_jine = (TextView) findViewById(R.id.au_tv_jine);
        // points is an inherited field, shown with a currency prefix.
        au_tv_jine.setText("￥"+points);

        // 擅长领域分类
        list.add("请选择");
        DBManager dao = new DBManager(OpenAuthor.this);
        // Both strings are comma-separated and must have the same count and order. The ids are
        // looked up by the index of the matching title.
        childNavid = dao.GradesNavListId(0, "").split("\\,"); // 与标题同为 navid>0 的分类
        titleListarr = dao.GradesNavListTitle(0, "").split("\\,");
        for (int i = 0; i < titleListarr.length; i++) {
            list.add(titleListarr[i]);
        }
        mySpinner = (Spinner) findViewById(R.id.oi_Spinner_nav);
        //创建ArrayAdapter对象
        adapter = new ArrayAdapter<String>(OpenAuthor.this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//设置下拉列表的风格
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Only the displayed title is kept, including the placeholder. The id is found
                // later by text in gologinok.
                oknavtitle = adapter.getItem(position).toString();
                // 显示选择内容
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                myTextView.setText("NONE");
                parent.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Opens OpenAuthorItemList with leimu "mynav".
     */
    public void goOpenAuthorList(View view) {
        Intent intent = new Intent();
        intent.putExtra("leimu","mynav");
        intent.setClass(this, OpenAuthorItemList.class);
        startActivity(intent);
        flyInto();
    }

    // 设置作品的VIP与付费过期时间
    public void goOutTime(View v) {
        startActivity(new Intent(this, OpenAuthorOutTime.class));
        flyInto();
    }

    // 去发布
    public void goadditem(View v) {
        Intent intent = new Intent();
        intent.setClass(this, OpenItem.class);
        startActivity(intent);
    }
    // 去提升
    public void goupnum(View v) {
        // The level raise costs an extra bond, so tsauthor runs only after the user confirms in
        // this dialog.
        DialogShow.Builder builder = new DialogShow.Builder(OpenAuthor.this);
        builder.setMessage("提升作家等级需要提升相应保证金，详情请看下方注释。");
        builder.setTitle("温馨提示");
        builder.setNegativeButton("暂不提升", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("立即提升", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tsauthor();
            }
        });
        builder.create().show();
    }

    // 去清退
    public void goclear(View v) {
        // Leaving authorship is sent only after confirmation. The server can still refuse with
        // code "6", which is shown through case 406.
        DialogShow.Builder builder = new DialogShow.Builder(OpenAuthor.this);
        builder.setMessage("最后一次发布文章后30日方可提交申请。\n确定退出作家吗");
        builder.setTitle("温馨提示");
        builder.setNegativeButton("继续贡献", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("坚决离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitauthor();
            }
        });
        builder.create().show();
    }

    public void gologinok(View v) {
        // Without a network the request is never built; the user gets the inherited no-network
        // message.
        if (!isNetworkAvailable(OpenAuthor.this)) {
            makeTextNoNet();
        } else {
            // Prefixing "" turns the Editable into a String before trimming. Whitespace-only input
            // therefore counts as empty.
            authortxt = ("" + pa_ed_txt.getText()).toString().trim();
            if (authortxt == null || authortxt.equals("")) {
                makeTextinfo("请填写简介");
            } else {
                // 查找所选分类的id
                for (int i = 0; i < titleListarr.length; i++) {
                    if (titleListarr[i].equals(oknavtitle)) {
                        oknavId = childNavid[i];
                    }
                }
                // Both the id and the title must be non-empty before anything is sent.
                if (oknavId == null || oknavId.equals("") || oknavtitle.equals("")) {
                    makeTextinfo("请选择擅长领域");
                } else {
                    Basekeyaes basekeyaes = new Basekeyaes();
                    String baseuid = "";
                    String dakewenxuebase = "";
                    try {
                        // The token is the current time in milliseconds joined to a fixed suffix,
                        // then encrypted and hex-encoded. If encryption throws, both values stay
                        // "" and the request is still sent with empty fields.
                        dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+ "_briledex.wenxue"));
                        baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
                    } catch (Exception e) {
                    }
                    // The action is selected through query parameters on the inherited base
                    // address, with the app version appended.
                    String HTTPURLtj = webDomain + webPhp
                            + "m=wenxue&c=authoropen&f=openauthor&appversion="
                            + getAppInfo();
                    OkHttpClient client = new OkHttpClient();
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    builder.add("userid", baseuid);
                    builder.add("txt", authortxt);
                    builder.add("leimu", oknavId);
                    // 增加验证
                    builder.add("token", dakewenxuebase);
                    Request request = new Request.Builder().url(HTTPURLtj)
                            .post(builder.build()).build();
                    Call call = client.newCall(request);
                    // enqueue returns at once; the callback runs on an OkHttp worker thread, which
                    // is why results go through mHandler.
                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Response response)
                                throws IOException {
                            // Reply mapping: "ok" → 0, "8" → 402, which shows insufficient balance
                            // and opens payment, "no" → 401 (an application is already under
                            // review), and anything else → 404. A body that is not JSON, or lacks
                            // "statuserror", is swallowed and posts nothing, so the user sees no
                            // message.
                            try {
                                String body = response.body().string();
                                JSONObject jo1 = new JSONObject(body);
                                String statuserror = jo1
                                        .getString("statuserror");
                                if (statuserror.equals("ok")) {
                                    mHandler.obtainMessage(0).sendToTarget();
                                } else if (statuserror.equals("8")) {
                                    mHandler.obtainMessage(402).sendToTarget();
                                } else if (statuserror.equals("no")) {
                                    mHandler.obtainMessage(401).sendToTarget();
                                } else {
                                    mHandler.obtainMessage(404).sendToTarget();
                                }
                            } catch (JSONException e) {
                            }
                        }
                        @Override
                        public void onFailure(Request arg0, IOException arg1) {
                            // Transport failures are shown as a timeout through case 404.
                            mHandler.obtainMessage(404).sendToTarget();
                        }
                    });

                }
            }
        }
    }

    // 去支付
    public void gopay(){
        // Opens UserPay; reached from case 402 when the server reports insufficient balance.
        Intent intent = new Intent();
        intent.setClass(this, UserPay.class);
        startActivity(intent);
        flyInto();
    }

    // 退出作家
    public void exitauthor() {
        if (!isNetworkAvailable(OpenAuthor.this)) {
            makeTextNoNet();
        } else {
            // userData() is called before userid is read and encrypted, as in tsauthor and
            // getauthor.
            userData();
            Basekeyaes basekeyaes = new Basekeyaes();
            String baseuid = "";
            String dakewenxuebase = "";
            try {
                dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System
                        .currentTimeMillis() + "_briledex.wenxue"));
                baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
            } catch (Exception e) {
            }
            String HTTPURLtj = webDomain + webPhp
                    + "m=wenxue&c=authorexit&appversion=" + getAppInfo();
            OkHttpClient client = new OkHttpClient();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("userid", baseuid);
            builder.add("token", dakewenxuebase);
            Request request = new Request.Builder().url(HTTPURLtj)
                    .post(builder.build()).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        String body = response.body().string();
                        JSONObject jo1 = new JSONObject(body);
                        String statuserror = jo1.getString("statuserror");
                        // On success the stored "isauthor" flag is set to "0" and committed before
                        // the message is posted. Any screen reading userData afterwards therefore
                        // sees the change.
                        if (statuserror.equals("ok")) {
                            // 更新本地信息
                            SharedPreferences sp = getSharedPreferences("userData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("isauthor", "0");
                            editor.commit();
                            // Reuses code 0, so the same broadcast and message as a successful
                            // application follow.
                            mHandler.obtainMessage(0).sendToTarget();
                        } else if (statuserror.equals("6")) {
                            // Code "6" maps to case 406, the 30-day rule message. Any other status
                            // maps to 404.
                            mHandler.obtainMessage(406).sendToTarget();
                        } else {
                            mHandler.obtainMessage(404).sendToTarget();
                        }
                    } catch (JSONException e) {
                    }
                }
                @Override
                public void onFailure(Request arg0, IOException arg1) {
                    mHandler.obtainMessage(404).sendToTarget();
                }
            });
        }
    }

    // 提升作家
    public void tsauthor() {
        if (!isNetworkAvailable(OpenAuthor.this)) {
            makeTextNoNet();
        } else {
            userData();
            Basekeyaes basekeyaes = new Basekeyaes();
            String baseuid = "";
            String dakewenxuebase = "";
            try {
                dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System
                        .currentTimeMillis() + "_briledex.wenxue"));
                baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
            } catch (Exception e) {
            }
            // Same endpoint controller as exitauthor, with f=tjvip selecting the level raise.
            String HTTPURLtj = webDomain + webPhp
                    + "m=wenxue&c=authorexit&f=tjvip&appversion="
                    + getAppInfo();
            OkHttpClient client = new OkHttpClient();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("userid", baseuid);
            builder.add("token", dakewenxuebase);
            Request request = new Request.Builder().url(HTTPURLtj)
                    .post(builder.build()).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        String body = response.body().string();
                        JSONObject jo1 = new JSONObject(body);
                        String statuserror = jo1.getString("statuserror");
                        // On success the reply carries the new bond and the new balance. The
                        // balance is saved under "jine" in userData, and the bond is stored for
                        // case 1 → 200 to display.
                        if (statuserror.equals("ok")) {
                            // 更新对应的余额信息
                            bonds = jo1.getString("bonds");
                            String pointsss = jo1.getString("jine");
                            SharedPreferences sp = getSharedPreferences("userData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("jine", pointsss);
                            editor.commit();
                            mHandler.obtainMessage(1).sendToTarget();
                        } else if (statuserror.equals("8")) {
                            // "8" means the balance cannot cover the extra bond; case 402 then
                            // opens the payment screen.
                            mHandler.obtainMessage(402).sendToTarget();
                        } else if (statuserror.equals("no")) {
                            // "no" is shown as an invalid operation through case 405.
                            mHandler.obtainMessage(405).sendToTarget();
                        } else {
                            mHandler.obtainMessage(404).sendToTarget();
                        }
                    } catch (JSONException e) {
                    }
                }
                @Override
                public void onFailure(Request arg0, IOException arg1) {
                    mHandler.obtainMessage(404).sendToTarget();
                }
            });
        }
    }


    // 获取申请作家数据信息
    public void getauthor() {
        // Unlike the other requests, nothing is shown without a network, and failures are ignored
        // too. The panel then keeps the layout's default texts.
        if (isNetworkAvailable(OpenAuthor.this)) {
            userData();
            Basekeyaes basekeyaes = new Basekeyaes();
            String baseuid = "";
            String dakewenxuebase = "";
            try {
                dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System
                        .currentTimeMillis() + "_briledex.wenxue"));
                baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
            } catch (Exception e) {
            }
            // f=getvip reads the current level and bond.
            String HTTPURLtj = webDomain + webPhp
                    + "m=wenxue&c=authorexit&f=getvip&appversion="
                    + getAppInfo();
            OkHttpClient client = new OkHttpClient();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("userid", baseuid);
            builder.add("token", dakewenxuebase);
            Request request = new Request.Builder().url(HTTPURLtj)
                    .post(builder.build()).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        String body = response.body().string();
                        JSONObject jo1 = new JSONObject(body);
                        String statuserror = jo1.getString("statuserror");
                        if (statuserror.equals("ok")) {
                            // Both fields are written before message 200 is posted, so case 200
                            // reads the new values. A status other than "ok" posts nothing.
                            vipnums = jo1.getString("vips");
                            bonds = jo1.getString("bonds");
                            mHandler.obtainMessage(200).sendToTarget();
                        }
                    } catch (JSONException e) {
                    }
                }
                // A failed read is ignored; no timeout message is shown for this background fetch.
                @Override
                public void onFailure(Request arg0, IOException arg1) {
                }
            });
        }
    }



}
