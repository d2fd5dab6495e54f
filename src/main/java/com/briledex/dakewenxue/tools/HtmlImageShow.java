/*
 * Renders the html at once without images, then rebuilds it with the getter on a new thread for
 * each call and posts the result back to the view.
 */
package com.briledex.dakewenxue.tools;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Shows html in a TextView. The getter reads its images from the network, so the html is built
 * with them on a worker thread and set on the view's thread when ready; until then the text shows
 * without images. A view that has been given other html meanwhile (a reused list row) keeps it.
 */
public class HtmlImageShow {
	public static void show(final TextView view, final String html, final Html.ImageGetter getter) {
		view.setTag(html);
		view.setText(Html.fromHtml(html));
		new Thread(new Runnable() {
			public void run() {
				// The getter is called for each img tag during this parse, so its blocking network
				// reads happen here, off the view's thread.
				final Spanned sp = Html.fromHtml(html, getter, null);
				view.post(new Runnable() {
					public void run() {
						if (html.equals(view.getTag())) {
							view.setText(sp);
						}
					}
				});
			}
		}).start();
	}
}
