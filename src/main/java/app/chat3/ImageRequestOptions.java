/*
 * Subclass of t1.i_2 following the same pattern as ImageRequestBuilder: each override calls the
 * superclass method and casts the result back to ImageRequestOptions, so chained calls keep this
 * type. ImageRequestManager.v creates it with the public no-argument constructor. It then calls a
 * to carry over options of another type.
 */
package app.chat3;

import com.bumptech.glide.load.resource.bitmap.v;

public final class ImageRequestOptions extends t1.i_2 {
    @Override
    public final t1.a_2 J() {
        // The superclass result is ignored and this instance is returned.
        super.J();
        return this;
    }

    @Override
    public final t1.a_2 K() {
        return (ImageRequestOptions) super.K();
    }

    @Override
    public final t1.a_2 L() {
        return (ImageRequestOptions) super.L();
    }

    @Override
    public final t1.a_2 M() {
        return (ImageRequestOptions) super.M();
    }

    @Override
    public final t1.a_2 O(int i, int i2) {
        return (ImageRequestOptions) super.O(i, i2);
    }

    @Override
    public final t1.a_2 P() {
        return (ImageRequestOptions) super.P();
    }

    @Override
    public final t1.a_2 Q() {
        return (ImageRequestOptions) super.Q();
    }

    @Override
    public final t1.a_2 S(d1.j_2 option, Object obj) {
        return (ImageRequestOptions) super.S(option, obj);
    }

    @Override
    public final t1.a_2 T(d1.g_2 signature) {
        return (ImageRequestOptions) super.T(signature);
    }

    @Override
    public final t1.a_2 U() {
        return (ImageRequestOptions) super.U();
    }

    @Override
    public final t1.a_2 V(d1.o transformation) {
        throw null;
    }

    @Override
    public final t1.a_2 Y() {
        return (ImageRequestOptions) super.Y();
    }

    /**
     * Declared to return ImageRequestOptions itself, so ImageRequestManager.v can hand the result
     * straight to the superclass.
     */
    @Override
    public final ImageRequestOptions a(t1.a_2 options) {
        return (ImageRequestOptions) super.a(options);
    }

    @Override
    public final t1.a_2 b() {
        return (ImageRequestOptions) super.b();
    }

    @Override
    public final t1.a_2 c_4() {
        return (ImageRequestOptions) super.c_4();
    }

    @Override
    public final Object clone() {
        // Goes through c_4 rather than Object.clone, so clone and c_4 yield the same kind of
        // result.
        return (ImageRequestOptions) super.c_4();
    }

    @Override
    public final t1.a_2 d(Class cls) {
        return (ImageRequestOptions) super.d(cls);
    }

    @Override
    public final t1.a_2 e(f1.g_2 strategy) {
        return (ImageRequestOptions) super.e(strategy);
    }

    @Override
    public final t1.a_2 f() {
        return (ImageRequestOptions) super.f();
    }

    @Override
    public final t1.a_2 g(v downsample) {
        return (ImageRequestOptions) super.g(downsample);
    }

    public ImageRequestOptions() {
    }
}
