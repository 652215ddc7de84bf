package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

import java.util.UUID;

/** Stand-in for the request to the Play Store for a review grant: the store grants one. */
public final class RequestReviewInfoTask {
    private final ReviewService service;
    private final TaskCompletionSource<ReviewInfo> result;

    public RequestReviewInfoTask(ReviewService service, TaskCompletionSource<ReviewInfo> result, TaskCompletionSource<ReviewInfo> callbackSource) {
        this.service = service;
        this.result = result;
    }

    void run() {
        result.trySetResult(new ReviewInfo(service.packageName + ":" + UUID.randomUUID()));
    }
}
