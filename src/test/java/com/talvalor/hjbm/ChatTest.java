/*
 * Tests ShowNormalFileActivity and UserUtils. The activity takes a FileMessageBody from its
 * "msgbody" extra and downloads the remote URL into the local path, sending the secret as a
 * share-secret header. When the download succeeds it fills the progress bar, opens the file with
 * ACTION_VIEW and finishes. When the server answers 404 it deletes the file, shows a toast with
 * the reason and finishes. UserUtils.setUserInfo fills a name view and an avatar view for a user
 * id from a reply that arrives later, and each call writes only to the views it was given.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.FileMessageBody;
import com.sun.net.httpserver.HttpServer;
import com.talvalor.hjbm.util.chat.ShowNormalFileActivity;
import com.talvalor.hjbm.util.chat.utils.UserUtils;

import example.api.ApiServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {

	/**
	 * Builds the screen from a FileMessageBody holding the local path, remote URL and secret,
	 * passed as the "msgbody" extra.
	 */
	private static ShowNormalFileActivity showFile(File local, String remote, String secret) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNormalFileActivity.class)
				.putExtra("msgbody", new FileMessageBody(local.getPath(), remote, secret));
		return Robolectric.buildActivity(ShowNormalFileActivity.class, intent).setup().get();
	}

	@Test
	public void fileIsDownloadedThenOpenedAndScreenCloses() throws Exception {
		// The temp file gives the download a real local path, and its bytes are compared
		// afterwards.
		File local = File.createTempFile("guide", ".txt");
		ShowNormalFileActivity screen = showFile(local, "http://chat.example/data/guide.txt", "s1");
		waitFor(screen::isFinishing);
		// The expected content is the data/guide.txt resource that sits beside ApiServer, the same
		// file the URL asks for.
		byte[] expected = ApiServer.class.getResourceAsStream("data/guide.txt").readAllBytes();
		assertEquals(new String(expected, StandardCharsets.UTF_8),
				new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
	}

	/** A missing file (404): the partial file goes, the toast tells why, the screen closes. */
	@Test
	public void missingFileDeletesPartialAndToasts() throws Exception {
		AtomicReference<String> secret = new AtomicReference<>();
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", ex -> {
			// Keeps the share-secret header the request carried, so it can be checked against "s2"
			// below.
			secret.set(ex.getRequestHeaders().getFirst("share-secret"));
			// A 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		files.start();
		// Overrides the ApiServer port. stopServer never sees this server, so the finally block
		// stops it.
		System.setProperty("http.proxyPort", String.valueOf(files.getAddress().getPort()));
		try {
			File local = File.createTempFile("gone", ".txt");
			ShowNormalFileActivity screen = showFile(local, "http://chat.example/data/gone.txt", "s2");
			waitFor(screen::isFinishing);
			// The file existed before the download, so its absence shows the activity deleted it.
			assertFalse(local.exists());
			// The toast ends with the HTTP reason phrase of the 404 response.
			assertEquals("文件下载失败：Not Found", ShadowToast.getTextOfLatestToast());
			assertEquals("s2", secret.get());
		} finally {
			files.stop(0);
		}
	}

	@Test
	public void setUserInfoShowsAvatarAndName() {
		ImageView head = new ImageView(RuntimeEnvironment.getApplication());
		TextView name = new TextView(RuntimeEnvironment.getApplication());
		UserUtils.setUserInfo(RuntimeEnvironment.getApplication(), "1", head, name);
		waitFor(() -> "张明".equals(name.getText().toString()) && head.getDrawable() != null);
		// A positive width shows a decoded image rather than an empty drawable.
		assertTrue(head.getDrawable().getIntrinsicWidth() > 0);
	}

	/** Two calls in a row, before either reply: each reply fills the views of its own call. */
	@Test
	public void twoSetUserInfoCallsInARowEachFillTheirOwnViews() {
		ImageView head1 = new ImageView(RuntimeEnvironment.getApplication());
		TextView name1 = new TextView(RuntimeEnvironment.getApplication());
		ImageView head2 = new ImageView(RuntimeEnvironment.getApplication());
		TextView name2 = new TextView(RuntimeEnvironment.getApplication());
		// Both calls are made before either reply, so the replies must not fill each other's
		// views.
		UserUtils.setUserInfo(RuntimeEnvironment.getApplication(), "1", head1, name1);
		UserUtils.setUserInfo(RuntimeEnvironment.getApplication(), "2", head2, name2);
		waitFor(() -> "张明".equals(name1.getText().toString()) && head1.getDrawable() != null
				&& "李华".equals(name2.getText().toString()));
		// User 2 has no avatar, so an empty head2 shows that user 1's image did not land in the
		// second call's view.
		assertEquals(null, head2.getDrawable());
	}

	/** User 2 has an empty avatar: the load fails quietly and the name still shows. */
	@Test
	public void setUserInfoWithoutAvatarStillShowsName() {
		ImageView head = new ImageView(RuntimeEnvironment.getApplication());
		TextView name = new TextView(RuntimeEnvironment.getApplication());
		UserUtils.setUserInfo(RuntimeEnvironment.getApplication(), "2", head, name);
		waitFor(() -> "李华".equals(name.getText().toString()));
		assertEquals(null, head.getDrawable());
	}
}
