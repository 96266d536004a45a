/*
 * Serves three separate jobs, chosen by constructor. The Context constructor makes a Glide loader
 * factory: build attaches a KtmlSource to one process-wide SchemeRequestExecutor and returns an
 * HttpStreamLoader. The AppDatabase and DbTask constructor makes an RxJava Single source that runs
 * the task inside an opened database. The GoogleApiAvailabilityLight constructor makes a cache of
 * Play Services availability codes keyed by minimum APK version. Each method casts primary and
 * secondary to the types its own constructor stored, so only the matching methods may be called on
 * an instance.
 */
package app.chat3;

import android.content.Context;
import android.util.SparseIntArray;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.InputStream;

import scheme.cache.SharedPrefsSchemeCache;
import app.data.AppDatabase;
import app.data.DbTask;
import app.ktml.KtmlDefaults;
import app.ktml.KtmlSource;
import app.network.DynamicPartSource;
import app.network.SchemeRequestExecutor;
import app.network.StaticPart;
import app.parts.CombinedParts;

import me.zennovex.galaxy.GalaxyApplication;

public final class PlayServicesChecker implements ModelLoaderFactory<GlideUrl, InputStream>, SingleOnSubscribe<Object> {

    /**
     * Built once per process with double-checked locking. volatile makes the finished executor
     * visible to other threads, and every Context-built instance shares it.
     */
    private static volatile SchemeRequestExecutor sharedExecutor;
    /**
     * Holds a Context, an AppDatabase or a GoogleApiAvailabilityLight. The secondary field holds
     * the shared executor, a DbTask or a SparseIntArray cache, matching the constructor used.
     */
    private Object primary;
    private Object secondary;

    public PlayServicesChecker(GoogleApiAvailabilityLight availability) {
        this.secondary = new SparseIntArray();
        this.primary = availability;
    }

    @Override
    public final ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
        // The application context must be a GalaxyApplication, or these casts throw
        // ClassCastException.
        StaticPart staticPart = ((GalaxyApplication) ((Context) this.primary).getApplicationContext()).getAppInfo();
        DynamicPartSource dynamicPartSource = ((GalaxyApplication) ((Context) this.primary).getApplicationContext()).getAppSettings();
        SharedPrefsSchemeCache cache = new SharedPrefsSchemeCache((Context) this.primary);
        // Every build call passes a new KtmlSource to setSchemeRepository on the one executor
        // shared by all Context-built instances.
        CombinedParts partSource = new CombinedParts(staticPart, dynamicPartSource);
        ((SchemeRequestExecutor) this.secondary).setSchemeRepository(new KtmlSource(cache, partSource, KtmlDefaults.INSTANCE));
        return new HttpStreamLoader((SchemeRequestExecutor) this.secondary);
    }

    @Override
    public final void teardown() {
    }

    @Override
    public final void subscribe(SingleEmitter<Object> emitter) {
        ((AppDatabase) this.primary).open();
        // The task runs between open and close, and the emitter is notified only after the
        // database is closed.
        Object result = ((DbTask) this.secondary).execute((AppDatabase) this.primary);
        ((AppDatabase) this.primary).close();
        emitter.onSuccess(result);
    }

    public final int getCachedAvailability(int version) {
        // -1 marks a version with no cached result.
        return ((SparseIntArray) this.secondary).get(version, -1);
    }

    // A cached success for any higher required version also covers a lower one
    public final int checkPlayServices(Context context, Api.Client client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        // Clients that don't need Play Services get 0 at once, and nothing is cached for them.
        if (!client.requiresGooglePlayServices()) {
            return 0;
        }
        int version = client.getMinApkVersion();
        int cached = getCachedAvailability(version);
        if (cached != -1) {
            return cached;
        }
        int result = -1;
        // Example: with cache {7: 0} and a request for version 5, there is no exact entry. Key 7
        // is higher and holds 0, so 5 is stored as 0 without asking the availability service.
        for (int i = 0; i < ((SparseIntArray) this.secondary).size(); i++) {
            int key = ((SparseIntArray) this.secondary).keyAt(i);
            if (key > version && ((SparseIntArray) this.secondary).get(key) == 0) {
                result = 0;
            }
        }
        // Whatever code comes back, success or not, stays cached for this version until
        // clearCache.
        if (result == -1) {
            result = ((GoogleApiAvailabilityLight) this.primary).isGooglePlayServicesAvailable(context, version);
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
