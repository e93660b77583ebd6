/*
 * Bridges QuickSDK's user interface to the VqsManager channel SDK. Login and logout are forwarded
 * to the channel, and the public callback methods below report the outcomes by recording or
 * clearing the current user and notifying QuickSDK's login, switch-account or logout notifier. A
 * successful login or account switch builds a UserInfo and passes it to Connect together with the
 * matching notifier. Every caller shares the one instance from getInstance, so userInfo is shared
 * state.
 */
package com.quicksdk.apiadapter.qishizhushou;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.http.LogOutListener;

public class UserAdapter implements IUserAdapter {
	/**
	 * Null until a login or account switch succeeds, and set back to null by logoutSuccessed.
	 */
	private UserInfo userInfo = null;
	private String tag = ActivityAdapter.tag;

	@Override
	public void login(final Activity activity) {
		Log.d(tag, "login");
		try {
			// Turns a logout started by the channel into logoutSuccessed, which clears the user
			// and fires the logout notifier.
			LogOutListener logOutListener = new LogOutListener() {
				@Override
				public void LogOut(String data) {
					logoutSuccessed();
				}
			};
			// 厂商或渠道主动logout后调用
			VqsManager.getInstance().setLogOutListerner(logOutListener);
			// The login result does not come back here. Only an exception thrown synchronously is
			// reported and routed to loginFailed(Throwable).
			VqsManager.getInstance().login();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	@Override
	public void logout(final Activity activity) {
		Log.d(tag, "logout");
		try {
			// Only a synchronous exception ends up in logoutFailed(Throwable).
			VqsManager.getInstance().LogOut();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void setGameRoleInfo(final Activity activity,
			final GameRoleInfo gameRoleInfo, final boolean isCreate) {
		Log.d(tag, "setGameRoleInfo");

		// The role is stored with CheckGameRoleInfo before it goes to the channel. The channel
		// also receives the app label, which is null if the package lookup fails.
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
		VqsManager.getInstance().setGameInfo(gameRoleInfo.getGameRoleID(),
				gameRoleInfo.getGameRoleName(), gameRoleInfo.getProfession(),
				gameRoleInfo.getGameRoleLevel(), gameRoleInfo.getPartyName(),
				gameRoleInfo.getGameBalance(), gameRoleInfo.getVipLevel(),getAppName(activity), gameRoleInfo.getServerName());
	}

	// 获取当前应用名称
	public static String getAppName(Context context) {
		try {
			// Loads the label of this app's own package. A NameNotFoundException is printed and
			// the method falls through to return null.
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.applicationInfo.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		// Returns the shared object itself, or null before any login and after a logout.
		return this.userInfo;
	}

	public void loginSuccessed(Activity activity, String uid, String userName,
			String token) {
		Log.d(tag, "login successed");

		// A new object is built on each success, so the previous user's object is replaced rather
		// than changed.
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);

		// Connect receives the login notifier, so the outcome of its login step is reported there.
		Connect.getInstance().login(activity, this.userInfo,
				QuickSDK.getInstance().getLoginNotifier());
	}

	public void loginFailed(Throwable throwable) {
		Log.e(tag, "login failed");
		SdkAdapter.printThrowableInfo(throwable);
		// The throwable's message is passed as is and may be null, unlike the String overloads,
		// which turn null into "".
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance()
					.getLoginNotifier()
					.onFailed(throwable.getMessage(), "");
		}
	}

	public void loginFailed(String content) {
		Log.e(tag, "login failed content：" + content);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			// For example, a null content reaches onFailed as "".
			content = (content == null ? "" : content);
			QuickSDK.getInstance().getLoginNotifier().onFailed(content, "");
		}
	}

	public void loginCanceled() {
		Log.d(tag, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	public void switchAccountSuccessed(Activity activity, String uid,
			String userName, String token) {
		Log.d(tag, "switchAccount successed");

		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);

		// Same as loginSuccessed, except that the switch-account notifier receives the outcome.
		Connect.getInstance().login(activity, this.userInfo,
				QuickSDK.getInstance().getSwitchAccountNotifier());
	}

	public void switchAccountFailed(String content) {
		Log.e(tag, "switchAccount failed content：" + content);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			content = (content == null ? "" : content);
			QuickSDK.getInstance().getSwitchAccountNotifier()
					.onFailed(content, "");
		}
	}

	public void switchAccountCanceled() {
		Log.d(tag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void logoutSuccessed() {
		Log.d(tag, "logout successed");

		// Cleared before notifying, so a notifier that calls getUserInfo sees null.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	public void logoutFailed(Throwable throwable) {
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(throwable);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance()
					.getLogoutNotifier()
					.onFailed(throwable.getMessage(), "");
		}
	}

	public void logoutFailed(String content) {
		Log.e(tag, "logout failed content：" + content);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			content = (content == null ? "" : content);
			QuickSDK.getInstance().getLogoutNotifier().onFailed(content, "");
		}
	}

	public static UserAdapter getInstance() {
		// Holder-class idiom: the instance is created on the first getInstance call, and class
		// initialisation ensures exactly one is made.
		return AdapterHolder.adapter;
	}

	private static class AdapterHolder {
		private static UserAdapter adapter = new UserAdapter();
	}
}
