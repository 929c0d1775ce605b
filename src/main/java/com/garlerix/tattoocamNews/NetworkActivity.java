package com.garlerix.tattoocamNews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A plain helper, not an Android Activity. It fetches the news feed in the background and hands
 * the first entry to a callback.
 */
public class NetworkActivity {

	public static final String ANY = "Any";
	public static final String WIFI = "Wi-Fi";

	// wifi state
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	
	public interface NetworkActivityCallback{
		public void OnReceivedNews(TattooCamNewsParser.Entry newsEntry);
	}
	
	// network 
	public static boolean refreshDisplay = true;
	private String URL = "https://announce.example/news.xml";

	private Context _context = null;
	private NetworkActivityCallback _callback = null;

	public NetworkActivity(Context ctx, NetworkActivityCallback cb, String newsAddress){
		_context = ctx;
		_callback = cb;
		// override default URL if param newsAdress not null
		if (newsAddress != null){
			URL = newsAddress;
		}
		// Runs before loadPage so the static flags reflect the current network. _context must be
		// non-null here because it is used to get the ConnectivityManager.
		updateConnectedFlags();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		_context = null;
		_callback = null;
	}

	// Checks the network connection and sets the wifiConnected and mobileConnected
	// variables accordingly.
	private void updateConnectedFlags() {
		ConnectivityManager connMgr = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			// Only Wi-Fi and mobile count. Any other connected type, such as Ethernet, leaves both
			// flags false, so loadPage shows the error toast.
			wifiConnected = (activeInfo.getType() == ConnectivityManager.TYPE_WIFI);
			mobileConnected = (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE);
		} else {
			wifiConnected = false;
			mobileConnected = false;
		}
	}

	/**
	 * Uses AsyncTask to download the XML feed from URL input.
	 */
	public void loadPage() {
		if ((!wifiConnected && !mobileConnected)
				) {
			showErrorPage();
		} else {
			// The download runs off the UI thread. An AsyncTask can be executed only once, so each
			// call creates a new task.
			new DownloadXmlTask().execute(URL);
		}
	}

	// Tells the user that the download has failed
	private void showErrorPage() {
		// Toast is a simple view to notify by a small message (similar to notification).
		Toast.makeText(_context, "Download XML failed.", Toast.LENGTH_SHORT).show();
	}


	// Connects to the URL and converts the XML data into the list of entries.
	// This method runs in background thread (called from doInBackground() of DownloadXmlTask)
	private List<TattooCamNewsParser.Entry> loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
		InputStream stream = null;
		// Instantiate the parser
		TattooCamNewsParser xmlparser = new TattooCamNewsParser();
		List<TattooCamNewsParser.Entry> entries = null;

		try {
			// the XML will be obtained via HTTP request.
			stream = downloadUrl(urlString);
			entries = xmlparser.parse(stream);
			// Makes sure that the InputStream is closed after the app is finished using it.
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		return entries;
	}

	// Given a string representation of a URL, sets up a connection and gets an input stream.
	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// A stalled read fails after 10 s and an unreachable host after 15 s. Either one ends in
		// an IOException, which doInBackground turns into a null result.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		return conn.getInputStream();
	}

	// Implementation of AsyncTask, to fetch the data in the background away from
	// the UI thread.
	private class DownloadXmlTask extends AsyncTask<String, Void, List<TattooCamNewsParser.Entry>> {
		@Override
		protected List<TattooCamNewsParser.Entry> doInBackground(String... urls) {
			// params  comes from the execute() call: params[0] is the url.
			List<TattooCamNewsParser.Entry> entries = null;

			try {
				// Network or XML errors leave entries null, so onPostExecute skips the callback
				// and the caller gets no result.
				entries = loadXmlFromNetwork(urls[0]);
			} catch (IOException | XmlPullParserException e) {
			}

			return entries;
		}

		// Passes the first parsed entry to the callback.
		@Override
		protected void onPostExecute(List<TattooCamNewsParser.Entry> result) {
			// Only the first entry is delivered. A null or empty list produces no callback at all.
			if ((result != null) && (result.size() > 0)){
				_callback.OnReceivedNews(result.get(0));
			}
		}
	}

	/**
	 * Implementation of BroadcastReceiver that listens for changes in network
	 * connectivity and updates refreshDisplay accordingly.
	 */
	public class NetworkReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// Checks the network connection. Based on the result, decides whether
			// to refresh the display or keep the current display.
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// refreshDisplay is static and shared by all instances. Any active connection sets
				// it true; no connection sets it false.
				refreshDisplay = true;
				Toast.makeText(context, "WIFI connected!", Toast.LENGTH_SHORT).show();
			} else if (networkInfo != null) {
				// If device has any other connection, the display needs refresh
				refreshDisplay = true;
			}else {
				// If no connectivity, no refresh and the user is notified.
				refreshDisplay = false;
				Toast.makeText(context, "Connection lost!", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
