// Stand-in for the Facebook SDK login (a sign-in service; see com.facebook.FacebookSdk): opens the
// login screen for a result, and on RESULT_OK logs the local user in with the asked permissions.
// RESULT_CANCELED is a cancel, or an error when the result carries an "error" message.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ERROR = "error";

    static final String USER_ID = "local-user";

    private static final LoginManager instance = new LoginManager();

    private Set<String> pendingPermissions = new LinkedHashSet<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new LinkedHashSet<>(permissions);
        Intent intent = new Intent(LOGIN_ACTION)
                .setPackage(activity.getPackageName())
                .putExtra(EXTRA_PERMISSIONS, pendingPermissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * A manager not made by CallbackManager.Factory fails the cast with a ClassCastException,
     * where the SDK throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // The token holds the permissions last asked for and a fixed user, where the
                    // SDK's token holds what the server granted.
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), USER_ID, pendingPermissions);
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(USER_ID, "Local", "User", null));
                    callback.onSuccess(new LoginResult(token));
                } else if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
