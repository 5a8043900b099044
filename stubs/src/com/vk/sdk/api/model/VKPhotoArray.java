/* Stand-in for the VK SDK's list of photos (see com.vk.sdk.api.VKApi). */
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKPhotoArray extends ArrayList<VKApiPhoto> {
}
