/*
 * Keeps application-wide state: a static reference to the running instance, the activity in front,
 * the signed-in user and the push notification token. On start it restores the user cached as JSON
 * in preferences, clears the notification observers, connects location if the subclass requires
 * it, registers a foreground/background listener and fetches the token in the background. Login
 * and logout change the user, rewrite the cached copy through setUsuarioAutenticado and post
 * notificationUserLoggedIn or notificationUserLoggedOut through ZSNotificationCenter. Subclasses
 * supply the preferences file, API URL, location need, server logout, token check and token
 * upload.
 */
package com.zalribex.zs.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.zalribex.ismygym.activities.ParentActivity;
import com.zalribex.ismygym.dto.UsuarioDto;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.activities.ZSParentActivity;
import com.zalribex.zs.dto.ZSUsuarioDto;
import com.zalribex.zs.utils.ZSForeground;
import com.zalribex.zs.utils.ZSLocationUtils;
import com.zalribex.zs.utils.ZSPreferencesUtils;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.io.IOException;

public abstract class ZSApplication extends Application {

	/**
	 * Callback shape for code that receives a registered notification token string.
	 */
	public interface NotificationTokenListener {
		void onNotificationTokenRegistered(String token);
	}

	/**
	 * Set by activities through setCurrentZSActivity; getWindowSize and getCurrentActivity read it
	 * directly, so an activity must be set before they are called.
	 */
	private ZSParentActivity currentActivity;
	private String notificationToken = "";
	/**
	 * Null when nobody is signed in; every change through setUsuarioAutenticado is also written to
	 * the sharedPrefUser preference.
	 */
	private ZSUsuarioDto usuarioAutenticado;

	private static ZSApplication	instance;

	public ZSApplication() {
		super();
		// Static access through getZSInstance and getContext works only after the framework has
		// constructed the application.
		instance = this;
	}

	/**
	 * DECLARACIONES QUE DEBERN SER OVERRIDE PARA LA APP CONCRETA
	 */
	public abstract Boolean isLocationRequired();
	public abstract String getPreferencesFileName();
	public abstract String getTagDebug();
	public abstract void logoutUserServerRequest();
	public abstract String getApiUrl();
	public abstract void checkLoginTokenActive();
	public abstract void sendNotificationToken();


	public static ZSApplication getZSInstance() { return instance; }
	public static Context getContext() { return instance; }

	@Override
	public void onCreate() {
		super.onCreate();
		// The cached user is restored first so that later steps and listeners see the signed-in
		// state.
		loadUsuarioAutenticado();
		ZSNotificationCenter.getInstance().clearObservers();
		if (this.isLocationRequired()) {
			ZSLocationUtils.getInstance().connect();
		}
		ZSForeground.get(this).addListener(backgroundListener);
		setupNotificationToken();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ZSLocationUtils.getInstance().disconnect();
	}

	public ZSParentActivity getCurrentZSActivity() {
		return this.currentActivity;
	}

	public void setCurrentZSActivity(ZSParentActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public DisplayMetrics getWindowSize(){
		DisplayMetrics metrics = new DisplayMetrics();
		getCurrentZSActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getUniqueDeviceId() {
		// ANDROID_ID, with a fixed suffix and Build.SERIAL appended to it.
		String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId += "com.zalribex.ismygym.gimnasio398" + Build.SERIAL;
		return deviceId;
	}


	public ParentActivity getCurrentActivity() {
		// Casts to the app's ParentActivity, so a current activity of any other ZSParentActivity
		// subclass throws ClassCastException.
		return (ParentActivity) this.getCurrentZSActivity();
	}

	public String getNotificationToken() {
		return notificationToken;
	}

	public void setNotificationToken(String notificationToken) {
		this.notificationToken = notificationToken;
	}

	/**
	 * Runs on an AsyncTask because InstanceID.getToken is a blocking call; on IOException the
	 * token keeps its previous value, the empty string at start.
	 */
	public void setupNotificationToken() {
		final InstanceID instanceID = InstanceID.getInstance(this);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params){
				try {
					notificationToken = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
					Log.d(Constants.TAG_DEBUG, "Notification token: " + notificationToken);
				} catch (IOException e) {
					Log.d(Constants.TAG_DEBUG, "Exception getting notification token!", e);
				}
				return null;
			}
		}.execute(null, null, null);
	}

	// Login / logout
	public void login(final ZSUsuarioDto usuario) {
		login(usuario, true);
	}
	/**
	 * Stores the user, which also rewrites the cached JSON, and posts notificationUserLoggedIn
	 * only when sendNotification is true; login(null) still posts it.
	 */
	public void login(final ZSUsuarioDto usuario, final boolean sendNotification) {
		this.setUsuarioAutenticado(usuario);
		if (sendNotification) ZSNotificationCenter.getInstance().postNotification("notificationUserLoggedIn", null);
	}

	/**
	 * Local state is cleared before the server logout request is made, and only then are observers
	 * told.
	 */
	public void logout() {
		this.resetUser();
		logoutUserServerRequest();
		ZSNotificationCenter.getInstance().postNotification("notificationUserLoggedOut", null);
	}
	/**
	 * Blanks the cached user, session cookie and manager password in preferences and drops the
	 * in-memory user, without posting any notification.
	 */
	public void resetUser() {
		ZSPreferencesUtils.putString("sharedPrefUser", "");
		ZSPreferencesUtils.putString("sharedPrefSessionCookie", "");
		ZSPreferencesUtils.putString("prefManagerPassword", "");
		this.usuarioAutenticado = null;
	}
	/**
	 * ------ USUARIO AUTENTICADO ------
	 */
	public void loadUsuarioAutenticado() {
		ZSUsuarioDto usuario = null;
		Gson gson = new Gson();
		String rawUser = ZSPreferencesUtils.getString("sharedPrefUser");
		if (rawUser != null && rawUser.length() > 0) {
			try {
				usuario = gson.fromJson(rawUser, UsuarioDto.class);
			} catch (Exception ex) {
				Log.e(Constants.TAG_DEBUG, "Error parsing cached user: " + rawUser);
			}
			this.login(usuario);
		} else { this.login(null); }
	}
	public void saveUsuarioAutenticado() {
		if (this.usuarioAutenticado != null) {
			Gson gson = new Gson();
			String json = gson.toJson(this.usuarioAutenticado);
			ZSPreferencesUtils.putString("sharedPrefUser", json);
		}else {
			ZSPreferencesUtils.putString("sharedPrefUser", "");
		}
	}
	public Boolean hayUsuarioAutenticado() {
		return this.usuarioAutenticado != null;
	}
	public ZSUsuarioDto getZSUsuarioAutenticado() {
		return usuarioAutenticado;
	}
	public void setUsuarioAutenticado(ZSUsuarioDto usuarioAutenticado) {
		this.usuarioAutenticado = usuarioAutenticado;
		saveUsuarioAutenticado();
	}
	/**
	 * Returns the empty string if the package lookup fails; getVersionCode returns 0 in the same
	 * case.
	 */
	public String getVersionName() {
		String versionName = "";
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(),
					0
			);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) { }
		return versionName;
	}
	public int getVersionCode() {
		int verCode = 0;
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(),
					0
			);
			verCode = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) { }
		return verCode;
	}

	/**
	 * Location checking
	 */
	ZSForeground.Listener backgroundListener = new ZSForeground.Listener() {
		@Override
		public void onBecameForeground() {
			if (isLocationRequired()) {
				ZSLocationUtils.getInstance().connect();
			}
			checkLoginTokenActive();
		}

		@Override
		public void onBecameBackground() {
			if(isLocationRequired()){
				ZSLocationUtils.getInstance().disconnect();
			}
		}
	};
}
