/*
 * Shows a paged list of one author's articles and lets the user open an article or, on their own
 * list, choose to continue it as a serial. onCreate takes the author id from the intent, attaches
 * the adapter to chatList and requests page 1. Scrolling to the bottom requests the next page.
 * Each request starts on a new thread and posts an encrypted uid and token with OkHttp. The
 * response callback parses rows into pageRows and reports through mHandler with code 0 (rows), 301
 * (bad JSON, retry) or 404 (failure); only the handler appends to chatList and redraws.
 */
package com.briledex.dakewenxue.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.item.ItemListImgAdapt;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadCasts;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.DialogShow;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAuthorItemList extends BroadCasts {
    private ListView articleListView;
    private TextView tl_tv_title;
    private ImageView tl_iv_add;
    private LinearLayout body_ll;
    private View body_fl;
    private List<ArticleJson> list;
    private LruCache<String, BitmapDrawable> mImageCache;

    /**
     * Rows behind the adapter, each a map with the keys listed in from. The handler appends to it
     * on the main thread just before notifyDataSetChanged, so the list and adapter change
     * together.
     */
    private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
    // 网络线程解析出的本页条目，交给主线程加入chatList
    private ArrayList<HashMap<String, Object>> pageRows;
    // 下一页的请求还没有结果时为true
    boolean loadingMore = false;
    private ItemListImgAdapt adapter = null;

    /**
     * Current page and last page as strings from the latest response. Both start empty and so
     * compare equal, which means a bottom scroll before page 1 arrives only hides the loading
     * text.
     */
    private String PageNum = "";
    private String pagesize = "";
    /**
     * The "leimu" extra. "mynav" gives the own-list titles and a serial-or-view dialog on tap;
     * "yournav" takes the title and avatar from the response; anything else opens articles
     * directly.
     */
    private String leimuSetting = "";

    private TextView am_tv_loadmore;
    private ScrollView ai_sv_all;
    private LinearLayout am_ll_body;

    private ImageView am_iv_vip;
    private ImageView am_iv_logo;
    private String imgUrl = "";

    private String goUrl = "";
    private String isvip = "";
    private TextView am_tv_title;
    private String auserid = "";

    //适配中的项目
    String[] from = {"title", "fufei", "price", "pid"};
    private long proid = 0;

    //统计加载页面次数
    int loadnums = 0;
    int twoLoadnum = 0;
    int scrollheight = 0;

    /**
     * Counts every netArticle call since creation, across all pages. A 301 retry happens only
     * while it is below 20, and it uses reloadpagenum, the page asked for last.
     */
    int reLoadNum = 0;
    String reloadpagenum = "";
    String nicknames = "";
    String uimgs = "";
    String errortxt = "";
    String chapters = "";

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_author_articlelist);
        userData();

        try {
            // Reads the list mode and the author whose articles are listed.
            leimuSetting = getIntent().getStringExtra("leimu");
            auserid = getIntent().getStringExtra("userid");
        } catch (Exception e) {

        }
        // With no author id in the intent, the inherited userid is listed instead.
        if (auserid == null || auserid.equals("")) {
            auserid = userid;
        }

        am_iv_logo = (ImageView) findViewById(R.id.am_iv_logo);
        try {
            // The avatar starts as the locally saved user.jpg, or the bundled user_logo if that
            // file does not decode; both are rounded with radius 100. For "yournav" ListViewShow
            // later replaces it with the author's image from the response.
            File path = Environment.getExternalStorageDirectory();
            if (path.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(path + "/dakewenxue/image/user.jpg", null);
                if (bmp != null) {
                    am_iv_logo.setImageBitmap(ToRundImg.toRoundCornerw(bmp, 100));
                } else {
                    am_iv_logo.setImageBitmap(ToRundImg.toRoundCornerw(((BitmapDrawable) getResources().getDrawable(R.drawable.user_logo)).getBitmap(), 100));
                }
            }
        } catch (Exception e) {

        }
        tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
        am_tv_loadmore = (TextView) findViewById(R.id.bt_loading_text);
        articleListView = (ListView) findViewById(R.id.am_lv_webshow);
        adapter = new ItemListImgAdapt(OpenAuthorItemList.this, chatList, from, 1, isNoLoadImg());
        articleListView.setAdapter(adapter);
        articleListView.setSelection(scrollheight);
        setListViewHeight(articleListView);
        am_tv_title = (TextView) findViewById(R.id.am_tv_title);

        if (leimuSetting.equals("mynav")) {
            tl_tv_title.setText("我发布的文章");
            am_tv_title.setText("我发布的文章\n选择相应的文章发布连载，自动归类到当前文章章节下面");
        }

        articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {

                            // Example: PageNum "2" and PageSize "5" request page "3"; once PageNum
                            // reaches "5" the loading text is hidden and nothing is requested.
                            if (PageNum.equals(pagesize)) {
                                am_tv_loadmore.setVisibility(View.GONE);
                            } else if (!loadingMore) {
                                loadingMore = true;
                                am_tv_loadmore.setVisibility(View.VISIBLE);
                                twoLoadnum++;
                                //底部加载
                                articleListShow(String.valueOf(Long.parseLong(PageNum) + 1),auserid);
                            }

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Without a network only a message is shown and nothing is loaded.
        if (isNetworkAvailable(OpenAuthorItemList.this)) {
            articleListShow("1",auserid);
        } else {
            makeTextinfo("当前没有可用网络");
        }
    }

    private void articleListShow(String loadpagenums,String userid) {
        // netArticle only builds and enqueues the call, so this thread ends quickly; any exception
        // thrown while doing so is turned into a 404 message.
        Thread netArticle = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    netArticle(loadpagenums,userid);
                } catch (Exception e) {
                    mHandler.obtainMessage(404).sendToTarget();
                }
            }
        });
        netArticle.start();
    }


    private void netArticle(String loadpagenums,String userid) {
        // Incremented before the request, so the first attempt for page 1 already makes the count
        // 1.
        reLoadNum++;
        reloadpagenum = loadpagenums;
        String dakewenxuebase = "";
        String baseuid = "";
        Basekeyaes basekeyaes = new Basekeyaes();
        try {
            // The token is the current time in milliseconds plus a fixed suffix, encrypted and
            // hex-encoded; the uid is encrypted the same way. If either fails, a 404 is reported
            // and no request is made.
            dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt((System.currentTimeMillis() + "") + "_briledex.wenxue"));
            baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
        } catch (Exception e) {
            mHandler.obtainMessage(404).sendToTarget();
            return;
        }
        // The page number travels in the query string, the uid and token in the POST body.
        String articleurl = webDomain + webPhp + "m=wenxue&c=itemauthorlist&page=" + loadpagenums+"&appversion="+getAppInfo();
        list = new ArrayList<ArticleJson>();

        //POST传输加密参数
        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", baseuid);
        builder.add("token", dakewenxuebase);
        Request request = new Request.Builder().url(articleurl).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mHandler.obtainMessage(404).sendToTarget();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A fresh list for each response; addTextToList fills it, and the whole list is
                // handed to the handler as msg.obj.
                pageRows = new ArrayList<HashMap<String, Object>>();
                try {
                    JSONObject json = new JSONObject(response.body().string());

                    // Any status other than "ok" ends the request with 404 before paging fields
                    // are read.
                    String statuserror = json.getString("statuserror");
                    if (!statuserror.equals("ok")) {
                        mHandler.obtainMessage(404).sendToTarget();
                        return;
                    }
                    json.getString("chapters").trim();
                    // A missing key throws JSONException, which becomes code 301 and a retry of
                    // the same page.
                    PageNum = json.getString("PageNum").trim();
                    pagesize = json.getString("PageSize").trim();
                    nicknames = json.getString("nickname").trim();
                    uimgs = json.getString("uimg").trim();
                    chapters = json.getString("chapters").trim();

                    JSONObject ja = json.getJSONObject("paramz");

                    // Rows come from paramz.feeds. Title, price and VIP flag sit in each feed's
                    // data object, while pid sits on the feed itself.
                    JSONArray jsonArry = ja.getJSONArray("feeds");
                    for (int i = 0; i < jsonArry.length(); i++) {
                        JSONObject fromJason = jsonArry.getJSONObject(i);
                        JSONObject to = fromJason.getJSONObject("data");

                        String title = to.getString("subject").trim();
                        String prices = to.getString("price").trim();
                        String isvip = to.getString("isvip").trim();
                        String listProId = fromJason.getString("pid").trim();

                        //付费文章区分VIP标记
                        if (!prices.equals("0.00")) {
                            if (isvip.equals("2")) {
                                isvip = "2";
                            } else {
                                isvip = "1";
                            }
                        }

                        addTextToList(title, isvip, prices, listProId);
                    }
                } catch (JSONException e) {
                    mHandler.obtainMessage(301).sendToTarget();
                    return;
                }
                mHandler.obtainMessage(0, pageRows).sendToTarget();
            }


        });
    }

    /**
     * Adds one row map with the adapter keys to pageRows. It must only be called after onResponse
     * has created pageRows.
     */
    protected void addTextToList(String title, String fufei, String price, String listProId) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("title", title);
        map.put("fufei", fufei);
        map.put("price", price);
        map.put("pid", listProId);

        pageRows.add(map);
    }

    /**
     * Runs on the main thread after new rows were appended. It refreshes the adapter, updates
     * header text, hides the loading text and sets the item click listener again for each page.
     */
    private void ListViewShow() {
        adapter.notifyDataSetChanged();
        if (leimuSetting.equals("yournav")) {
            tl_tv_title.setText(nicknames + "发布的文章");
            if (uimgs != null && !uimgs.equals("")) {
                NetImageShow netImageShow = new NetImageShow(am_iv_logo, true);
                netImageShow.execute(uimgs);
            }
        }

        // chapters is the total article count from the latest response.
        am_tv_title.setText("共" + chapters + "篇（连载文章算一篇）");

        am_tv_loadmore.setVisibility(View.GONE);
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundResource(R.color.text_fcefe4);
                // The pid is read from a TextView inside the tapped row, not from chatList by
                // position.
                TextView pt_item_list_pid = (TextView) view.findViewById(R.id.pt_item_list_pid);
                getpro(pt_item_list_pid.getText().toString().trim());
            }
        });
    }

    //进行文章打开
    public void getpro(final String ids) {
        if (leimuSetting.equals("mynav")){
            showAuthorGo(ids);
        }else{
            getGopro(ids);
        }
    }

    //打开连载发布页
    public void getLzpro(final String ids) {
        Intent intent = new Intent();
        intent.putExtra("pid", ids);
        intent.setClass(OpenAuthorItemList.this, OpenItem.class);
        startActivity(intent);
        flyInto();
    }

    //查看文章
    public void getGopro(final String ids) {
        // The shared key is set before the broadcast is sent, and both happen before the Item
        // activity starts.
        BroadInterface.setKey("itemlistgo");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.briledex.dakewenxue");
        sendBroadcast(broadcastIntent);
        Intent intent = new Intent();
        intent.putExtra("pid", ids);
        intent.setClass(OpenAuthorItemList.this, Item.class);
        startActivity(intent);
        flyInto();
    }

    //选择连载或查看文章
    public void showAuthorGo(final String ids) {
        // Negative button views the article, positive button opens the serial page; each dismisses
        // the dialog first.
        DialogShow.Builder builder = new DialogShow.Builder(OpenAuthorItemList.this);
        builder.setMessage("连载文章或者前往查看文章");
        builder.setTitle("欢迎您");
        builder.setNegativeButton("查看本文", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getGopro(ids);
            }
        });
        builder.setPositiveButton("连载本文", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getLzpro(ids);
            }
        });

        builder.create().show();
    }

    public void logoBitMap(String url) {
        NetImageShow netImageShow = new NetImageShow(am_iv_logo, false);
        netImageShow.execute(url);
    }

    // 创建一个Handler
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A 301 leaves loadingMore set, so the automatic retry counts as the same pending
            // load.
            if (msg.what != 301) {
                loadingMore = false;
            }
            switch (msg.what) {
                case 0:
                    chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    ListViewShow();
                    loadnums++;
                    break;
                case 301:
                    // Retries stop once reLoadNum reaches 20, counted over all requests, not per
                    // page.
                    if (reLoadNum < 20) {
                        articleListShow(reloadpagenum,auserid);
                    }
                    break;
                case 404:
                    makeTextinfo("获取数据失败");
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
