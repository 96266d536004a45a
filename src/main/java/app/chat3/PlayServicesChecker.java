package app.chat3;

import android.content.Context;
import android.util.SparseIntArray;

import j1.k0_2;
import j1.l0_2;
import j1.t0_2;

import scheme.cache.SharedPrefsSchemeCache;
import app.data.AppDatabase;
import app.data.DbTask;
import app.ktml.KtmlDefaults;
import app.ktml.KtmlSource;
import app.network.DynamicPartSource;
import app.network.SchemeRequestExecutor;
import app.network.StaticPart;
import app.parts.CombinedPartSource;

import me.zennovex.galaxy.GalaxyApplication;

/**
 * Which constructor was used decides what primary and secondary hold, so each method casts them to
 * the types that constructor stored.
 */
public final class PlayServicesChecker implements l0_2, q7.m {

    private static volatile SchemeRequestExecutor sharedExecutor;
    private Object primary;
    private Object secondary;

    public PlayServicesChecker(com.google.android.gms.common.b_2 availability) {
        this.secondary = new SparseIntArray();
        this.primary = availability;
    }

    /**
     * Valid only on an instance built from a Context; it wires a fresh scheme source into the
     * shared executor each time it is called.
     */
    @Override
    public final k0_2 c(t0_2 factory) {
        StaticPart staticPart = ((GalaxyApplication) ((Context) this.primary).getApplicationContext()).getStaticPart();
        DynamicPartSource dynamicPartSource = ((GalaxyApplication) ((Context) this.primary).getApplicationContext()).getDynamicPartSource();
        SharedPrefsSchemeCache cache = new SharedPrefsSchemeCache((Context) this.primary);
        CombinedPartSource partSource = new CombinedPartSource(staticPart, dynamicPartSource);
        ((SchemeRequestExecutor) this.secondary).setSchemeRepository(new KtmlSource(cache, partSource, KtmlDefaults.INSTANCE));
        return new k1.i_2(1, (SchemeRequestExecutor) this.secondary);
    }

    /**
     * Valid only on an instance built from a database and a task; the database is opened for the
     * task and closed after it.
     */
    @Override
    public final void a(q7.k_2 emitter) {
        ((AppDatabase) this.primary).open();
        // If execute throws, the database is not closed and the emitter is not called.
        Object result = ((DbTask) this.secondary).execute((AppDatabase) this.primary);
        ((AppDatabase) this.primary).close();
        emitter.onSuccess(result);
    }

    public final int getCachedAvailability(int version) {
        // -1 means no result has been cached for this version.
        return ((SparseIntArray) this.secondary).get(version, -1);
    }

    // A cached success for any higher required version also covers a lower one
    public final int checkPlayServices(Context context, i3.f client) {
        k3.m.h(context);
        k3.m.h(client);
        // When the client check reports false, 0 is returned without touching the cache.
        if (!client.e()) {
            return 0;
        }
        int version = client.g();
        int cached = getCachedAvailability(version);
        if (cached != -1) {
            return cached;
        }
        int result = -1;
        for (int i = 0; i < ((SparseIntArray) this.secondary).size(); i++) {
            int key = ((SparseIntArray) this.secondary).keyAt(i);
            // A cached 0 for a higher version counts as 0 here without asking the availability
            // service.
            if (key > version && ((SparseIntArray) this.secondary).get(key) == 0) {
                result = 0;
            }
        }
        if (result == -1) {
            result = ((com.google.android.gms.common.b_2) this.primary).c(context, version);
        }
        ((SparseIntArray) this.secondary).put(version, result);
        return result;
    }

    public final void clearCache() {
        ((SparseIntArray) this.secondary).clear();
    }

    public PlayServicesChecker(AppDatabase database, DbTask task) {
        this.primary = database;
        this.secondary = task;
    }

    public PlayServicesChecker(Context context) {
        // Double-checked creation of one executor shared by all Context instances; the volatile
        // field lets other threads see it fully built.
        if (sharedExecutor == null) {
            synchronized (PlayServicesChecker.class) {
                if (sharedExecutor == null) {
                    sharedExecutor = new SchemeRequestExecutor();
                }
            }
        }
        SchemeRequestExecutor executor = sharedExecutor;
        Object obj = context;
        this.primary = obj;
        this.secondary = executor;
    }
}
