package com.briledex.dakewenxue.flash;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.briledex.dakewenxue.R;

import org.json.JSONArray;

/** The banner's pages: one image each, from a URL or from "drawable:///<id>"; a tap reports its index. */
public class AdvertisementAdapter extends PagerAdapter {
	public interface ImageCycleViewListener {
		void onImageClick(int position);
	}

	private static final String DRAWABLE = "drawable:///";
	private final Context context;
	private final JSONArray items;
	private final boolean fitXY;
	private final ImageCycleViewListener listener;

	public AdvertisementAdapter(Context context, JSONArray items, boolean fitXY, ImageCycleViewListener listener) {
		this.context = context;
		this.items = items;
		this.fitXY = fitXY;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(
				fitXY ? R.layout.advertisement_item_fitxy : R.layout.advertisement_item_fitcenter, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.ivAdvertise);
		String url = items.optJSONObject(position).optString("head_img");
		if (url.startsWith(DRAWABLE)) {
			image.setImageResource(Integer.parseInt(url.substring(DRAWABLE.length())));
		} else {
			RequestManager.getImageLoader().get(url,
					ImageLoader.getImageListener(image, R.drawable.flash, R.drawable.load_failed));
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onImageClick(position);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
