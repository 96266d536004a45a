package review;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Starts the in-app review once the review request is answered (also named
 * ReviewCompleteListener); a failed request shows nothing.
 */
public final class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {
    private final Activity activity;
    private final ReviewManager manager;

    public ReviewFlowListener(Activity activity, ReviewManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // A failed request is dropped silently, with no retry and no error.
        if (task.isSuccessful()) {
            // getResult is read only after success, where a Task does not throw. The flow's own
            // outcome is not watched.
            manager.launchReviewFlow(activity, task.getResult());
        }
    }
}
