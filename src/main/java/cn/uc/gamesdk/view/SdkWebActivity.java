/*
 * Hosts the SDK's web pages in a WebBridge activity and picks its work from the launching intent's
 * "activity_work_type" extra. Type 1 runs a foreground resource update and then finishes. Type 3
 * creates a WAP pay order and loads its pay URL. Any other value loads the local HTML page for an
 * entry key, which defaults to "login". GlobalState is saved to and restored from the instance
 * bundle. The entry key also decides which callback onDestroy sends to the game when the page
 * closes, and the top bar's back button follows the web view history.
 */
package cn.uc.gamesdk.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.uc.bridge.WebBridge;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.resource.ResourceUnzipUpdater;
import cn.uc.gamesdk.resource.RexUiController;
import cn.uc.gamesdk.resource.UiConfigCallback;
import cn.uc.gamesdk.resource.UiRexConfig;
import cn.uc.gamesdk.init.WapPayManager;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.util.CommonUtil;

import org.json.JSONObject;

/**
 * 实现页面显示功能的Activity
 */
public class SdkWebActivity extends WebBridge {
	private static final String TAG = "SdkWebActivity";
	/**
	 * Intent extra key holding one of the ACTIVITY_WORK_TYPE_* values that onCreate switches on.
	 */
	public static final String ACTIVITY_WORK_TYPE = "activity_work_type";
	public static final int ACTIVITY_WORK_TYPE_REX_UPDATE = 1;
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW = 2;
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY = 3;
	public static final String STRING_LOADING = "";
	// 更新资源时阻塞UI线程的阻塞文字
	public static final String STRING_UPDATING = "";

	/**
	 * Intent extra read only in the update mode; SDK_REX_ACTION_INIT makes checkUpdateAsync
	 * receive true, and any other value makes it receive false.
	 */
	public static final String SDK_REX_ACTION = "rex_action";
	public static final int SDK_REX_ACTION_INIT = 1;
	public static final int SDK_REX_ACTION_UPDATE = 2;

	private BitmapButton topBarBackButton;
	/**
	 * Key of the HTML entry page being shown; onDestroy reads it to choose the game callback, and
	 * it is null in the update mode and after destroy.
	 */
	private String entryKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GlobalState is restored before any branch below reads it.
		if (savedInstanceState != null) {
			GlobalState.restoreFromBundle(savedInstanceState);
		}
		GlobalState.context = getApplicationContext();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			// Without extras, getInt returns 0, so the activity takes the page branch with
			// entryKey "login" and calls loadUIHtmlByEntryKey.
			bundle = new Bundle();
		}

		int workType = bundle.getInt(ACTIVITY_WORK_TYPE);
		if (workType == ACTIVITY_WORK_TYPE_REX_UPDATE) {
			frontUpdateWork(bundle);
		} else {
			// Set only for page modes; onDestroy clears it again.
			GlobalState.sdkPageShowing = true;
			entryKey = bundle.getString("ui_html_entry_key");
			if (entryKey == null) {
				entryKey = "login";
			}
			
			// 支付走toLoadWapPay
			if (workType == ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY) {
				toLoadWapPay(bundle);
			} else {
				loadUIHtmlByEntryKey();
			}
		}
	}

	/**
	 * 根据entryKey加载界面<br/>
	 * 加载时先尝试检查更新
	 */
	public void loadUIHtmlByEntryKey() {
		// Captured as finals so the asynchronous callbacks below use the values from the moment
		// loading started.
		final boolean beUsingSDCard = CommonUtil.isSdCardMounted();
		final String finalEntryKey = entryKey;
		Logger.debug(TAG, "onCreate", "是否正在下载："
				+ RexUiController.isUpdating() + ", 下载使用的更新频率："
				+ RexUiController.updateFreq);

		// When a download is already running and updateFreq is 0, the page waits for that
		// download's listener; otherwise resources are unzipped or updated first and then loaded.
		if (RexUiController.isUpdating() && RexUiController.updateFreq == 0) {
			spinnerStart(SdkWebActivity.STRING_LOADING,
					SdkWebActivity.STRING_LOADING,
					LoadingDialog.MASK_NO_CANCEL);
			final SdkWebActivity activity = this;
			RexUiController.setRexDownloadListener(new UiConfigCallback() {

				@Override
				public void onComplete() {
					// 文件如果当前没有更新,则启动更新
					if (ResourceUnzipUpdater.syncCheckUpdate(
							SdkWebActivity.this, beUsingSDCard) == false) {
						RexUiController.resetRexData(SdkWebActivity.this,
								beUsingSDCard);
						UiRexConfig.initUiEntryConf(SdkWebActivity.this);
					}

					// The path is resolved after the possible reset, so it reflects the rebuilt
					// entry configuration.
					String entryUrl = RexUiController.getHtmlEntryPath(
							SdkWebActivity.this, finalEntryKey);

					spinnerStop();
					Logger.debug(TAG, "onCreate", "" + finalEntryKey
							+ "" + entryUrl);
					activity.loadUrl(entryUrl);
				}
			});

		} else {
			spinnerStart(SdkWebActivity.STRING_LOADING,
					SdkWebActivity.STRING_LOADING,
					LoadingDialog.MASK_NO_CANCEL);
			// The no-cancel spinner stays up until unzipping finishes and the entry URL is loaded.
			RexUiController.unzipUpdateAsync(this, beUsingSDCard,
					new UiConfigCallback() {
						@Override
						public void onComplete() {

							Logger.debug(TAG, "onCreate",
									"entryPath="
											+ RexUiController.getHtmlEntryPath(
													SdkWebActivity.this,
													finalEntryKey));

							String entryUrl = RexUiController
									.getHtmlEntryPath(SdkWebActivity.this,
											finalEntryKey);
							spinnerStop();
							loadUrl(entryUrl);
							Logger.debug(TAG, "onCreate", "" + finalEntryKey
									+ "" + entryUrl);
						}
					});
		}
	}

	/**
	 * 前台更新资源
	 */
	public void frontUpdateWork(Bundle bundle) {
		// A missing rex action reads as 0, which is not SDK_REX_ACTION_INIT, so checkUpdateAsync
		// receives false.
		int sdkOperType = bundle.getInt(SDK_REX_ACTION);
		spinnerStart(STRING_UPDATING, STRING_UPDATING,
				LoadingDialog.MASK_NO_CANCEL);
		RexUiController.checkUpdateAsync(this,
				(sdkOperType == SDK_REX_ACTION_INIT),
				CommonUtil.isSdCardMounted(), new UiConfigCallback() {
					@Override
					public void onComplete() {
						spinnerStop();
						// The update mode never loads a page or sets entryKey, so unless
						// onNewIntent sets it, onDestroy sends none of the entry callbacks.
						finish();
					}
				});

	}

	/**
	 * 支付
	 */
	public void toLoadWapPay(Bundle bundle) {
		spinnerStart(STRING_LOADING, STRING_LOADING,
				LoadingDialog.MASK_NO_CANCEL);
		final SdkWebActivity activity = this;
		// The order request runs on a new thread; the failure toast is posted back to the UI
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// GlobalState.paymentInfo must be set before this mode starts, because its amount
				// is read here.
				SdkResponse response = WapPayManager
						.createWapOrder(GlobalState.paymentInfo.getAmount());

				if (response.isSuccess()) {
					JSONObject data = (JSONObject) response.getData();
					// The null default sends a success response without payUrl to the failure
					// path.
					String payUrl = data.optString("payUrl", null);
					if (payUrl != null) {
						activity.loadUrl(payUrl);
						return; // 注意此return, success情况下不关闭activity
					}
				}
				// On failure, the spinner is stopped, the activity is ended and the response
				// message is shown as a long toast.
				activity.spinnerStop();
				activity.endActivity();
				String errorMsg = response.getMessage();
				if (errorMsg == null) {
					errorMsg = "";
				}
				final String finalErrorMsg = errorMsg;// 发送到UI线程的message不能为空
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GlobalState.context, finalErrorMsg,
								Toast.LENGTH_LONG).show();
					}
				});

			}
		});
		thread.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// entryKey is cleared first, so an intent without extras leaves it null and onDestroy then
		// sends no entry callback.
		this.entryKey = null;
		if (bundle != null) {
			this.entryKey = bundle.getString("ui_html_entry_key");
			// A new entry page is loaded directly, without the update check that
			// loadUIHtmlByEntryKey performs.
			String entryUrl = RexUiController.getHtmlEntryPath(this, entryKey);
			loadUrl(entryUrl);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves GlobalState so that onCreate or onRestoreInstanceState can restore it in a
		// recreated instance.
		GlobalState.saveToBundle(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		spinnerStop();
		// "login" reports LOGIN_EXIT, "pay" reports PAY_USER_EXIT and "user_center" reports
		// SUCCESS; any other key sends nothing.
		if ("login".equals(entryKey)) {
			CallbackDispatcher.dispatchLogin(
					UCGameSDKStatusCode.LOGIN_EXIT, "");
		}
		if ("pay".equals(entryKey)) {
			CallbackDispatcher.dispatchPay(UCGameSDKStatusCode.PAY_USER_EXIT,
					null);
		}
		if ("user_center".equals(entryKey)) {
			CallbackDispatcher.dispatchUserCenter(
					UCGameSDKStatusCode.SUCCESS, "");
		}
		GlobalState.sdkPageShowing = false;
		entryKey = null;
		// isFinishing is false when the system destroys the activity without finish() having been
		// called; that case ends all stats, while a normal finish closes page stats and then ends
		// stats.
		if (!this.isFinishing()) {
			Logger.endAllStats();
		} else {
			Logger.closePageStats();
			Logger.endStats();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only logs that the page closed; the key itself is still handled by super.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控返回键
			Logger.closePageStats();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		GlobalState.restoreFromBundle(savedInstanceState);
		GlobalState.context = getApplicationContext();
		// A recreated instance restores GlobalState and then finishes at once, so onDestroy
		// reports the exit callback for the entry key taken from the intent in onCreate, instead
		// of resuming the page.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected View topBar() {
		RelativeLayout mLayout = new RelativeLayout(this);
		mLayout.setId(1);

		mLayout.setBackgroundDrawable(CommonUtil.loadAssetBitmapDrawable(this,
				""));

		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		// On SDK levels above 3 the button is centered vertically; older levels use a fixed 9 px
		// top margin.
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 3) {
			mParams.setMargins(13, 0, 0, 0);
			mParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			mParams.setMargins(13, 9, 0, 0);
		}

		topBarBackButton = new BitmapButton(this, null,
				"ucgamesdk/images/topBack.png",
				"ucgamesdk/images/topBack.png", true);
		// Starts disabled until onUpdateWebviewHistory finds back history.
		topBarBackButton.setEnabled(false);
		topBarBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.closePageStats();
				// Logs the page close and then steps back in the web view history rather than
				// leaving the activity.
				backHistory();
			}
		});
		mLayout.addView(topBarBackButton, mParams);

		mParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
			mParams.setMargins(0, 0, 13, 0);
			mParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			mParams.setMargins(0, 5, 13, 0);
		}

		Button backGameBtn = new BitmapButton(this, null,
				"ucgamesdk/images/backGame.png",
				"ucgamesdk/images/backGame.png", true);
		mLayout.addView(backGameBtn, mParams);

		backGameBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ending the activity leads to onDestroy, which sends the entry key's exit
				// callback.
				endActivity();

			}
		});

		ImageView logoImageView = new ImageView(this);
		Bitmap logoBitmap = CommonUtil.loadScaledAssetBitmap(this,
				"ucgamesdk/images/top_logo.png");
		logoImageView.setImageBitmap(logoBitmap);

		mParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
			mParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else {
			mParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			mParams.setMargins(0, 5, 0, 0);
		}

		// This rule is added after either branch, so on older levels the logo has CENTER_IN_PARENT
		// as well as the horizontal rule and the 5 px top margin.
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mLayout.addView(logoImageView, mParams);
		return mLayout;
	}

	@Override
	public synchronized void onUpdateWebviewHistory() {
		if (topBarBackButton != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean hasBackHistory = SdkWebActivity.this.hasBackHistory();
					if (hasBackHistory) {
						topBarBackButton.setEnabled(true);
					} else {
						topBarBackButton.setEnabled(false);
					}
				}

			});

		}

	}
}
