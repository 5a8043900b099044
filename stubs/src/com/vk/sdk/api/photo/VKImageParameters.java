/* Stand-in for the VK SDK's image parameters (see com.vk.sdk.api.VKApi): JPEG with a quality from 0 to 1. */
package com.vk.sdk.api.photo;

public class VKImageParameters {
    final float jpegQuality;

    private VKImageParameters(float jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters(quality);
    }
}
