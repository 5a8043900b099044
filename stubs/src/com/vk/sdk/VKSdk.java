/*
 * Stand-in for the VK SDK's sign-in, which no registry here serves: no VK server is reached. login
 * starts a login request for a result; onActivityResult logs in on RESULT_OK and hands a token to
 * the callback, reports any other result as an error, and leaves other request codes alone.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public static final String LOGIN_ACTION = "com.vk.sdk.action.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0x7a1;

    private static VKAccessToken accessToken;
    private static String[] requestedScope = new String[0];

    public static void initialize(Context applicationContext) {
        accessToken = null;
    }

    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    public static void login(Activity activity, String... scope) {
        requestedScope = scope;
        activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("scope", scope), LOGIN_REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            accessToken = new VKAccessToken(requestedScope);
            callback.onResult(accessToken);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
