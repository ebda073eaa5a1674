/*
 * A web chrome client that moves a page's fullscreen video into the given root view and back, and
 * routes specially prefixed JavaScript prompts to public methods of a Java object.
 * onShowCustomView adds the video frame to the root, locks the orientation, hooks VideoView
 * listeners and notifies the fullscreen listener. onHideCustomView, reached from exitFullscreen,
 * video completion or the WebView itself, restores the orientation, stops playback, removes the
 * frame and resets the fullscreen state. The loading view is shown when the WebView asks for a
 * progress view and hidden once the video is prepared.
 */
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

public class SurveyWebChromeClient extends WebChromeClient
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	public interface FullscreenListener {

		public void onFullscreenChanged(boolean isInFullscreen);
	}

	private ViewGroup rootView;
	private FrameLayout customView;
	private CustomViewCallback customViewCallback;
	private View loadingView;
	private VideoView videoView;
	private SurveyWebView webView;
	// -2 means no orientation was read from the activity
	private int originalOrientation = -2;
	private boolean videoFullscreen;
	private FullscreenListener fullscreenListener;
	/**
	 * Held weakly so the client does not keep the activity alive. The no-argument constructor
	 * leaves this null, and getActivity then returns null.
	 */
	private WeakReference<Activity> activityRef;

	private Object bridgeTarget;
	private String bridgePrefix;
	private boolean bridgeEnabled = false;

	/**
	 * WHITE doubles as "no custom colour", so onShowCustomView applies this only when it differs,
	 * and an explicit white is never applied to the video frame.
	 */
	private int screenBackgroundColor = Color.WHITE;

	public SurveyWebChromeClient() {
	}

	public SurveyWebChromeClient(Activity activity, ViewGroup rootView, View loadingView, SurveyWebView webView) {
		this.rootView = rootView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.videoFullscreen = false;
		activityRef = new WeakReference<>(activity);

		// If the activity is null, the orientation stays at -2 and is never locked or restored.
		if (activity != null) {
			originalOrientation = activity.getRequestedOrientation();
		}
	}

	public void setFullscreenListener(FullscreenListener listener) {
		this.fullscreenListener = listener;
	}

	public void setJsPromptBridge(Object target, String prefix, boolean enabled) {
		this.bridgeTarget = target;
		this.bridgePrefix = prefix;
		this.bridgeEnabled = enabled;
	}

	public void setScreenBackground(String screenBackground) {

		if (loadingView != null) {
			try {
				// Color.parseColor throws IllegalArgumentException for strings it cannot parse; in
				// that case the stored colour keeps its old value and only the loading view turns
				// white. If loadingView is null, the colour is not stored at all.
				this.screenBackgroundColor = Color.parseColor(screenBackground);
				loadingView.setBackgroundColor(Color.parseColor(screenBackground));
			} catch (IllegalArgumentException ex) {
				loadingView.setBackgroundColor(Color.WHITE);
			} catch (Exception ex) {
				loadingView.setBackgroundColor(Color.WHITE);
			}
		}
	}

	public boolean isVideoFullscreen() {
		return videoFullscreen;
	}

	public Activity getActivity() {
		return (activityRef != null) ? activityRef.get() : null;
	}

	/**
	 * @return true if video was in full screen.
	 */
	public boolean exitFullscreen() {
		if (videoFullscreen) {
			onHideCustomView();
			return true;
		}

		return false;
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);

			// lets do js call :)
			if (webView != null) {
				// Each time the WebView asks for a progress view, the page's own JavaScript
				// playVideo function is called.
				webView.loadUrl("javascript:Pollfish.mobile.interface.playVideo();");
			}
			return loadingView;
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
		// Returning false makes MediaPlayer call onCompletion, so a playback error also leaves
		// fullscreen.
		return false;
	}

	@Override
	public void onHideCustomView() {

		// The orientation is restored even when no video is fullscreen. Both the lock and the
		// restore require API 18, which is when SCREEN_ORIENTATION_LOCKED was added.
		if (originalOrientation != -2) {
			Activity activity = getActivity();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
				activity.setRequestedOrientation(originalOrientation);
			}
		}

		if (!videoFullscreen) {
			return;
		}

		if (videoView != null) {
			videoView.pause();
			videoView.stopPlayback();
			videoView.suspend();
		}

		rootView.removeView(customView);
		if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
			customViewCallback.onCustomViewHidden();
		}

		// Resetting these lets a later onShowCustomView start from scratch, and makes a repeated
		// hide return early.
		videoFullscreen = false;
		customView = null;
		customViewCallback = null;

		if (fullscreenListener != null) {
			fullscreenListener.onFullscreenChanged(false);
		}
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Expects a message of bridgePrefix followed by JSON such as {"name":"close","args":[1]}.
		// The first public method named "close" that is not declared by Object is invoked with
		// each argument converted to a string, here "1", and the prompt is answered with
		// {"result": retVal}. Any JSON, argument or invocation failure is ignored, and the method
		// returns false.
		if (bridgeEnabled && !TextUtils.isEmpty(message) && message.startsWith(bridgePrefix)) {
			try {
				String jsonString = message.substring(bridgePrefix.length());
				JSONObject jsonApiCall = new JSONObject(jsonString);
				String methodName = jsonApiCall.getString("name");
				for (Method method : bridgeTarget.getClass().getMethods()) {
					if (method.getDeclaringClass() != Object.class && method.getName().equals(methodName)) {
						JSONArray argArray = jsonApiCall.getJSONArray("args");
						// Every argument is passed as a String, so a target method whose parameter
						// count or types differ makes invoke throw IllegalArgumentException.
						Object[] args = new Object[argArray.length()];
						for (int index = 0; index < argArray.length(); index++) {
							args[index] = argArray.get(index).toString();
						}
						Object retVal = method.invoke(bridgeTarget, args);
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

		// False lets the WebView handle the prompt in its default way, which includes every
		// message without the prefix and every call that failed.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientationVal, CustomViewCallback callback) {
		// The requested orientation is ignored, and the orientation is locked instead when one was
		// read from the activity.
		onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Views that are not a FrameLayout are ignored: nothing is shown, and the callback is not
		// stored.
		if (view instanceof FrameLayout) {
			// A video wants to be shown
			FrameLayout frameLayout = (FrameLayout) view;
			View focusedChild = frameLayout.getFocusedChild();
			this.videoFullscreen = true;
			customView = frameLayout;
			customViewCallback = callback;

			// Set background color
			if (screenBackgroundColor != Color.WHITE) {
				try {
					customView.setBackgroundColor(screenBackgroundColor);
				} catch (IllegalArgumentException ex) {

				} catch (Exception ex) {

				}
			}

			// Fills the whole root view, and bringToFront below places it above the WebView.
			rootView.addView(customView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// set focus
			customView.bringToFront();

			if (originalOrientation != -2) {
				Activity activity = getActivity();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				}
			}

			// Only a focused VideoView gets the prepared, completion and error listeners; for a
			// SurfaceView or any other child, fullscreen ends only through exitFullscreen or the
			// WebView.
			if (focusedChild instanceof VideoView) {
				// An HTML5 video wants to be shown
				videoView = (VideoView) focusedChild;
				videoView.setOnPreparedListener(this);
				videoView.setOnCompletionListener(this);
				videoView.setOnErrorListener(this);
			} else if (webView != null && webView.getSettings().getJavaScriptEnabled() && focusedChild instanceof SurfaceView) {
				// other views are left as they are
			}

			if (fullscreenListener != null) {
				fullscreenListener.onFullscreenChanged(true);
			}

		}
	}

}
