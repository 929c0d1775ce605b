/*
 * Tests the news feature against a local HTTPS server. certificate makes a self-signed key pair
 * once with keytool, loads it as both key store and trust store, and makes its socket factory the
 * default for HttpsURLConnection. serve starts a server on the loopback address at port 443 before
 * each test; it answers every path with the current body. Downloads run on AsyncTask's pool, so
 * tests read the completed-task count with tasks before starting work, and settle waits for that
 * count to rise before running the main looper. startHome clears Home's static news flag so each
 * call acts as a fresh run.
 */
package com.garlerix.tattoocamNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.garlerix.condombooth.Home;
import com.garlerix.condombooth.TestPhotos;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The news and the news demo screen: the feed is served over HTTPS only, on 127.0.0.1:443, where the hosts file sends
 * announce.example, with a certificate made for this run that the test's client trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
	/**
	 * The XML the server returns; volatile because the server's handler thread reads what the test
	 * thread writes.
	 */
	private static volatile String body = "";
	private static SSLContext tls;
	private HttpsServer server;
	/**
	 * The entry that a download hands to its callback; it stays null until the callback runs.
	 */
	private TattooCamNewsParser.Entry got;
	/**
	 * The Home built by the last startHome call; static because startHome is static.
	 */
	private static Home home;

	@BeforeClass
	public static void certificate() throws Exception
	{
		File ks = File.createTempFile("news", ".p12");
		// Only the temp file's unique name is needed; keytool writes a new keystore at that path.
		ks.delete();
		char[] pw = "changeit".toCharArray();
		// The SAN names both the host name and the loopback IP, so hostname checks pass for
		// either. The certificate is valid for two days, long enough for one run.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "news",
				"-keyalg", "RSA", "-dname", "CN=announce.example", "-ext", "SAN=dns:announce.example,ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit").inheritIO().start();
		// Exit code 0 means keytool wrote the keystore.
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks))
		{
			store.load(in, pw);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, pw);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Using the same store for trust lets the client accept the self-signed certificate.
		trust.init(store);
		tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// This default covers every HttpsURLConnection in the JVM, including the app's own
		// download.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// The keys are already loaded into memory, so the file is no longer needed.
		ks.delete();
	}

	@Before
	public void serve() throws Exception
	{
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", ex ->
		{
			// body is read on each request, so a test can change the feed between Home starts.
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(b);
			}
		});
		server.start();
	}

	@After
	public void stop()
	{
		// Stopping with no delay frees port 443 for the next test's serve.
		server.stop(0);
	}

	/**
	 * Builds one news item. The link carries newlines around the address, and the view intent
	 * checked later must have them removed.
	 */
	static String feed(String ver, String effect, int min, int max)
	{
		return "<news><version>" + ver + "</version><effect>" + effect + "</effect><maxver>" + max + "</maxver><minver>" + min
				+ "</minver><topicimg></topicimg><body>Body " + ver + "</body><viewlink></viewlink>"
				+ "<link>\nhttp://announce.example/covers.html\n</link><viewclickaction></viewclickaction></news>";
	}

	static TattooCamNewsParser.Entry entry(String inner) throws Exception
	{
		// Wraps the given elements in a news element, parses them and returns the first entry.
		return new TattooCamNewsParser().parse(new ByteArrayInputStream(("<news>" + inner + "</news>").getBytes("UTF-8"))).get(0);
	}

	/** Waits for the background download started since `done` tasks had completed, then runs the main looper. */
	static void settle(long done) throws Exception
	{
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls up to 100 times at 50 ms, about five seconds. For example, with done at 3 it waits
		// until at least 4 tasks have completed and none is still active.
		for (int i = 0; i < 100 && (pool.getCompletedTaskCount() <= done || pool.getActiveCount() > 0); i++)
		{
			Thread.sleep(50);
		}
		TestPhotos.idle();
	}

	static long tasks()
	{
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
	}

	/** Starts Home as a new run would; returns the dialog it showed, or null. */
	static Dialog startHome() throws Exception
	{
		Field checked = Home.class.getDeclaredField("_hasCheckNews");
		checked.setAccessible(true);
		checked.set(null, false);
		Dialog before = ShadowDialog.getLatestDialog();
		long done = tasks();
		home = Robolectric.buildActivity(Home.class).setup().get();
		settle(done);
		Dialog d = ShadowDialog.getLatestDialog();
		// A new latest dialog means Home showed one; the same instance as before means it showed
		// none.
		return d == before ? null : d;
	}

	@Test
	public void homeShowsNewsOnceForThisEditionAndVersion() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// With minver and maxver both set to the app's version code, the range holds exactly this
		// build.
		int vc = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		body = feed("5", "ALL", vc, vc);
		Dialog d = startHome();
		assertTrue(d instanceof TattooNewsDialog);
		assertEquals("Body 5", ((TextView) d.findViewById(R.id.newsBody)).getText().toString());
		d.findViewById(R.id.takeActNewsButt).performClick();
		TestPhotos.idle();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://announce.example/covers.html", view.getData().toString());

		// The same version 5 item is not shown twice, an item marked PRO is not shown even though
		// its range includes this build, and an item whose range lies above this build is not
		// shown.
		assertNull(startHome());
		body = feed("6", "PRO", 1, vc);
		assertNull(startHome());
		body = feed("7", "FREE", vc + 1, vc + 5);
		assertNull(startHome());
	}

	@Test
	public void downloadHandsEntryOrToastsWithoutNetwork() throws Exception
	{
		body = "<news><version>3</version><effect>FREE</effect><maxver>9</maxver><minver>2</minver><topicimg>t.png</topicimg>"
				+ "<extra><a>x</a></extra><body>B</body><viewlink>v</viewlink><link>l</link><viewclickaction>act</viewclickaction></news>";
		Context ctx = RuntimeEnvironment.getApplication();
		long done = tasks();
		// Downloads over HTTPS from the loopback address; the callback stores the parsed entry in
		// got.
		new NetworkActivity(ctx, e -> got = e, "https://127.0.0.1/feed.xml").loadPage();
		settle(done);
		// Every known field comes through, and the unknown extra element in the middle does not
		// disturb those after it.
		assertEquals("3|FREE|9|2|t.png|B|v|l|act", got.version + "|" + got.effect + "|" + got.maxver + "|" + got.minver + "|"
				+ got.topicimg + "|" + got.body + "|" + got.viewlink + "|" + got.link + "|" + got.viewclickaction);

		got = null;
		// With no active network, loadPage shows the failure toast at once.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		done = tasks();
		new NetworkActivity(ctx, e -> got = e, "https://127.0.0.1/feed.xml").loadPage();
		assertEquals("Download XML failed.", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any started task time to finish; an unchanged count shows that
		// no download ran.
		Thread.sleep(200);
		TestPhotos.idle();
		assertEquals(done, tasks());
		assertNull(got);
	}

	@Test
	public void dialogHidesUnusedActionAndPage() throws Exception
	{
		Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty viewlink and link with a whitespace-only viewclickaction hide both the action
		// button and the web view.
		TattooNewsDialog d = new TattooNewsDialog(ctx, entry("<body>B</body><viewlink></viewlink><link></link><viewclickaction>\n</viewclickaction>"), null);
		assertEquals(View.GONE, d.findViewById(R.id.takeActNewsButt).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.webViewNews).getVisibility());

		String[] clicked = new String[1];
		d = new TattooNewsDialog(ctx, entry("<body>B</body><viewlink>http://127.0.0.1/p</viewlink><link></link><viewclickaction>act</viewclickaction>"),
				a -> clicked[0] = a);
		assertEquals(View.VISIBLE, d.findViewById(R.id.webViewNews).getVisibility());
		d.findViewById(R.id.takeActNewsButt).performClick();
		assertEquals("act", clicked[0]);
	}

	@Test
	public void demoScreenToastsBodyAndVersion() throws Exception
	{
		body = feed("5", "ALL", 1, 20);
		long done = tasks();
		// The demo screen downloads the feed on its own and reports the body and version in a
		// toast.
		Robolectric.buildActivity(MainActivity.class).setup();
		settle(done);
		assertEquals("NEWS: Body 5 VER:5", ShadowToast.getTextOfLatestToast());
	}
}
