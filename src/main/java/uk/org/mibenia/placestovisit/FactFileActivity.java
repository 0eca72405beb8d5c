/*
 * Shows a destination's fact file, preferring a local PDF viewer over a web preview. onCreate
 * reads the file URL and the destination title from the intent. If an installed app handles PDF
 * views and the public Downloads directory exists, it queues a download of the URL to FactFile.pdf
 * there, with this activity as the callback. Otherwise it loads the URL through the Google Docs
 * viewer in a WebView. onRequestDelivered opens the saved file in a PDF viewer for a result,
 * onActivityResult then deletes the file and closes the activity, and onRequestComplete takes the
 * WebView route.
 */
package uk.org.mibenia.placestovisit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import app.download.TempFileDownloader;
import listeners.DownloadCallback;
import download.DownloadManager;
import download.DownloadRequest;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.porting.FileHandle;
import uk.co.obvetia.ravlib.platform.ui.ShareHelper;

@SuppressLint("SetJavaScriptEnabled")
public class FactFileActivity
	extends GoogleAnalyticsTrackedActivity
	implements DownloadCallback
{
	
	{
		screenName = "FactFileActivity";
	}
	
	/**
	 * Resolved once when the class loads. startDownload, onRequestDelivered and onActivityResult
	 * all build the same file path from it, so they must stay in agreement.
	 */
	private static final String downloadDirectory = Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	
	private String factFileUrl;
	private String destinationTitle;
	private ProgressBar progressBar;
	private TextView loadingText;
	
	private static boolean directoryExists()
	{
		return FileHandle.fileExists(downloadDirectory);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebViewFallback()
	{
		this.progressBar.setVisibility(View.GONE);
		this.loadingText.setVisibility(View.GONE);
		WebView webView = (WebView) this.findViewById(R.id.factfile_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// The fact file's URL is one encoded parameter, so its own query stays inside it.
		webView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(this.factFileUrl));
	}
	
	@Override
	public void onRequestDelivered(DownloadRequest request)
	{
		this.progressBar.setVisibility(View.GONE);
		this.loadingText.setVisibility(View.GONE);
		
		
		// The leading slash separates the name from the directory path, which is appended without
		// a separator.
		final String filename = "/FactFile.pdf";
		
		// If the file is absent, nothing further is shown; the spinner and loading text were
		// already hidden above.
		if (FileHandle.fileExists(downloadDirectory + filename))
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
					Uri.parse("file://" + downloadDirectory + filename),
					"application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// onActivityResult matches this request code before deleting the file.
				startActivityForResult(intent, 32283463);
			} catch (Exception e)
			{
				e.printStackTrace();
				this.showWebViewFallback();
			}
		}
	}
	
	@Override
	protected String getScreenName()
	{
		return "FactFile";
	}
	
	@Override
	public void onRequestComplete(DownloadRequest request)
	{
		// This callback is handled as the download's failure path.
		RavLog.error(
			"FactFileActivity",
			"Download of PDF file failed, fall back to WebView version");
		this.showWebViewFallback();
	}
	
	/**
	 * Returns true when at least one activity can handle a default-category view of
	 * application/pdf content.
	 */
	public boolean hasPdfViewer()
	{
		final PackageManager packageManager = getPackageManager();
		final Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		final List<?> list =
			packageManager.queryIntentActivities(testIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return (list.size() > 0);
	}
	
	public void startDownload()
	{
		TempFileDownloader download =
			new TempFileDownloader(factFileUrl, downloadDirectory
				+ "/FactFile.pdf", this);
		final DownloadManager manager = DownloadManager.getInstance();
		
		manager.enqueue(download);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The file is deleted whatever resultCode the viewer returned, and the activity closes.
		if (requestCode == 32283463)
		{
			FileHandle fileHandle = new FileHandle("file://" + downloadDirectory + "/FactFile.pdf");
			fileHandle.delete();
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fact_file);
		
		this.progressBar = (ProgressBar) this.findViewById(R.id.factfile_progress);
		this.progressBar.setVisibility(View.VISIBLE);
		
		this.loadingText =
			(TextView) this.findViewById(R.id.factfile_loading_text);
		this.loadingText.setVisibility(View.VISIBLE);
		
		Intent i = getIntent();
		// The extras bundle must be present, since getString is called on it directly.
		this.factFileUrl = i.getExtras().getString("fact_file_url");
		this.destinationTitle =
			i.getExtras().getString("destination_title");
		
		// Both checks must pass for the download route: a PDF viewer to open the file and an
		// existing directory to save it in.
		if (this.hasPdfViewer() && FactFileActivity.directoryExists())
		{
			this.startDownload();
		} else
		{
			this.showWebViewFallback();
		}
	}
	
	/**
	 * Fills the detail_share_message format with the title as first argument and the URL as
	 * second. sendEvent records only its first argument, so the title is not logged.
	 */
	public void onShare(View sender)
	{
		// Factfile - Share
		this.sendEvent("Factfile - Share", destinationTitle);
		
		
		final String shareText =
			String.format(
				this.getString(R.string.detail_share_message),
				destinationTitle,
				this.factFileUrl);
		
		
		ShareHelper.shareText(shareText, this);
		
	}
	
}
