package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

import particle.interp.ParticleModifier;
import particles.initializers.ParticleInitializer;

/**
 * Stand-in for the unserved LeonidsLib (com.plattysoft.leonids): a pool of particles that are
 * set up by the project's initializers, emitted from a horizontal line, moved by their speed and
 * acceleration, changed by the modifiers and drawn on a canvas the caller hands in.
 */
public class ParticleSystem {
    private final ArrayList<Particle> pool = new ArrayList<>();
    private final ArrayList<Particle> active = new ArrayList<>();
    private final ArrayList<ParticleInitializer> initializers = new ArrayList<>();
    private final ArrayList<ParticleModifier> modifiers = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final long timeToLive;
    private float fromX;
    private float toX;
    private float emitY;
    private int perSecond;
    private long emitStart;
    private long emitEnd;
    private int emitted;

    public ParticleSystem(int maxParticles, Bitmap bitmap, long timeToLive) {
        this.timeToLive = timeToLive;
        for (int n = 0; n < maxParticles; n++) {
            pool.add(new Particle(bitmap));
        }
    }

    public ParticleSystem addInitializer(ParticleInitializer initializer) {
        initializers.add(initializer);
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits particlesPerSecond from random points between fromX and toX at y, for duration ms. */
    public void emit(float fromX, float toX, float y, int particlesPerSecond, long duration, long now) {
        this.fromX = fromX;
        this.toX = toX;
        this.emitY = y;
        this.perSecond = particlesPerSecond;
        this.emitStart = now;
        this.emitEnd = now + duration;
        this.emitted = 0;
    }

    public void stopEmitting() {
        emitEnd = 0;
    }

    /** True while particles are alive or still to be emitted. */
    public boolean isRunning(long now) {
        return !active.isEmpty() || now < emitEnd;
    }

    public int getActiveCount() {
        return active.size();
    }

    /**
     * Nothing runs this here on its own: the caller drives each frame through update and draw. The
     * library's system updates itself on a timer and draws in its own view.
     */
    public void update(long now) {
        long until = Math.min(now, emitEnd);
        int due = (int) ((until - emitStart) * perSecond / 1000);
        while (emitted < due && !pool.isEmpty()) {
            Particle p = pool.remove(pool.size() - 1);
            p.d = 1f;
            p.e = 255;
            p.f = p.g = p.h = p.i = p.j = p.k = 0;
            for (ParticleInitializer initializer : initializers) {
                initializer.initialize(p, random);
            }
            p.start(timeToLive, fromX + random.nextFloat() * (toX - fromX), emitY, now);
            active.add(p);
            emitted++;
        }
        for (int n = active.size() - 1; n >= 0; n--) {
            Particle p = active.get(n);
            if (!p.update(now)) {
                pool.add(active.remove(n));
                continue;
            }
            for (ParticleModifier modifier : modifiers) {
                modifier.apply(p, now - p.startTime);
            }
        }
    }

    public void draw(Canvas canvas) {
        for (int n = 0; n < active.size(); n++) {
            active.get(n).draw(canvas, paint);
        }
    }
}
