package com.briledex.dakewenxue.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briledex.dakewenxue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks before a download, downloads the file with a progress bar (layout softupdate_progress) into
 * the app's download folder, and hands an APK to the package installer.
 */
public class DownDialog {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AlertDialog progressDialog;
	private ProgressBar progressBar;
	private File savedFile;

	public DownDialog(Context context) {
		this.context = context;
	}


	public void showdowndialog(String title, String message, final String fileName, final String url,
			String cancelText, String okText, final boolean install) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(cancelText, null)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownapkok(fileName, url, install);
					}
				}).show();
	}

	public void showDownapkok(String fileName, final String url, final boolean install) {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		progressDialog = new AlertDialog.Builder(context).setTitle(R.string.soft_update_xzz).setView(view)
				.setCancelable(false).show();
		File dir = context.getExternalFilesDir(null);
		savedFile = new File(dir == null ? context.getFilesDir() : dir, fileName);
		new Thread(new Runnable() {
			public void run() {
				final boolean ok = download(url);
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (!ok) {
							Toast.makeText(context, context.getString(R.string.net_failed), Toast.LENGTH_LONG).show();
						} else if (install) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(savedFile), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	private boolean download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return false;
			}
			final int length = conn.getContentLength();
			savedFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(savedFile);
			byte[] buf = new byte[8192];
			int count = 0, n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				count += n;
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				handler.post(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
