// Stand-in: Facebook's Open Graph object (dropped from the served SDK); see ShareOpenGraphValueContainer.
package com.facebook.share.model;

public final class ShareOpenGraphObject extends ShareOpenGraphValueContainer {
}
