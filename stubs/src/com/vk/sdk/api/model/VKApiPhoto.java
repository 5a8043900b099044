/* Stand-in for the VK SDK's photo model (see com.vk.sdk.api.VKApi). */
package com.vk.sdk.api.model;

public class VKApiPhoto {
    public final int id;

    public VKApiPhoto(int id) {
        this.id = id;
    }
}
