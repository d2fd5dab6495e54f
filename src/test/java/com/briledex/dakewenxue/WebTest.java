package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.briledex.dakewenxue.webview.CommWeb;
import com.briledex.dakewenxue.webview.SingleWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebTest extends AppTestBase {
	private static Intent open(Class<?> cls, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("gourl", url);
		return intent;
	}

	@Test
	public void browserLoadsAddressesAndKeepsTheServedHome() throws Exception {
		CommWeb web = Robolectric.buildActivity(CommWeb.class, open(CommWeb.class, "http://api.example/page/a.html"))
				.setup().get();
		assertEquals("http://api.example/page/a.html", shadowOf((WebView) web.findViewById(R.id.webview_main)).getLastLoadedUrl());
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("commwebhome", 0)
				.getString("homeurl", "").equals("http://api.example/page/home.html"));

		((EditText) web.findViewById(R.id.text_url)).setText("www.site.example");
		web.findViewById(R.id.img_goopenurl).performClick();
		assertEquals("http://www.site.example", shadowOf((WebView) web.findViewById(R.id.webview_main)).getLastLoadedUrl());
	}

	@Test
	public void titledPageOpensItsAddressInTheBrowserFromItsMenu() {
		SingleWeb page = Robolectric.buildActivity(SingleWeb.class, open(SingleWeb.class, "file:///android_asset/help.html"))
				.setup().get();
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) page.findViewById(R.id.webview_mainnc)).getLastLoadedUrl());
		page.findViewById(R.id.morepopwindow).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.mp_ll_browser).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(CommWeb.class.getName(), browser.getComponent().getClassName());
	}
}
