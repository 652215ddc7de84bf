package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import unnamed.ReviewService;

/**
 * Stand-in for Play's review manager (R8 name b): a = its service; a(activity, info) launches the
 * review flow, which the Play Store app shows.
 */
public final class b {
    public static final String ACTION_REVIEW = "com.google.android.play.core.review.LAUNCH_REVIEW_FLOW";
    public final ReviewService a;

    public b(ReviewService service) {
        this.a = service;
    }

    public Task<Void> a(Activity activity, ReviewInfo info) {
        activity.startActivity(new Intent(ACTION_REVIEW).setPackage(ReviewService.PLAY_STORE).putExtra("review_token", info.token));
        return Tasks.forResult(null);
    }
}
