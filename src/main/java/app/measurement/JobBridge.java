/*
 * A contract for job handling that checks retry flags and handles incoming intents and job starts.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

import androidx.annotation.NonNull;

public interface JobBridge {
    boolean isJobRetryable(int flags);
    void handleIntent(@NonNull Intent intent);
    void onStartJob(@NonNull JobParameters jobParameters);
}
