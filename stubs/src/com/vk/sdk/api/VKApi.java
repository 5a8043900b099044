/*
 * Stand-in for the VK SDK's API methods (see com.vk.sdk.VKSdk): uploaded photos and wall posts are
 * kept in memory, where a run can read them back.
 */
package com.vk.sdk.api;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

public class VKApi {
    public static final List<byte[]> uploadedPhotos = new ArrayList<>();
    public static final List<VKParameters> wallPosts = new ArrayList<>();

    public static VKRequest uploadWallPhotoRequest(final VKUploadImage image, long userId, int groupId) {
        return new VKRequest() {
            @Override
            protected Object perform() {
                uploadedPhotos.add(image.getImageData());
                VKPhotoArray photos = new VKPhotoArray();
                // Unlike VK's servers, it gives each photo the count kept so far as its id: 1, 2,
                // 3 within a run.
                photos.add(new VKApiPhoto(uploadedPhotos.size()));
                return photos;
            }
        };
    }

    public static Wall wall() {
        return new Wall();
    }

    public static class Wall {
        public VKRequest post(final VKParameters parameters) {
            return new VKRequest() {
                @Override
                protected Object perform() {
                    wallPosts.add(parameters);
                    return new VKWallPostResult(wallPosts.size());
                }
            };
        }
    }
}
