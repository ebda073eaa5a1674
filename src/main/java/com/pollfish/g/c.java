package com.pollfish.g;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c extends WebChromeClient
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	public interface a {

		public void a(boolean isInFullscreen);
	}

	private ViewGroup a;
	private FrameLayout f;
	private CustomViewCallback g;
	private View b;
	private VideoView d;
	private b c;
	// -2 means no orientation was read from the activity
	private int j = -2;
	private boolean e;
	private a h;
	private WeakReference i;

	private Object k;
	private String l;
	private boolean m = false;

	private int n = Color.WHITE;

	public c() {
	}

	public c(Activity activity, ViewGroup rootView, View loadingView, b webView) {
		this.a = rootView;
		this.b = loadingView;
		this.c = webView;
		this.e = false;
		i = new WeakReference(activity);

		if (activity != null) {
			j = activity.getRequestedOrientation();
		}
	}

	public void a(a listener) {
		this.h = listener;
	}

	public void a(Object target, String prefix, boolean enabled) {
		this.k = target;
		this.l = prefix;
		this.m = enabled;
	}

	public void a(String sScreenBackground) {

		if (b != null) {
			try {
				this.n = Color.parseColor(sScreenBackground);
				b.setBackgroundColor(Color.parseColor(sScreenBackground));
			} catch (IllegalArgumentException ex) {
				b.setBackgroundColor(Color.WHITE);
			} catch (Exception ex) {
				b.setBackgroundColor(Color.WHITE);
			}
		}
	}

	public boolean a() {
		return e;
	}

	public Activity b() {
		return (i != null) ? (Activity) i.get() : null;
	}

	/**
	 * @return true if video was in full screen.
	 */
	public boolean c() {
		if (e) {
			onHideCustomView();
			return true;
		}

		return false;
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (b != null) {
			b.setVisibility(View.VISIBLE);

			// lets do js call :)
			if (c != null) {
				c.loadUrl("javascript:Pollfish.mobile.interface.playVideo();");
			}
			return b;
		} else {
			return super.getVideoLoadingProgressView();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		return false;
	}

	@Override
	public void onHideCustomView() {

		if (j != -2) {
			Activity activity = b();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
				activity.setRequestedOrientation(j);
			}
		}

		if (!e) {
			return;
		}

		if (d != null) {
			d.pause();
			d.stopPlayback();
			d.suspend();
		}

		a.removeView(f);
		if (g != null && !g.getClass().getName().contains(".chromium.")) {
			g.onCustomViewHidden();
		}

		e = false;
		f = null;
		g = null;

		if (h != null) {
			h.a(false);
		}
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (m && !TextUtils.isEmpty(message) && message.startsWith(l)) {
			try {
				String jsonString = message.substring(l.length());
				JSONObject jsonApiCall = new JSONObject(jsonString);
				String paramName = jsonApiCall.getString("name");
				for (Method method : k.getClass().getMethods()) {
					if (method.getDeclaringClass() != Object.class && method.getName().equals(paramName)) {
						JSONArray argArray = jsonApiCall.getJSONArray("args");
						Object[] oarr = new Object[argArray.length()];
						for (int index = 0; index < argArray.length(); index++) {
							oarr[index] = argArray.get(index).toString();
						}
						Object retVal = method.invoke(k, oarr);
						JSONObject resultWithRet = new JSONObject();
						resultWithRet.put("result", retVal);
						result.confirm(resultWithRet.toString());
						return true;
					}
				}
			} catch (IllegalArgumentException ex) {
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			} catch (JSONException ex) {
			}
		}

		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (b != null) {
			b.setVisibility(View.GONE);
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientationVal, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (view instanceof FrameLayout) {
			// A video wants to be shown
			FrameLayout frameLayout = (FrameLayout) view;
			View focusedChild = frameLayout.getFocusedChild();
			this.e = true;
			f = frameLayout;
			g = callback;

			// Set background color
			if (n != Color.WHITE) {
				try {
					f.setBackgroundColor(n);
				} catch (IllegalArgumentException ex) {

				} catch (Exception ex) {

				}
			}

			a.addView(f, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// set focus
			f.bringToFront();

			if (j != -2) {
				Activity activity = b();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				}
			}

			if (focusedChild instanceof VideoView) {
				// An HTML5 video wants to be shown
				d = (VideoView) focusedChild;
				d.setOnPreparedListener(this);
				d.setOnCompletionListener(this);
				d.setOnErrorListener(this);
			} else if (c != null && c.getSettings().getJavaScriptEnabled() && focusedChild instanceof SurfaceView) {
				// other views are left as they are
			}

			if (h != null) {
				h.a(true);
			}

		}
	}

}
