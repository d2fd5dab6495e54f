/*
 * Shows one work's chapter catalog. It reads the work id from the launching intent and fetches
 * catalog pages with OkHttp off the main thread. Each parsed page goes back to the main thread
 * through mHandler, which appends the rows to chatList and refreshes the adapter. The first page
 * applied also fills the header and the resume-reading link from the local database. Reaching the
 * list bottom or tapping the load-more label asks for the next page while PageNum differs from
 * pagesize, and the sort button flips the order and reloads from page 1. Opening a chapter sets a
 * shared broadcast key, and a broadcast whose key is "itemgo" closes this screen.
 */
package com.briledex.dakewenxue.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadCasts;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.DBManager;
import com.briledex.dakewenxue.tools.GestureListener;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章目录页面
 *
 */
public class ItemList extends BroadCasts {
    private TextView tl_tv_title;
    private ImageView tl_iv_add;
    private TextView tl_tv_righttitle;

    private LinearLayout am_ll_body;
    // logo显示ImageView对象
    private ImageView am_iv_logo, am_iv_vip;
    // 初始化变量

    private String isvip = "", refrom = "";

    /**
     * Rows backing the adapter, one map per chapter keyed by the names in from; only changed on
     * the main thread, in handler case 0 and in newLoadList.
     */
    private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
    // 网络线程解析出的本页条目，交给主线程加入chatList
    private ArrayList<HashMap<String, Object>> pageRows;
    // 下一页的请求还没有结果时为true
    boolean loadingMore = false;
    // 图片内存缓存
    private LruCache<String, BitmapDrawable> mImageCache;
    // listview数据加载
    private ItemListImgAdapt adapter = null;
    /**
     * Header values written by the network callback on its own thread and read on the main thread
     * once case 0 arrives.
     */
    private String listLogo, title, nickname, areward, itempv, chapters;
    private TextView am_tv_title, am_tv_author, am_tv_pv, am_tv_jine,
            am_tv_chapter, am_tv_loadmore;
    private LinearLayout body_ll;
    private ScrollView ai_sv_all;
    /**
     * Row keys handed to the adapter; they must match the keys addTextToList puts into each map.
     */
    String[] from = { "title", "fufei", "price", "pid" };
    /**
     * isdesc is the order flag the server reports, isqdesc is the order sent as the isdes
     * parameter, and PageNum and pagesize are compared as strings, with pagesize treated as the
     * last page number.
     */
    private String isdesc = "", isqdesc = "", isend = "", PageNum = "",
            pagesize = "";
    /**
     * Work id parsed from the intent; 0 means it was missing or unparsable.
     */
    private long proid = 0;
    private String itemShow = "no";
    // 加载次数计数
    int loadnums = 0, twoLoadnum = 0, reLoadNum = 0;
    /**
     * Page of the latest request, reused when a parse error triggers a retry.
     */
    String reloadpagenum = "";

    private ListView articleListView;

    private List<ArticleJson> list;
    /**
     * Created on the main thread, so every message it handles runs there. Codes: 0 carries a page
     * of rows, 301 means the reply could not be parsed and is retried, 404 means the request
     * failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A retry keeps the request in flight, so only the other outcomes clear the flag that
            // blocks another next-page request.
            if (msg.what != 301) {
                loadingMore = false;
            }
            // 这个是在Looper不断的循环查询有没有信息过来，如果收到消息就执行，下面是接收消息后执行的操作。

            switch (msg.what) {
            // The UI Thread will handle all Widget.
            case 0:
                // msg.obj is the pageRows list built for this response.
                chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                adapter.notifyDataSetChanged();
                am_tv_loadmore.setVisibility(View.GONE);
                // First page only: hide the body_fl view and fill the header from the fields
                // parsed with it.
                if (loadnums == 0) {
                    body_fl.setVisibility(View.GONE);
                    ItemViewShow();
                }
                // Re-measure the list height now that the row count has changed.
                ItemList.setListViewHeight(articleListView);
                loadnums++;
                break;
            case 301:
                // reLoadNum rises once per request of any kind; for example, after 20 earlier
                // requests a parse error sends no retry.
                if (reLoadNum < 20) {
                    articleListShow(reloadpagenum);
                }
                break;
            case 404:
                // A failure before any user-requested next page closes the screen; later failures
                // only show the toast.
                if (twoLoadnum == 0) {
                    finish();
                }
                makeTextinfo("获取数据失败");
                break;

            }
        }
    };

    String lastReadId = "";
    private TextView ai_tv_lastid;
    private View body_fl;
    String onlineId = "";

    /**
     * Builds the views, validates the work id, wires the paging triggers, requests page 1 and
     * registers the broadcast receiver.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当系统版本为4.4或者4.4以上时可以使用沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            setTranslucentStatus(true);
            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintResource(R.color.text_3a3a3a);
        }
        setContentView(R.layout.article_menu);
        body_ll = (LinearLayout) findViewById(R.id.body_ll);
        // Same view as body_ll; it stays hidden until the first page fills the header.
        am_ll_body = (LinearLayout) findViewById(R.id.body_ll);

        ai_sv_all = (ScrollView) findViewById(R.id.ai_sv_all);
        body_ll.setLongClickable(true);
        // Swipes on the body go to MyGestureListener, where a right swipe closes the screen.
        body_ll.setOnTouchListener(new ItemList.MyGestureListener(this));
        am_ll_body.setVisibility(View.GONE);
        body_fl = findViewById(R.id.body_fl);

        tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
        tl_tv_title.setText("目录浏览");
        tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
        ImageView tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
        tl_iv_right.setVisibility(View.GONE);
        tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
        tl_tv_righttitle.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.anniu_blue));
        // The label names the order the button switches to, not the order shown now.
        tl_tv_righttitle.setText("正序");
        tl_tv_righttitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newLoadList();
            }
        });
        tl_iv_add.setImageDrawable((BitmapDrawable) getResources().getDrawable(
                R.drawable.ic_w_reward_w));

        // A missing pid makes parseLong throw, leaving proid at 0 and skipping the other two
        // extras.
        try {
            proid = Long.parseLong(getIntent().getStringExtra("pid"));
            itemShow = getIntent().getStringExtra("itemShow");
            refrom = getIntent().getStringExtra("refrom");
        } catch (Exception e) {
        }
        // When the pid extra is null, proid is 0, so the check stops before equals is called on
        // null. finish() does not end onCreate, so setup below still runs.
        if (proid == 0 || getIntent().getStringExtra("pid").equals("")) {
            finish();
        }

        am_iv_logo = (ImageView) findViewById(R.id.am_iv_logo);
        am_iv_vip = (ImageView) findViewById(R.id.am_iv_vip);
        am_tv_title = (TextView) findViewById(R.id.am_tv_title);
        am_tv_author = (TextView) findViewById(R.id.am_tv_author);
        am_tv_pv = (TextView) findViewById(R.id.am_tv_pv);
        am_tv_jine = (TextView) findViewById(R.id.am_tv_jine);
        am_tv_chapter = (TextView) findViewById(R.id.am_tv_chapter);
        am_tv_loadmore = (TextView) findViewById(R.id.am_tv_loadmore);
        ai_tv_lastid = (TextView) findViewById(R.id.ai_tv_lastid);
        articleListView = (ListView) this.findViewById(R.id.am_lv_webshow);
        // The adapter must exist before any page arrives, because case 0 calls
        // notifyDataSetChanged on it.
        ListViewShow();
        articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (loadingMore) { // 这一页正在加载，等它的回答
                        } else if (!PageNum.equals(pagesize)) {
                            loadingMore = true;
                            am_tv_loadmore.setVisibility(View.VISIBLE);
                            twoLoadnum++;
                            articleListShow(String.valueOf(Long
                                    .parseLong(PageNum) + 1));
                        } else {
                            am_tv_loadmore.setVisibility(View.GONE);
                        }
                    }
                    break;

                }
            }

            // firstVisibleItem:当前能看见的第一个列表项ID（从0开始）
            // visibleItemCount：当前能看见的列表项个数（小半个也算）
            // totalItemCount：列表项共数
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }

        });
        am_tv_loadmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same paging rule as the scroll listener, started by tapping the load-more label.
                if (loadingMore) { // 这一页正在加载，等它的回答
                } else if (!PageNum.equals(pagesize)) {
                    loadingMore = true;
                    twoLoadnum++;
                    articleListShow(String.valueOf(Long.parseLong(PageNum) + 1));
                } else {
                    am_tv_loadmore.setVisibility(View.GONE);
                }

            }
        });
        am_tv_author.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goAuthor(proid + "");

            }
        });
        // Without a network the screen closes at once.
        if (isNetworkAvailable(this)) {
            articleListShow("1");
        } else {
            finish();
            makeTextinfo("当前没有可用网络");
        }
        tl_iv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goareward();
            }
        });
        // Listens for the app's broadcast action; onDestroy unregisters it.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.briledex.dakewenxue");
        registerReceiver(myReceiver, filter);
    }

    /**
     * Opens the author screen, passing this work's id as pid.
     */
    public void goAuthor(String pid) {
        Intent intent = new Intent();
        intent.putExtra("pid", pid);
        intent.setClass(this, ItemAuthor.class);
        startActivity(intent);
        flyInto();
    }

    /**
     * Opens the reward screen with the header values; before the first page is parsed, title,
     * nickname and listLogo are null.
     */
    public void goareward() {
        Intent intent = new Intent();
        intent.putExtra("pid", proid + "");
        intent.putExtra("title", title);
        intent.putExtra("authorname", nickname);
        intent.putExtra("img", listLogo);
        intent.setClass(this, Areward.class);
        startActivity(intent);
        flyInto();
    }

    // 重新加载总列表
    public void newLoadList() {
        // 刷新功能，刷新正序，反序
        if (isqdesc.equals("asc")) {
            isqdesc = "desc";
            tl_tv_righttitle.setText("正序");
        } else {
            isqdesc = "asc";
            tl_tv_righttitle.setText("反序");
        }
        chatList.removeAll(chatList);
        adapter.notifyDataSetChanged();
        articleListShow("1");
    }

    // 请求文章列表
    public void articleListShow(final String loadpagenums) {
        Thread netArticle = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    netArticle(loadpagenums);
                } catch (Exception e) {
                    mHandler.obtainMessage(404).sendToTarget();
                }
            }
        });
        netArticle.start();
    }

    /**
     * Counts the request and remembers its page for a possible retry, then builds a time-based
     * token and queues the HTTP call.
     */
    public void netArticle(String loadpagenums) {
        reLoadNum++;
        reloadpagenum = loadpagenums;
        String dakewenxuebase = "";
        Basekeyaes basekeyaes = new Basekeyaes();
        try {
            // The token is the hex form of the encrypted current millisecond time with a fixed
            // suffix, so it changes on every call; an encryption failure ends the request with
            // 404.
            dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
                    .encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
        } catch (Exception e) {
            mHandler.obtainMessage(404).sendToTarget();
            return;
        }

        // 设置请求的服务器地址
        String articleurl = webDomain + webPhp
                + "m=wenxue&c=itemlist&token=" + dakewenxuebase + "&page="
                + loadpagenums + "&id=" + proid + "&appversion="
                + getAppInfo() + "&isdes=" + isqdesc;
        list = new ArrayList<ArticleJson>();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(articleurl).build();
        Call call = client.newCall(request);
        // enqueue returns at once and the callback runs on an OkHttp thread, so the thread started
        // in articleListShow finishes straight away.
        call.enqueue(new com.squareup.okhttp.Callback() {
            public void onResponse(Response response) throws IOException {
                // A fresh list for each response; addTextToList appends this page's rows to it.
                pageRows = new ArrayList<HashMap<String, Object>>();
                try {
                    JSONObject jo1 = new JSONObject(response.body().string());
                    String statusOk = jo1.getString("statuserror");
                    // Any statuserror other than "ok" counts as a failed request.
                    if (!statusOk.equals("ok")) {
                        mHandler.obtainMessage(404).sendToTarget();
                        return;
                    } else {

                        // 数据解析
                        listLogo = jo1.getString("logo").trim();
                        title = jo1.getString("title").trim();
                        nickname = jo1.getString("nickname").trim();
                        areward = jo1.getString("areward").trim();
                        itempv = jo1.getString("pv").trim();
                        isvip = jo1.getString("isvip").trim();
                        chapters = jo1.getString("chapters").trim();
                        // Overwritten by every response, so the next-page check always uses the
                        // most recent page numbers.
                        PageNum = jo1.getString("PageNum").trim();
                        pagesize = jo1.getString("PageSize").trim();
                        onlineId = jo1.getString("onlineid").trim();
                        isdesc = jo1.getString("isdesc").trim();
                        isend = jo1.getString("isend").trim();
                        // These locals shadow the title and isvip fields, so per-row values never
                        // overwrite the header values.
                        String title = "", prices = "", listProId = "", isvip = "";
                        JSONArray ja = jo1.getJSONObject("paramz").getJSONArray(
                                "feeds");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject data = ja.getJSONObject(i).getJSONObject(
                                    "data");
                            title = data.getString("subject").trim();
                            prices = data.getString("price").trim();
                            isvip = data.getString("isvip").trim();
                            listProId = ja.getJSONObject(i).getString("pid")
                                    .trim();
                            // A priced row keeps isvip "2" and otherwise becomes "1"; rows priced
                            // "0.00" keep the server value. For example, price "1.50" with isvip
                            // "0" yields "1".
                            if (!prices.equals("0.00")) {
                                if (isvip.equals("2")) {
                                    isvip = "2";
                                } else {
                                    isvip = "1";
                                }
                            }
                            addTextToList(title, isvip, prices, listProId);

                        }

                    }

                } catch (JSONException e) {
                    // A parse failure becomes a 301 retry of the same page instead of a failure.
                    mHandler.obtainMessage(301).sendToTarget();
                    return;

                }
                // Hands this page's rows to the main thread, which appends them to chatList.
                mHandler.obtainMessage(0, pageRows).sendToTarget();

            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures become 404.
                mHandler.obtainMessage(404).sendToTarget();

            }
        });

    }

    /**
     * Builds one row map under the keys listed in from and appends it to the current pageRows.
     */
    protected void addTextToList(String title, String fufei, String price,
            String listProId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("title", title);
        map.put("fufei", fufei);
        map.put("price", price);
        map.put("pid", listProId);
        pageRows.add(map);
    }

    // 显示作品信息
    private void ItemViewShow() {
        am_ll_body.setVisibility(View.VISIBLE);

        am_tv_title.setText(title);
        am_tv_author.setText(nickname);
        am_tv_pv.setText("阅读：" + itempv);
        am_tv_jine.setText("打赏：￥ " + areward);
        goLastFootData();
        // "1" shows the VIP icon, "2" the paid icon, and any other value hides the badge.
        if (isvip.equals("1")) {
            am_iv_vip.setImageBitmap(((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.ic_vip)).getBitmap());
        } else if (isvip.equals("2")) {
            am_iv_vip.setImageBitmap(((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.ic_fufei)).getBitmap());
        } else {
            am_iv_vip.setVisibility(View.GONE);
        }
        if (listLogo != null && !listLogo.equals("")) {
            logoBitMap(listLogo);
        }
        // Syncs the sort button with the server: isdesc "1" sets the next toggle to "asc" and
        // labels it 反序, otherwise "desc" with 正序.
        if (isdesc != null) {
            if (isdesc.equals("1")) {
                isqdesc = "asc";
                tl_tv_righttitle.setText("反序");
            } else {
                isqdesc = "desc";
                tl_tv_righttitle.setText("正序");
            }
        }
        // A null, "0" or empty isend means the work is still being serialized.
        if (isend == null || isend.equals("0") || isend.equals("")) {
            am_tv_chapter.setText("共 " + chapters + " 章[连载中]");
        } else {
            am_tv_chapter.setText("共 " + chapters + " 章[已完结]");
        }

    }

    // 首层拉取最后的阅读数据显示
    public void goLastFootData() {
        DBManager lastDbManager = new DBManager(this);
        String[] titleListarr = lastDbManager
                .getPid("footpro", "userid", onlineId).split("\\_@#@_");
        lastReadId = titleListarr[0];
        if (lastReadId != null && !lastReadId.equals("")) {
            ai_tv_lastid.setVisibility(View.VISIBLE);
            ai_tv_lastid.setText("继续上次阅读：" + titleListarr[1]);
        }
    }

    // 最后阅读的数据
    public void goLastPro(View v) {
        BroadInterface.setKey("itemlistgo");
        Intent intentb = new Intent();
        intentb.setAction("com.briledex.dakewenxue");
        sendBroadcast(intentb);
        Intent intent1 = new Intent();
        intent1.putExtra("pid", lastReadId);
        intent1.putExtra("isList", 1);
        intent1.putExtra("refrom", "itemlist");
        intent1.setClass(this, Item.class);
        startActivity(intent1);
        flyInto();

    }

    /**
     * Binds the adapter over chatList and opens the tapped chapter by the pid shown in the row.
     */
    private void ListViewShow() {
        adapter = new ItemListImgAdapt(this, chatList, from,
                1, isNoLoadImg());
        articleListView.setAdapter(adapter);
        setListViewHeight(articleListView);
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Highlights the tapped row before leaving.
                view.setBackgroundResource(R.color.text_fcefe4);
                TextView pt_item_list_pid = (TextView) view
                        .findViewById(R.id.pt_item_list_pid);
                // The chapter id is read back from the pid TextView that the adapter fills in each
                // row.
                getpro(pt_item_list_pid.getText().toString().trim(), refrom);

            }
        });
    }

    /**
     * Like goLastPro but for the given id; the refrom extra is always "itemlist", whatever refroms
     * holds.
     */
    public void getpro(String ids, String refroms) {
        BroadInterface.setKey("itemlistgo");
        Intent intentb = new Intent();
        intentb.setAction("com.briledex.dakewenxue");
        sendBroadcast(intentb);
        Intent intent1 = new Intent();
        intent1.putExtra("pid", ids);
        intent1.putExtra("isList", 1);
        intent1.putExtra("refrom", "itemlist");
        intent1.setClass(this, Item.class);
        startActivity(intent1);
        flyInto();
    }

    /**
     * Loads the logo into am_iv_logo in the background; exceptions while starting the load are
     * caught and ignored.
     */
    public void logoBitMap(String url) {
        try {
            final NetImageShow loadimg = new NetImageShow(am_iv_logo, false);
            loadimg.execute(url);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
    }

    /**
     * A right swipe closes the screen; a left swipe keeps the base behaviour.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        public boolean left() {
            return super.left();
        }

        public boolean right() {
            finish();
            return super.right();
        }
    }

    /*
     * 广播信息
     */
    MyReceiver myReceiver;

    /**
     * Closes this screen when the shared key is "itemgo"; its own "itemlistgo" broadcasts leave it
     * open.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (BroadInterface.getKey().equals("itemgo")) {
                finish();
            }
        }

    }
}
