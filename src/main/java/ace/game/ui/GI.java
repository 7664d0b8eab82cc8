package ace.game.ui;

import java.util.Hashtable;
import java.util.Timer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.GameParamInfo;

// the game's Activity: the login screen, the SDK's init and login, then the game server link
public class GI extends Activity implements View.OnClickListener {

	// pictures (4-character names) and music the game needs, loaded one at a time by the tick
	static final String[] RESOURCES = { "bg01", "theme" };

	Choices choices = new Choices();
	/**
	 * Written from SDK callbacks and worker threads and read by showStatus on the UI thread, so it
	 * is volatile.
	 */
	volatile String SysN = "";
	volatile int CS = 0; // 0 none, 1 link open, 3 link down
	volatile String MBF;
	/**
	 * tk starts a new RC only while this is false, so at most one load is started per tick.
	 */
	volatile boolean iim = false;
	StringBuffer received = new StringBuffer(); // what came from the server
	/**
	 * rec_res stores each resource under its name; a second load of the same name replaces the
	 * first.
	 */
	Hashtable<String, byte[]> res = new Hashtable<String, byte[]>();
	int loaded = 0;
	CO co;
	Timer timer;
	EditText serverField;
	Button loginButton, quitButton;
	TextView status;

	final Runnable showStatus = new Runnable() {
		public void run() {
			status.setText(SysN);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		serverField = findViewById(R.id.server);
		loginButton = findViewById(R.id.bt_login);
		quitButton = findViewById(R.id.bt_quit);
		status = findViewById(R.id.textView2);
		loginButton.setBackgroundDrawable(buttonBackground());
		quitButton.setBackgroundDrawable(buttonBackground());
		loginButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		GameParamInfo params = new GameParamInfo();
		params.setCpId(1001);
		params.setGameId(2001);
		params.setServerId(1);
		try {
			// show() works from any thread, so the result text reaches the status view whatever
			// thread the SDK calls back on.
			UCGameSDK.defaultSDK().initSDK(this, UCLogLevel.DEBUG, true, params,
					new UCCallbackListener<String>() {
						public void callback(int code, String msg) {
							show(code == UCGameSDKStatusCode.SUCCESS ? "SDK初始化成功" : "SDK初始化失败 " + code + " " + msg);
						}
					});
		} catch (UCCallbackListenerNullException e) {
		}
	}

	// lgbt1 pressed, lgbt0 normal
	Drawable buttonBackground() {
		StateListDrawable d = new StateListDrawable();
		// Order matters: the first matching state wins and the empty state set matches every
		// state, so it must come last.
		d.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.lgbt1));
		d.addState(new int[0], getResources().getDrawable(R.drawable.lgbt0));
		return d;
	}

	public void onClick(View v) {
		if (v == quitButton) {
			finish();
			return;
		}
		try {
			// A blank or non-numeric field stops here, before any SDK login is attempted.
			choices.server_id = Integer.parseInt(serverField.getText().toString().trim());
		} catch (NumberFormatException e) {
			show("服务器编号错误");
			return;
		}
		try {
			UCGameSDK.defaultSDK().login(this, new UCCallbackListener<String>() {
				boolean in; // the page's closing (-600) follows a success too
				public void callback(int code, String msg) {
					if (code == UCGameSDKStatusCode.SUCCESS) {
						in = true;
						check(UCGameSDK.defaultSDK().getSid());
					} else if (!in)
						show("登录失败 " + code + " " + msg);
				}
			});
		} catch (UCCallbackListenerNullException e) {
		}
	}

	// asks the game's login server about the sid, off the UI thread
	void check(final String sid) {
		show("登录验证中");
		new Thread() {
			public void run() {
				String r = RC.logincheck(sid);
				// Any answer other than exactly "OK", including null, counts as a failure and sets
				// CS to 3 through ConF.
				if ("OK".equals(r))
					go(sid);
				else
					ConF("登录验证失败 " + r);
			}
		}.start();
	}

	// the login server accepted: open the game server link and start the tick
	void go(String sid) {
		// Stopping first keeps a second login from leaving an older tick and link running beside
		// the new ones.
		stopLink();
		SysN = "连接服务器";
		CS = 1;
		co = new CO(this, "LOGIN " + sid + " " + choices.server_id + "\n");
		timer = new Timer();
		// No first delay, then every 40 ms, which is 25 ticks a second.
		timer.schedule(new PT(this), 0, 40);
	}

	void show(String s) {
		SysN = s;
		runOnUiThread(showStatus);
	}

	void ConF(String s) {
		CS = 3;
		show(s);
	}

	void IB(int n, byte[] buf) {
		// Only the first n bytes of buf count.
		received.append(new String(buf, 0, n));
	}

	// the tick: once linked, loads the next resource when no download runs, and shows the status
	void tk() {
		// loaded moves on even if a load fails, so a failed resource is not retried and starts end
		// after RESOURCES.length.
		if (co != null && co.connected && !iim && loaded < RESOURCES.length) {
			iim = true;
			new RC(this, RESOURCES[loaded++]);
		}
		// The status is refreshed on every tick, even when nothing was started.
		runOnUiThread(showStatus);
	}

	void rec_res(String name, byte[] data, int size) {
		res.put(name, data);
	}

	void rec_err(String name, String err) {
		show("资源 " + name + " 载入失败 " + err);
	}

	// stops the tick and the game server link
	void stopLink() {
		// Timer.cancel lets a running tick finish but runs no later ones.
		if (timer != null)
			timer.cancel();
		if (co != null) {
			// tk reads connected, so no more loads start once it is cleared.
			co.running = false;
			co.connected = false;
		}
	}

	@Override
	protected void onDestroy() {
		stopLink();
		super.onDestroy();
	}

}
