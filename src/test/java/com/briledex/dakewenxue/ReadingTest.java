package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.item.AllItemNav;
import com.briledex.dakewenxue.item.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReadingTest extends AppTestBase {
	@Test
	public void categoriesListTheWorksOfTheChosenCategory() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllItemNav.class);
		intent.putExtra("navId", "2");
		intent.putExtra("listid", "2");
		AllItemNav nav = Robolectric.buildActivity(AllItemNav.class, intent).setup().get();
		LinearLayout tabs = (LinearLayout) nav.findViewById(R.id.lay);
		assertEquals(11, tabs.getChildCount());
		assertTrue(tabs.getChildAt(2).isSelected());
		final ListView list = (ListView) nav.findViewById(R.id.am_lv_webshow);
		waitFor(() -> list.getAdapter().getCount() == 1);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pt_item_list_textView1);
		assertEquals("星海回声", title.getText().toString());

		tabs.getChildAt(4).performClick(); // 安全探险
		waitFor(() -> list.getAdapter().getCount() == 1
				&& ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pt_item_list_textView1))
						.getText().toString().equals("雪线之上"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent item = shadowOf(nav).getNextStartedActivity();
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		assertEquals("4", item.getStringExtra("pid"));
	}

	@Test
	public void reportIsSentAsFeedback() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
		intent.putExtra("gosetting", "fankuius");
		intent.putExtra("titls", "[举报]3_杏林奇谈");
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(android.view.View.GONE, about.findViewById(R.id.ab_about).getVisibility());
		about.gofankui(null);
		waitFor(() -> about.isFinishing());
		assertTrue(server.feedback().get(server.feedback().size() - 1).startsWith("[举报]3_杏林奇谈"));
	}
}
