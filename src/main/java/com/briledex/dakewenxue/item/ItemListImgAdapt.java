/*
 * Binds a list of HashMap rows to rows built from one of four layouts, chosen once by
 * listViewTemplet, and reads each field through a key in from whose position means something
 * different per layout. getView inflates a fresh row on every call and fills in its texts and
 * status icons. For image rows it tags the ImageView with its URL, then either shows a drawable
 * from mImageCache or starts an ImageTask. ImageTask downloads on a background thread and stores
 * the result in the shared cache. Back on the UI thread it finds the target view by that URL tag
 * inside the ListView captured in getView.
 */
package com.briledex.dakewenxue.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.HtmlImageShow;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ItemListImgAdapt extends BaseAdapter {
    Context context = null;
    /**
     * Selects the row layout: 2 uses list_article_item, 3 list_article_pinglun, 4
     * list_title_simple, and any other value list_article_menu.
     */
    int listViewTemplet = 1;
    /**
     * getCount reads this list's size, so it must be non-null. Each row must hold every key the
     * chosen layout reads, since values are converted with toString without a null check.
     */
    ArrayList<HashMap<String, Object>> chatList = null;
    /**
     * When true, no image URL is tagged or loaded in layout 2 and rows keep a placeholder graphic.
     */
    boolean isnoimg = false;
    /**
     * Map keys indexed by position; the meaning of each index depends on the layout, e.g. for
     * layout 2 index 0 is the image URL, 1 title, 2 summary, 3 price, 4 VIP flag and 6 the id.
     */
    String[] from;

    /**
     * Holds one row's views; each layout fills only the fields it has, and a holder lives only for
     * the getView call that creates it, since it is never attached to the row.
     */
    class ViewHolder {
        ImageView iv = null; // 文章缩略图
        ImageView pt_item_list_imgred = null; // 右侧图标
        TextView title = null;
        TextView pt_item_list_pid = null; // 我需要一个控件专门用来存放重要的id值
        TextView summary = null;
        TextView descriptions = null;
        TextView prices = null;
        // 文章目录列表
        public ImageView aml_iv_vip = null;
        public TextView aml_tv_title = null;
        public TextView aml_tv_price = null;
        // 简易列表
        public LinearLayout lts_ll_img = null;
        public ImageView lts_iv_imga = null;
        public ImageView lts_iv_imgb = null;
    }

    /**
     * Stores the arguments as given and sizes the bitmap cache from the VM heap limit.
     */
    public ItemListImgAdapt(Context c, ArrayList<HashMap<String, Object>> data, String[] from, int listViewTemplet, boolean isnoimg) {
        context = c;
        chatList = data;
        this.from = from;
        this.listViewTemplet = listViewTemplet;
        this.isnoimg = isnoimg;
        //下面创建缓存
        // Get max available VM memory.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        // sizeOf weighs each entry in bytes, so eviction starts when total bitmap bytes pass the
        // budget, not after a number of entries; a 100 by 100 ARGB_8888 bitmap has 400 row bytes
        // and weighs 40000.
        mImageCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable bitmap) {
                // The cache size is measured in bytes.
                int bitmapSize = 0;
                // If the drawable holds no bitmap the exception is swallowed and the entry weighs
                // 0, so it never counts against the budget.
                try {
                    bitmapSize = bitmap.getBitmap().getRowBytes() * bitmap.getBitmap().getHeight();
                } catch (Exception e) {}
                return bitmapSize;
            }
        };
    }

    /**
     * Set in getView before any ImageTask is created, because tasks are only started there; tasks
     * use it for resources and to find their target view by tag.
     */
    ListView listview;

    // 返回ListView中有多少项
    @Override
    public int getCount() { return chatList.size();
    }
    // 返回每一项所关联的数据
    @Override
    public Object getItem(int arg0) { return null; }
    // 返回每一项的id
    @Override
    public long getItemId(int position) { return position; }

    // 返回ListView的每一项的view对象
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes the parent is a ListView; the cast throws ClassCastException for any other
        // ViewGroup, and only the first parent seen is kept.
        if (parent != null && listview == null)
            this.listview = (ListView) parent;

        ViewHolder holder;
        View v;
        // Every branch inflates a new row with no parent and does not use convertView, so each
        // call builds and binds a complete row.
        if (listViewTemplet == 2) {
            // 这句话挺重要，这句话把XML中的一个Layout文件实例化为一个View对象
            v = LayoutInflater.from(context).inflate(R.layout.list_article_item, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) v.findViewById(R.id.pt_item_list_imga);
            holder.pt_item_list_imgred = (ImageView) v.findViewById(R.id.pt_item_list_imgred);
            holder.title = (TextView) v.findViewById(R.id.pt_item_list_textView1);
            holder.pt_item_list_pid = (TextView) v.findViewById(R.id.pt_item_list_pid);
            holder.summary = (TextView) v.findViewById(R.id.pt_item_list_textView3);
            holder.descriptions = (TextView) v.findViewById(R.id.pt_item_list_textView4);
            holder.prices = (TextView) v.findViewById(R.id.pt_item_list_textView6);
            holder.title.setText(chatList.get(position).get(from[1]).toString().trim());
            holder.descriptions.setText("");
            holder.summary.setText(chatList.get(position).get(from[2]).toString().trim());
            holder.pt_item_list_pid.setText(chatList.get(position).get(from[6]).toString().trim());
            // This trimmed URL is both the view tag and the cache key, so the two always match for
            // the same row data.
            String imgurl = chatList.get(position).get(from[0]).toString().trim();
            if (!this.isnoimg) {
                try {
                    if (imgurl != null) {
                        if (!imgurl.equals("")) {
                            holder.iv.setTag(imgurl);
                        }
                    }
                } catch (Exception e) {}
                // The placeholder stays until a cached or downloaded image replaces it; with
                // isnoimg a different placeholder is used and no load follows.
                holder.iv.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loadbg_b)).getBitmap());
            } else {
                holder.iv.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loadbg_c)).getBitmap());
            }
            String singleVip = chatList.get(position).get(from[4]).toString().trim();
            // Flags "1" and "2" each show their own badge; any other value removes the badge from
            // layout with GONE.
            if (singleVip.equals("1")) {
                holder.pt_item_list_imgred.setVisibility(View.VISIBLE);
                holder.pt_item_list_imgred.setPadding(0, 0, 0, 0);
                holder.pt_item_list_imgred.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_b_vip_b)).getBitmap());
            } else if (singleVip.equals("2")) {
                holder.pt_item_list_imgred.setVisibility(View.VISIBLE);
                holder.pt_item_list_imgred.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_fufei_b)).getBitmap());
            } else {
                holder.pt_item_list_imgred.setVisibility(View.GONE);
            }
            String singlePrice = chatList.get(position).get(from[3]).toString().trim();
            // Empty, "0.00" or "0" means free: the price is cleared and its width set to 0.
            // Otherwise only flag "2" keeps the price, e.g. "5.00" with flag "2" shows 5.00 plus
            // the discount note. With flag "1" the price is blanked, the VIP note shown and width
            // 30 kept; any other flag hides it.
            if (singlePrice.equals("") || singlePrice.equals("0.00") || singlePrice.equals("0")) {
                singlePrice = "";
                holder.prices.setWidth(0);
            } else {
                if (singleVip.equals("2")) {
                    holder.descriptions.setText("付费阅读，VIP优惠");
                } else if (singleVip.equals("1")) {
                    singlePrice = "";
                    holder.descriptions.setText("VIP会员免费阅读");
                    holder.prices.setWidth(30);
                } else {
                    singlePrice = "";
                    holder.prices.setWidth(0);
                }
            }
            holder.prices.setText(singlePrice);
            if (!this.isnoimg && imgurl != null) {
                try {
                    if (!imgurl.equals("")) {
                        // A cache hit is shown at once; a miss starts an unrounded ImageTask that
                        // fills the view later through the tag set above. Two rows with the same
                        // URL can each start a download.
                        if (mImageCache.get(imgurl) != null) {
                            holder.iv.setImageDrawable(mImageCache.get(imgurl));
                        } else {
                            ImageTask it = new ImageTask(false);
                            it.execute(imgurl);
                        }
                    }
                } catch (Exception e) {}
            }
        } else if (listViewTemplet == 3) {
            v = LayoutInflater.from(context).inflate(R.layout.list_article_pinglun, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) v.findViewById(R.id.pt_item_list_imga);
            holder.pt_item_list_imgred = (ImageView) v.findViewById(R.id.ap_iv_stara);
            holder.title = (TextView) v.findViewById(R.id.pt_item_list_textView1);
            holder.pt_item_list_pid = (TextView) v.findViewById(R.id.pt_item_list_textView4);
            holder.summary = (TextView) v.findViewById(R.id.pt_item_list_textView3);
            // Layout 3 reads title from from[0], avatar URL from from[1], HTML text from from[2],
            // stars from from[4] and summary from from[5].
            holder.title.setText(chatList.get(position).get(from[0]).toString().trim());

            String itemtxt = chatList.get(position).get(from[2]).toString().trim();
            holder.pt_item_list_pid.setText(itemtxt);
            //加载表情
            HtmlImageShow.show(holder.pt_item_list_pid, itemtxt,
			new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable;
                                try {
                                    InputStream is = (InputStream) new URL(source).getContent();
                                    drawable = Drawable.createFromStream(is, "src");
                                    is.close();
                                    // Bounds are set to the intrinsic size; a drawable with empty
                                    // bounds would draw at zero size.
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				} catch (Exception e) {
                                    drawable = null;
                                }
                                return drawable;
		            }
                        });
            holder.summary.setText(chatList.get(position).get(from[5]).toString().trim());

            int[] imgs = {R.drawable.ic_b_star_a, R.drawable.ic_b_star_a2, R.drawable.ic_b_star_a3, R.drawable.ic_b_star_a4, R.drawable.ic_b_star_a5};
            // Stars are stored 1-based; after subtracting one, the result is clamped into 0..4,
            // e.g. "0" gives index 0 and "7" gives 4. A non-numeric value throws
            // NumberFormatException out of getView.
            int stars = Integer.parseInt(chatList.get(position).get(from[4]).toString().trim()) - 1;
            // 星级限制在 0..4 之间
            if (stars < 0) {
                stars = 0;
            } else if (stars > 4) {
                stars = 4;
            }
            holder.pt_item_list_imgred.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(imgs[stars])).getBitmap());

            String imgurl = chatList.get(position).get(from[1]).toString().trim();
            if (!this.isnoimg && imgurl != null) {
                try {
                    if (!imgurl.equals("")) {
                        holder.iv.setTag(imgurl);
                    }
                } catch (Exception e) {}
            }
            // The default avatar is drawn rounded with radius argument 100 before any cached or
            // downloaded picture replaces it.
            holder.iv.setImageBitmap(ToRundImg.toRoundCornerw(((BitmapDrawable) context.getResources().getDrawable(R.drawable.user_logo)).getBitmap(), 100));
            if (!this.isnoimg && imgurl != null) {
                try {
                    if (!imgurl.equals("")) {
                        if (mImageCache.get(imgurl) != null) {
                            holder.iv.setImageDrawable(mImageCache.get(imgurl));
                        } else {
                            // Passing true makes onPostExecute round the downloaded bitmap; a
                            // cache hit above is shown as stored, without that rounding.
                            ImageTask it = new ImageTask(true);
                            it.execute(imgurl);
                        }
                    }
                } catch (Exception e) {}
            }
        } else if (listViewTemplet == 4) {
            v = LayoutInflater.from(context).inflate(R.layout.list_title_simple, null);
            holder = new ViewHolder();
            holder.lts_iv_imga = (ImageView) v.findViewById(R.id.lts_iv_imga);
            holder.lts_iv_imgb = (ImageView) v.findViewById(R.id.lts_iv_imgb);
            holder.title = (TextView) v.findViewById(R.id.pt_item_list_textView1);
            holder.pt_item_list_pid = (TextView) v.findViewById(R.id.pt_item_list_pid);
            holder.summary = (TextView) v.findViewById(R.id.pt_item_list_textView2);
            holder.descriptions = (TextView) v.findViewById(R.id.pt_item_list_textView3);
            holder.lts_ll_img = (LinearLayout) v.findViewById(R.id.lts_ll_img);

            holder.title.setText(chatList.get(position).get(from[0]).toString().trim());
            holder.descriptions.setText(chatList.get(position).get(from[1]).toString().trim());
            holder.summary.setText(chatList.get(position).get(from[2]).toString().trim());
            holder.pt_item_list_pid.setText(chatList.get(position).get(from[6]).toString().trim());

            int[] imgs = {R.drawable.ic_b_gonggao, R.drawable.ic_b_activity, R.drawable.ic_b_top, R.drawable.ic_b_zhaoji};
            // Both flags must be integer strings; parseInt sits outside the try below, so a bad
            // value throws out of getView.
            int isTops = Integer.parseInt(chatList.get(position).get(from[3]).toString().trim());
            int isRefined = Integer.parseInt(chatList.get(position).get(from[4]).toString().trim());
            try {
                // The icon strip shows when either flag is positive, so isTops 5 with isRefined 0
                // shows the strip while both icons stay hidden.
                if (isTops > 0 || isRefined > 0) {
                    holder.lts_ll_img.setVisibility(View.VISIBLE);
                } else {
                    holder.lts_ll_img.setVisibility(View.GONE);
                }
                // isTops 1 to 4 picks imgs[isTops - 1], e.g. 3 selects ic_b_top; any other value
                // hides the first icon.
                if (isTops >=1 && isTops <= 4) {
                    holder.lts_iv_imga.setVisibility(View.VISIBLE);
                    holder.lts_iv_imga.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(imgs[isTops - 1])).getBitmap());
                } else {
                    holder.lts_iv_imga.setVisibility(View.GONE);
                }
                if (isRefined > 0) {
                    holder.lts_iv_imgb.setVisibility(View.VISIBLE);
                    holder.lts_iv_imgb.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_b_jing)).getBitmap());
                } else {
                    holder.lts_iv_imgb.setVisibility(View.GONE);
                }
            } catch (Exception e) {}
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.list_article_menu, null);
            holder = new ViewHolder();
            holder.aml_iv_vip = (ImageView) v.findViewById(R.id.aml_iv_vip);
            holder.aml_tv_price = (TextView) v.findViewById(R.id.aml_tv_price);
            holder.aml_tv_title = (TextView) v.findViewById(R.id.aml_tv_title);
            holder.pt_item_list_pid = (TextView) v.findViewById(R.id.pt_item_list_pid);
            // The default layout reads title from from[0], VIP flag from from[1], price from
            // from[2] and id from from[3].
            holder.aml_tv_title.setText(chatList.get(position).get(from[0]).toString().trim());
            holder.pt_item_list_pid.setText(chatList.get(position).get(from[3]).toString().trim());
            String singleVip = chatList.get(position).get(from[1]).toString().trim();
            if (singleVip.equals("1")) {
                holder.aml_iv_vip.setPadding(0, 0, 0, 0);
                holder.aml_iv_vip.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_vip)).getBitmap());
            } else if (singleVip.equals("2")) {
                holder.aml_iv_vip.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_fufei)).getBitmap());
            } else {
                holder.aml_iv_vip.setVisibility(View.GONE);
            }
            String singlePrice = chatList.get(position).get(from[2]).toString().trim();
            // A price shows only with flag "2" and text that is neither empty nor "0.00"; unlike
            // layout 2, "0" with flag "2" is still shown.
            if (singlePrice.equals("") || singlePrice.equals("0.00") || !singleVip.equals("2")) {
                singlePrice = "";
                holder.aml_tv_price.setWidth(0);
            }
            holder.aml_tv_price.setText(singlePrice);
        }
        // 返回View对象
        return v;
    }
    //下面是缓存部分代码：
    private LruCache<String, BitmapDrawable> mImageCache;
    /**
     * Simple AsyncTask to get the bitmap
     *
     */
    class ImageTask extends AsyncTask<String, Void, BitmapDrawable> {
        /**
         * Set in doInBackground and read again in onPostExecute as the tag to search for.
         */
        private String imageUrl;
        /**
         * Starts true; only an unsuccessful status response in okhttpStatus sets it false, while a
         * failed request leaves it true.
         */
        private boolean netimghttp = true;
        private boolean ToRundimg = false;

        public ImageTask(boolean ToRundimg) {
            this.ToRundimg = ToRundimg;
        }

        /**
         * Created with the task on the thread that constructs it, the UI thread for tasks started
         * in getView; the messages 404 and 0 sent to it match no case and reach only the base
         * handler.
         */
        public Handler mImageDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            this.imageUrl = params[0];
            // enqueue returns at once without waiting for the response, and its callback writes
            // netimghttp from OkHttp's own thread.
            okhttpStatus(this.imageUrl);
            BitmapDrawable db = null;
            if (netimghttp) {
                Bitmap bitmap = downloadImage();
                try {
                    if (bitmap == null) {
                        return null; // 下载失败不进缓存，下次显示时再下载
                    }
                    // Built with the captured ListView's resources so the drawable takes that
                    // display's density.
                    db = new BitmapDrawable(listview.getResources(), bitmap);
                    // Only the first drawable for a URL is stored; a later download of the same
                    // URL leaves the entry as it is but still returns its own result.
                    if (mImageCache.get(this.imageUrl) == null) {
            		mImageCache.put(this.imageUrl, db);
        		}
                } catch (Exception e) {
                }
            }
            return db;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            if (netimghttp) {
                try {
                    // The view is looked up by URL tag on the UI thread; if no visible row carries
                    // that URL, iv is null and only the cache keeps the image for the next
                    // getView.
                    ImageView iv = (ImageView) listview.findViewWithTag(this.imageUrl);
                    if (iv != null){
                        if (result !=null) {
                            if (this.ToRundimg) {
                                iv.setImageBitmap(ToRundImg.toRoundCornerw(result.getBitmap(), 100));
                            } else {
                                iv.setImageDrawable(result);
                            }
                        }
                    }
                } catch (Exception e) { }
            }
        }
        // 检查图片地址是否可以访问，失败时不再显示该图片
        public void okhttpStatus(String httpurl) {
            // Builds a default GET request for the image URL on a new client; only the status of
            // the response is used.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(httpurl).build();
            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    response.body().close();
                    // isSuccessful covers status codes 200 to 299; the body is closed first
                    // because its content is never read.
                    if (!response.isSuccessful()) {
                        netimghttp = false;
                        mImageDownHandler.obtainMessage(404).sendToTarget();
                    } else {
                        mImageDownHandler.obtainMessage(0).sendToTarget();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    mImageDownHandler.obtainMessage(404).sendToTarget();
                }
            });
        }
        // 从给定的URL地址下载图片
        private Bitmap downloadImage() {
            URL url;
            HttpURLConnection con = null;
            Bitmap bitmap = null;
            try {
                url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Connecting times out after 5000 ms and reading after 10000 ms; malformed URLs
                // and I/O errors are swallowed, leaving bitmap null, and the connection is
                // disconnected in finally.
                con.setConnectTimeout(5000);
                con.setReadTimeout(10000);
                // decodeStream returns null for data it cannot decode, which doInBackground treats
                // like a failed download and does not cache.
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return bitmap;
        }
    }
}
