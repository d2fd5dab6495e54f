/*
 * Static helpers that check or strip typed text. The email and URL checks return false on null,
 * while the filters expect a non-null string and return a new one. setPricePoint instead attaches
 * a watcher that trims an EditText's decimals as the user types.
 */
package com.briledex.dakewenxue.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Checks and filters for what users type. */
public class StringCheck {
	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** Escapes the characters that would make HTML. */
	public static String StringHtml(String str) {
		// & is replaced first, so the & of the later entities is not escaped again: < becomes
		// &lt;, not &amp;lt;.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Keeps letters, digits, underscores and CJK characters of a user name. */
	public static String StringUsername(String str) {
		return str.replaceAll("[^\\w\\u4e00-\\u9fa5]", "");
	}

	/** Drops quotes, slashes and other characters that have no place in a nickname. */
	public static String StringFilterSingle(String str) {
		return str.replaceAll("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"]", "").trim();
	}

	/** Lets an amount field take at most two decimals. */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				int dot = text.indexOf('.');
				// For 12.345 the dot is at index 2 and three digits follow, so the text is cut to
				// 12.34. setText fires this watcher again, which then finds two digits and stops.
				if (dot >= 0 && text.length() - dot - 1 > 2) {
					text = text.substring(0, dot + 3);
					editText.setText(text);
					editText.setSelection(text.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** Mode "1": the digits of str; any other mode: its letters and digits. */
	public static String textnum(String str, String mode) {
		return "1".equals(mode) ? str.replaceAll("[^0-9]", "") : str.replaceAll("[^0-9A-Za-z]", "");
	}

	/** The digits and the first decimal point of an amount. */
	public static String textPrice(String str) {
		String s = str.replaceAll("[^0-9.]", "");
		int dot = s.indexOf('.');
		// For a1.2.3 the non-digits go first, leaving 1.2.3; the dots after the first are then
		// dropped, giving 1.23.
		return dot < 0 ? s : s.substring(0, dot + 1) + s.substring(dot + 1).replace(".", "");
	}

	public static boolean urlOfString(String url) {
		return url != null && url.matches("^https?://\\S+$");
	}
}
