package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

/** Stand-in for a request run on the Play Store service's connection. */
public final class ServiceRequestRunnable implements Runnable {
    private final RequestReviewInfoTask request;

    public ServiceRequestRunnable(ServiceConnectionManager manager, TaskCompletionSource<ReviewInfo> source,
            TaskCompletionSource<ReviewInfo> callbackSource, RequestReviewInfoTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.run();
    }
}
