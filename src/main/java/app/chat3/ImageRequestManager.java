/*
 * Subclass of com.bumptech.glide.v that hands out ImageRequestBuilder instances and ensures the
 * options it passes upward are ImageRequestOptions. The s, n, r and h overrides cast the
 * superclass result to ImageRequestBuilder.
 */
package app.chat3;

import android.content.Context;

import com.bumptech.glide.manager.w_2;
import com.bumptech.glide.v;

public final class ImageRequestManager extends v {
    public ImageRequestManager(com.bumptech.glide.d_2 glide, com.bumptech.glide.manager.l_2 lifecycle, w_2 node, Context context) {
        super(glide, lifecycle, node, context);
    }

    @Override
    public final ImageRequestBuilder e(Class cls) {
        // Passes the inherited fields a and b as the first and fourth builder arguments, with this
        // manager as the second.
        return new ImageRequestBuilder(this.a, this, cls, this.b);
    }

    @Override
    protected final void v(t1.i_2 options) {
        // Other option types are applied onto a fresh ImageRequestOptions through its a method
        // first.
        if (options instanceof ImageRequestOptions) {
            super.v(options);
        } else {
            super.v(new ImageRequestOptions().a(options));
        }
    }

    @Override
    public final com.bumptech.glide.s_2 s(String str) {
        return (ImageRequestBuilder) super.s(str);
    }

    @Override
    public final com.bumptech.glide.s_2 n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public final com.bumptech.glide.s_2 r(Integer num) {
        return (ImageRequestBuilder) super.r(num);
    }

    @Override
    public final com.bumptech.glide.s_2 h() {
        return (ImageRequestBuilder) super.h();
    }
}
