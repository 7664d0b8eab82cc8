/*
 * Background thread that downloads one resource over HTTP into memory and hands it to the game.
 * Four-character names are images under a pic folder suffixed with game.choices.EXV and get ".png"
 * appended; other names are fetched from the music folder as given. game.iim is true while the
 * download runs, bytes go to game.rec_res, and a non-200 status goes to game.rec_err. The static
 * logincheck separately asks a login service about a session id.
 */
package ace.game.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RC extends Thread {
	GI game;

	String fileName;

	public RC(GI game, String fileName) {
		this.game = game;
		this.fileName = fileName;
		this.start();
	}

	public void run() {
		game.iim = true;
		InputStream stream = null;
		try {
			URL target;
			// For example "ab12" becomes pic<EXV>/ab12.png, while "bgm.mp3" becomes music/bgm.mp3.
			if (fileName.length() == 4)
				target = new URL("http://assets.example/res/pic" + game.choices.EXV + "/"
						+ fileName + ".png");
			else
				target = new URL("http://assets.example/res/music/" + fileName);
			HttpURLConnection ucon = (HttpURLConnection) target.openConnection();
			ucon.setRequestProperty("Connection", "Keep-Alive");
			int rc = ucon.getResponseCode();
			if (rc != HttpURLConnection.HTTP_OK) {
				// The reported text is "-RC" plus the status, e.g. "-RC404"; iim is cleared here
				// because this path returns early.
				game.rec_err(fileName, "-RC" + rc);
				game.iim = false;
				return;
			}
			stream = ucon.getInputStream();
			ByteArrayOutputStream babuf = new ByteArrayOutputStream();
			byte[] buf = new byte[5120];
			int reading = 0;
			while ((reading = stream.read(buf)) != -1)
				babuf.write(buf, 0, reading);
			game.rec_res(fileName, babuf.toByteArray(), babuf.size());
		} catch (Exception e) {
			// The first ten characters of the exception text are dropped; only texts still
			// containing FileNotFoundException reach rec_err, and any other failure is silent
			// apart from iim being cleared below.
			String msg = e.toString().substring(10);
			if (msg.indexOf("FileNotFoundException") != -1)
				game.rec_err(fileName, "-" + msg);
		} finally {
			close(stream);
		}
		game.iim = false;
	}

	/**
	 * Runs on the caller's thread and returns the whole response body, "W1" for a non-200 status
	 * or "W2" for any exception.
	 */
	public static String logincheck(String sid) {
		InputStream stream = null;
		try {
			URL target = new URL("http://login.example:8080/minipaygw-dep/wjjh/uclogin?sid=" + sid);
			// the query carries the session id, so only host and path are printed
			System.out.println(target.getHost() + target.getPath());
			HttpURLConnection ucon = (HttpURLConnection) target
					.openConnection();
			ucon.setRequestProperty("Connection", "Keep-Alive");
			int rc = ucon.getResponseCode();
			if (rc != HttpURLConnection.HTTP_OK)
				return "W1";
			byte[] buffer = new byte[64];
			stream = ucon.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			while ((len = stream.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			return bos.toString();
		} catch (Exception e) {
			String msg = e.toString().substring(10);
			System.out.println(msg);
			return "W2";
		} finally {
			close(stream);
		}
	}

	/**
	 * Ignores a null stream and any error raised while closing.
	 */
	private static void close(InputStream stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (Exception ce) {
		}
	}
}
