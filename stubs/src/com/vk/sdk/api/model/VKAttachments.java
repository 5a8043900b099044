/* Stand-in for the VK SDK's post attachments (see com.vk.sdk.api.VKApi). */
package com.vk.sdk.api.model;

import java.util.ArrayList;
import java.util.Arrays;

public class VKAttachments extends ArrayList<VKApiPhoto> {
    public VKAttachments(VKApiPhoto... photos) {
        super(Arrays.asList(photos));
    }
}
