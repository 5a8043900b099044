/*
 * Stand-in for the VK SDK's request (see com.vk.sdk.VKSdk): it runs at once, in memory, and fails
 * with an error while nobody is logged in.
 */
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;

public abstract class VKRequest {
    private Class<?> modelClass;

    protected abstract Object perform();

    public void setModelClass(Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    public void executeWithListener(VKRequestListener listener) {
        if (!VKSdk.isLoggedIn()) {
            listener.onError(new VKError(VKError.VK_NOT_LOGGED_IN));
            return;
        }
        VKResponse response = new VKResponse();
        response.parsedModel = modelClass == null ? perform() : modelClass.cast(perform());
        listener.onComplete(response);
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
