/*
 * Shows a web page from the URL in the launching intent inside a WebView, in a window sized to 90%
 * of the screen unless a "zoom" extra is present. The title bar is hidden when no title extra is
 * given. Links stay inside the same WebView, JavaScript alerts become native dialogs, and file
 * inputs on the page open a system image picker. The picker's callback is stored in one of two
 * fields when the picker opens. onActivityResult passes the chosen URI to that callback and clears
 * the field, which lets a later picker open.
 */
package com.ralsaria.bncx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ralsaria.bncx.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity
{
	private RelativeLayout include_title;
	private String url = "";
	private WebView wv;
	private String zoom = "";

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		addAct(this);

		getWindow().addFlags(0x04000000);

		// Any non-empty zoom value selects full screen, and its content is never read. Example: on
		// a 1080x1920 display with no zoom extra, the window becomes 972x1728 (1080*0.9 and
		// 1920*0.9, truncated to int).
		zoom = getIntent().getStringExtra("zoom");
		if (TextUtils.isEmpty(zoom))
		{
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
			p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
			getWindow().setAttributes(p);
		}else{
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.height =  d.getHeight() * 1; // 高度等于屏幕高度
			p.width =  d.getWidth() * 1; // 宽度等于屏幕宽度
			getWindow().setAttributes(p);
			
		}

		// A missing extra leaves url null, and initWebView passes it to loadUrl unchanged.
		url = getIntent().getStringExtra("url");

		// 设置自定义的标题
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title))
		{
			include_title = (RelativeLayout) findViewById(R.id.include_title);
			include_title.setVisibility(View.GONE);
		}
		else
			setTitle(title);

		// This must run after setContentView, because initWebView looks up the WebView in the
		// inflated layout.
		initWebView();
	}
	
	
	private void initWebView(){
		wv = (WebView) findViewById(R.id.myWebView);
		// 允许使用window.open打开窗口
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		// 设置网页编码格式
		webSettings.setDefaultTextEncodingName("utf-8");

		// io 读取文件
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
																// 不启动缓存了。就经常显示新的数据了。
		webSettings.setDomStorageEnabled(true);// 启用或禁用DOM缓存
		webSettings.setDatabaseEnabled(true);// 启用或禁用数据库缓存
		// Colour 0 is fully transparent, so the window behind shows through until the page paints
		// its own background.
		wv.setBackgroundColor(0);
		
		wv.setWebViewClient(new MyWebViewClient());
		// 如果不设置WebChromeClient，则WebView无法处理类似javascript:alert("msg")
		wv.setWebChromeClient(chromeClient);
		// The page loads only after both clients are attached, so the first navigation and any
		// alert on it already go through them.
		wv.loadUrl(url);
	}
	

	/**
	 * Returning true after loading the URL here keeps every link the user clicks inside this
	 * WebView instead of handing it to another app.
	 */
	class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

	}

	// ==============================================
	// ==============webview上传文件======================
	private static final int FILECHOOSER_RESULTCODE = 1; // 表单的结果回调 １表示请求码
	/**
	 * Pending callback for onShowFileChooser. While it is non-null, a picker result is still owed
	 * to the page.
	 */
	private ValueCallback<Uri[]> uploadMsgForGreater44;
	/**
	 * Pending single-Uri callback set by the openFileChooser overloads and answered by
	 * handleImageBeforeKitKat.
	 */
	private ValueCallback<Uri> uploadMsgForLess44;

	private WebChromeClient chromeClient = new WebChromeClient()
	{
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
		{
			uploadMsgForLess44 = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, getString(R.string.WebViewActivity_xuanzezhaopian)), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg)
		{
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			uploadMsgForLess44 = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, getString(R.string.WebViewActivity_xuanzezhaopian)), FILECHOOSER_RESULTCODE);
		}

		// Returning false while an earlier callback is still pending tells the WebView that no
		// chooser was shown. Returning true commits this activity to calling filePathCallback
		// later, from onActivityResult.
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
		{
			// 上一次选择尚未结束时不再打开新的选择器
			if (uploadMsgForGreater44 != null)
			{
				return false;
			}
			uploadMsgForGreater44 = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, getString(R.string.WebViewActivity_xuanzezhaopian)), FILECHOOSER_RESULTCODE);
			return true;
		}

		//==================处理alert弹出框======================
		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(R.string.WebViewActivity_tishi);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// If the alert text contains the registration-success phrase, tapping OK also
					// closes the activity. result.confirm still runs, so the page's script is
					// released.
					if (message.contains("注册成功")){
						finish();
					}
					result.confirm();
				}
			});
			// The dialog cannot be cancelled, so OK is the only way out. This guarantees that
			// result.confirm is reached and the script waiting on the alert is never left blocked.
			builder.setCancelable(false);
			builder.create().show();
			// Returning true tells the WebView that this method handled the alert, so the WebView
			// does not show its own dialog.
			return true;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Each field is checked separately, and whichever callback is pending receives the result.
		if (requestCode == FILECHOOSER_RESULTCODE)
		{
			if (uploadMsgForGreater44 != null)
			{
				handleImageOnKitKat(resultCode, intent);
			}
			if (uploadMsgForLess44 != null)
			{
				handleImageBeforeKitKat(resultCode, intent);
			}
		}
	}

	/**
	 * When data is null or holds no URI, the page receives null and the field is cleared so a new
	 * chooser can open. When a URI is present but resultCode is not RESULT_OK, the page receives
	 * an array holding one null element.
	 */
	private void handleImageOnKitKat(int resultCode, Intent data)
	{
		if (data == null)
		{
			uploadMsgForGreater44.onReceiveValue(null);
			uploadMsgForGreater44 = null;
			return;
		}
		Uri imgUri = data.getData();
		if (imgUri == null)
		{
			uploadMsgForGreater44.onReceiveValue(null);
			uploadMsgForGreater44 = null;
			return;
		}

		if (uploadMsgForGreater44 == null)
		{
			return;
		}

		if (data == null || resultCode != RESULT_OK)
		{
			imgUri = null;
		}
		uploadMsgForGreater44.onReceiveValue(new Uri[]
		{ imgUri });
		uploadMsgForGreater44 = null;
	}

	/**
	 * Works the same way as handleImageOnKitKat but passes a single Uri. A URI that comes back
	 * with a result other than RESULT_OK is delivered as null.
	 */
	private void handleImageBeforeKitKat(int resultCode, Intent data)
	{
		if (data == null)
		{
			uploadMsgForLess44.onReceiveValue(null);
			uploadMsgForLess44 = null;
			return;
		}
		Uri imgUri = data.getData();
		if (imgUri == null)
		{
			uploadMsgForLess44.onReceiveValue(null);
			uploadMsgForLess44 = null;
			return;
		}

		if (uploadMsgForLess44 == null)
		{
			return;
		}

		if (data == null || resultCode != RESULT_OK)
		{
			imgUri = null;
		}
		uploadMsgForLess44.onReceiveValue(imgUri);
		uploadMsgForLess44 = null;
	}

	/**
	 * Queries the content resolver for uri with the given selection and returns the MediaStore
	 * DATA column of the first row. It returns null when the cursor is null or empty, and it
	 * closes the cursor before returning.
	 */
	private String getImagePath(Uri uri, String selection)
	{
		String path = null;
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

}
