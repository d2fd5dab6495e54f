/*
 * Covers the in-app browser CommWeb and the titled page SingleWeb. Robolectric loads no pages, so
 * the tests read the last URL a WebView was asked to load, fire page starts through shows(), and
 * call the page's JavaScript bridge through js(). Answers that the app sends back to a page arrive
 * as a javascript: URL, which answeredOpenId() cuts out and decrypts with the app's Basekeyaes.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.briledex.dakewenxue.item.Item;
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
		// The home address comes from the server and is stored in the commwebhome preferences, so
		// the wait is on the stored value.
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("commwebhome", 0)
				.getString("homeurl", "").equals("http://api.example/page/home.html"));

		((EditText) web.findViewById(R.id.text_url)).setText("www.site.example");
		web.findViewById(R.id.img_goopenurl).performClick();
		assertEquals("http://www.site.example", shadowOf((WebView) web.findViewById(R.id.webview_main)).getLastLoadedUrl());
	}

	/** The web engine starting to show a page. */
	private static void shows(WebView view, String url) {
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
	}

	/** Calls the page's bridge as its JavaScript would. */
	private static void js(WebView view, String method, Object arg) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("WuxifuPt");
		// The parameter type is chosen from the argument, int for an Integer and String otherwise,
		// so only one-argument bridge methods of those types can be called; idling afterwards runs
		// anything the bridge posted to the main thread.
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, arg instanceof Integer ? int.class : String.class);
		m.setAccessible(true);
		m.invoke(bridge, arg);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The open id that the page got back through Wxfpintumsg, decrypted. */
	private static String answeredOpenId(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:Wxfpintumsg('"));
		// Drops the prefix and the last two characters, the closing quote and parenthesis, leaving
		// the hex text that is passed to decrypt.
		String hex = url.substring("javascript:Wxfpintumsg('".length(), url.length() - 2);
		return new String(new com.briledex.dakewenxue.tools.Basekeyaes().decrypt(hex));
	}

	@Test
	public void pagesGetTheOpenIdOfALinkAndOpenWorks() throws Exception {
		loggedIn("1", "reader", "0", "0");
		SingleWeb page = Robolectric.buildActivity(SingleWeb.class, open(SingleWeb.class, "http://api.example/page/a.html"))
				.setup().get();
		WebView pageView = (WebView) page.findViewById(R.id.webview_mainnc);
		shows(pageView, "http://www.site.example/a.html");
		js(pageView, "WXFpintuOpen", "http://api.example/page/pintu.html");
		// While the last page to start is on another host, the bridge sends nothing back and the
		// loaded URL stays as it was.
		assertEquals("http://api.example/page/a.html", shadowOf(pageView).getLastLoadedUrl());
		shows(pageView, "http://api.example/page/a.html");
		js(pageView, "WXFpintuOpen", "http://api.example/page/pintu.html");
		// Once a page on the app's own host has started, the answer ends with an underscore, the
		// requested link, another underscore and the username.
		assertTrue(answeredOpenId(pageView).endsWith("_http://api.example/page/pintu.html_reader"));

		CommWeb web = Robolectric.buildActivity(CommWeb.class, open(CommWeb.class, "http://api.example/page/a.html"))
				.setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview_main);
		shows(webView, "http://api.example/page/a.html");
		js(webView, "WXFpintuOpen", "http://api.example/page/pintu.html");
		assertTrue(answeredOpenId(webView).endsWith("_http://api.example/page/pintu.html_reader"));
		shadowOf(webView).getDownloadListener().onDownloadStart("http://api.example/down", "", "", "", 0);
		// The download prompt names the last path segment of the download address.
		assertEquals("该页面请求您下载down相关文件",
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		js(webView, "DKwenxuitem", 3);
		Intent item = shadowOf(web).getNextStartedActivity();
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		// The int passed to DKwenxuitem comes back as a string pid extra.
		assertEquals("3", item.getStringExtra("pid"));
	}

	@Test
	public void titledPageOpensItsAddressInTheBrowserFromItsMenu() {
		SingleWeb page = Robolectric.buildActivity(SingleWeb.class, open(SingleWeb.class, "file:///android_asset/help.html"))
				.setup().get();
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) page.findViewById(R.id.webview_mainnc)).getLastLoadedUrl());
		page.findViewById(R.id.morepopwindow).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The menu's browser entry opens CommWeb from the titled page.
		menu.getContentView().findViewById(R.id.mp_ll_browser).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(CommWeb.class.getName(), browser.getComponent().getClassName());
	}
}
