/* Stand-in for the VK SDK's wall post result (see com.vk.sdk.api.VKApi). */
package com.vk.sdk.api.model;

public class VKWallPostResult {
    public final int post_id;

    public VKWallPostResult(int postId) {
        this.post_id = postId;
    }
}
