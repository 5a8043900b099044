/* Stand-in for the VK SDK's response (see com.vk.sdk.VKSdk). */
package com.vk.sdk.api;

public class VKResponse {
    public Object parsedModel;
}
