/*
 * Subclass of com.bumptech.glide.s_2 whose overrides each call the matching superclass method and
 * cast the result back to ImageRequestBuilder, so chained calls keep this type. Instances come
 * only from the package-private constructor, which ImageRequestManager.e calls with its own
 * inherited fields. Each cast succeeds only when the superclass returns an ImageRequestBuilder;
 * otherwise it throws ClassCastException.
 */
package app.chat3;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.v;

public final class ImageRequestBuilder extends com.bumptech.glide.s_2 {
    @Override
    public final t1.a_2 J() {
        // The superclass result is discarded and this same instance is returned.
        super.J();
        return this;
    }

    @Override
    public final t1.a_2 K() {
        return (ImageRequestBuilder) super.K();
    }

    @Override
    public final t1.a_2 L() {
        return (ImageRequestBuilder) super.L();
    }

    @Override
    public final t1.a_2 M() {
        return (ImageRequestBuilder) super.M();
    }

    @Override
    public final t1.a_2 O(int i, int i2) {
        return (ImageRequestBuilder) super.O(i, i2);
    }

    @Override
    public final t1.a_2 P() {
        return (ImageRequestBuilder) super.P();
    }

    @Override
    public final t1.a_2 Q() {
        return (ImageRequestBuilder) super.Q();
    }

    @Override
    public final t1.a_2 S(d1.j_2 option, Object obj) {
        return (ImageRequestBuilder) super.S(option, obj);
    }

    @Override
    public final t1.a_2 T(d1.g_2 signature) {
        return (ImageRequestBuilder) super.T(signature);
    }

    @Override
    public final t1.a_2 U() {
        return (ImageRequestBuilder) super.U();
    }

    @Override
    public final t1.a_2 V(d1.o transformation) {
        throw null;
    }

    @Override
    public final t1.a_2 Y() {
        return (ImageRequestBuilder) super.Y();
    }

    @Override
    public final com.bumptech.glide.s_2 Z(t1.h_2 listener) {
        return (ImageRequestBuilder) super.Z(listener);
    }

    @Override
    public final t1.a_2 a(t1.a_2 options) {
        // Forwards to the superclass a0_3, not to its a, so a and a0_3 produce the same result
        // here.
        return (ImageRequestBuilder) super.a0_3(options);
    }

    @Override
    public final com.bumptech.glide.s_2 a0_3(t1.a_2 options) {
        return (ImageRequestBuilder) super.a0_3(options);
    }

    @Override
    public final t1.a_2 c_4() {
        // c_4, c0_4 and clone all forward to the superclass c0_4, so the three yield the same kind
        // of result.
        return (ImageRequestBuilder) super.c0_4();
    }

    @Override
    public final com.bumptech.glide.s_2 c0_4() {
        return (ImageRequestBuilder) super.c0_4();
    }

    @Override
    public final Object clone() {
        // Goes through c0_4 rather than Object.clone, returning whatever that method builds, cast
        // to this type.
        return (ImageRequestBuilder) super.c0_4();
    }

    @Override
    public final t1.a_2 d(Class cls) {
        return (ImageRequestBuilder) super.d(cls);
    }

    @Override
    public final t1.a_2 e(f1.g_2 strategy) {
        return (ImageRequestBuilder) super.e(strategy);
    }

    @Override
    public final t1.a_2 f() {
        return (ImageRequestBuilder) super.f();
    }

    @Override
    public final t1.a_2 g(com.bumptech.glide.load.resource.bitmap.v downsample) {
        return (ImageRequestBuilder) super.g(downsample);
    }

    @Override
    public final com.bumptech.glide.s_2 g0(t1.h_2 listener) {
        return (ImageRequestBuilder) super.g0(listener);
    }

    @Override
    public final com.bumptech.glide.s_2 h0(Uri uri) {
        return (ImageRequestBuilder) super.h0(uri);
    }

    @Override
    public final com.bumptech.glide.s_2 i0(c1.a_2 source) {
        return (ImageRequestBuilder) super.i0(source);
    }

    @Override
    public final com.bumptech.glide.s_2 j0(Integer num) {
        return (ImageRequestBuilder) super.j0(num);
    }

    @Override
    public final com.bumptech.glide.s_2 k0(String str) {
        return (ImageRequestBuilder) super.k0(str);
    }

    /**
     * Package-private, so only code in app.chat3, such as ImageRequestManager.e, can create
     * instances. All four arguments pass to the superclass unchanged.
     */
    ImageRequestBuilder(com.bumptech.glide.d_2 glide, v manager, Class cls, Context context) {
        super(glide, manager, cls, context);
    }
}
