/* Stand-in for the VK SDK's image to upload (see com.vk.sdk.api.VKApi): it encodes the bitmap as its parameters say. */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class VKUploadImage {
    private final byte[] imageData;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, (int) (parameters.jpegQuality * 100), out);
        imageData = out.toByteArray();
    }

    public byte[] getImageData() {
        return imageData;
    }
}
