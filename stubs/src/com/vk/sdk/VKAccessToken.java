/* Stand-in for the VK SDK's access token (see VKSdk): it holds the scope that was granted. */
package com.vk.sdk;

public class VKAccessToken {
    public final String[] scope;

    VKAccessToken(String[] scope) {
        this.scope = scope;
    }
}
