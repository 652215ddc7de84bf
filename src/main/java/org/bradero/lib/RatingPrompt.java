/*
 * Shows the game's rating dialogs, its support mail and store links, and the Play in-app review
 * flow. All dialog text comes from native code by key, and each user choice is reported back
 * through native callbacks. Every public entry point posts its work to the UI thread of the
 * activity returned by getActivity. The three dialogs hand off to nativeShowRatingPromptLike,
 * nativeShowRatingPromptDislike, nativeSetNeverShowRatingPrompt and
 * nativeContinueDialogFlowAfterRatingPrompt. The review flow builds a request task, or a task that
 * has already failed. It acts only when that task succeeds with a ReviewInfo.
 */
package org.bradero.lib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.b;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Locale;

import unnamed.PlayCoreLogger;
import unnamed.RequestReviewInfoTask;
import unnamed.ReviewErrorCodes;
import unnamed.ReviewService;
import unnamed.ServiceConnectionManager;
import unnamed.ServiceRequestRunnable;

public class RatingPrompt {
  /**
   * Callers look the activity up again on each use instead of keeping it, so every step works with
   * whatever GF2Activity.mainActivity holds at that moment.
   */
  public static GF2Activity getActivity()
  {
    return GF2Activity.mainActivity.get();
  }

  /**
   * Does nothing when no activity is available at call time; otherwise all review work runs on the
   * UI thread.
   */
  public static void showNativeRatingPrompt()
  {
    if(getActivity() != null)
    {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Request and launch show app review if available
          Context activity = getActivity();
          // Falls back to the activity itself when it reports no application context, so the
          // review service is never built with a null context.
          Context app = activity.getApplicationContext();
          if (app == null) {
            app = activity;
          }
          b reviewManager = new b(new ReviewService(app));
          ReviewService service = reviewManager.a;
          PlayCoreLogger logger = ReviewService.logger;
          logger.info("requestInAppReview (%s)", new Object[] { service.packageName });
          ServiceConnectionManager manager = service.serviceManager;
          Task task;
          // A null service manager means there is no store connection to use, so the task is
          // created already failed and the completion listener below sees an unsuccessful result.
          if (manager == null) {
            // Play Store service is not available: fail with a review error
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
              Log.e("PlayCore", PlayCoreLogger.format(logger.tag, "Play Store app is either not installed or not the official version", new Object[0]));
            }
            Locale locale = Locale.getDefault();
            HashMap messages = ReviewErrorCodes.messages;
            // With code -1 the message reads "Review Error(-1): " plus the mapped text and a
            // reference link naming the code when messages has an entry for -1; otherwise nothing
            // follows the colon.
            Integer code = -1;
            String message = String.format(locale, "Review Error(%d): %s", code,
                !messages.containsKey(code) ? ""
                : messages.get(code)
                  + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                  + ReviewErrorCodes.names.get(code) + ")");
            // The status code matches the -1 used in the message text.
            task = Tasks.forException(new ReviewException(new Status(-1, message)));
          } else {
            // The request runs later on the manager's handler and completes this source; its task
            // is taken at once so the listener can be attached below.
            TaskCompletionSource source = new TaskCompletionSource<>();
            RequestReviewInfoTask requestTask = new RequestReviewInfoTask(service, source, source);
            manager.getHandler().post(new ServiceRequestRunnable(manager, source, source, requestTask));
            task = source.getTask();
          }
          // Only a successful task with a non-null result leads anywhere; failures, including the
          // -1 case above, end here with nothing shown and no fallback dialog.
          task.addOnCompleteListener(completed -> 
          {  
            if(completed.isSuccessful())
            {
              ReviewInfo info = (ReviewInfo)completed.getResult();
              if(info != null)
              {
                // The activity is fetched again at completion time rather than reusing the one
                // from the start of the flow.
                reviewManager.a(getActivity(), info);
              }
            }
          });
        }
      });
    }
  }

  public static void openMailSupport()
  {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The subject is built as "[title] message" from two native strings appended straight into
        // the mailto URI.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:support@games.example?subject=" + "[" + getTextWithId("GAME_TITLE") + "] " + getTextWithId("RATING_CUSTOMER_SUPPORT_MESSAGE"));
        emailIntent.setData(data);
        // A device with no app for the intent only logs the error; the caller gets no failure
        // signal.
        try {
          startActivityLogged(getActivity(), emailIntent);
        } catch (ActivityNotFoundException e) {
          Log.e("DW", "No app opens the support mail", e);
        }
      }

      // Logs the call, then skips a null intent; any exception from startActivity reaches the
      // caller's catch.
      public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
          return;
        }
        context.startActivity(intent);
      }
    });
  }

  /**
   * Returns the native text for a key; every dialog label and title below is read through it.
   */
  public static native String getTextWithId(String id);

  /**
   * Set to true after the store opens, after choosing feedback, and after declining; "remind
   * later" is the one choice that leaves it unset.
   */
  public static native void nativeSetNeverShowRatingPrompt(boolean value);

  public static native void nativeContinueDialogFlowAfterRatingPrompt();

  public static native void nativeShowRatingPromptLike();

  public static native void nativeShowRatingPromptDislike();

  /**
   * Asks the yes/no question first. The texts are read on the calling thread before the dialog is
   * posted.
   */
  public static void showRatingPromptDeriver()
  {

    final String prompt_title      = getTextWithId("RATING_DERIVER_TITLE");
    final String negative_button   = getTextWithId("BUTTON_NO"         );
    final String positive_button   = getTextWithId("BUTTON_YES"        );

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        // Only cancelling (back or an outside tap) continues the native flow here. The two buttons
        // hand off to the like or dislike native callbacks instead.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            nativeContinueDialogFlowAfterRatingPrompt();
          }
        });

        dialogBuilder.setTitle  ( prompt_title );
        // The empty message leaves the dialog with its title and buttons only.
        dialogBuilder.setMessage(""            );

        dialogBuilder.setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            nativeShowRatingPromptLike();
          }
        });

        dialogBuilder.setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            nativeShowRatingPromptDislike();
          }
        });

        dialogBuilder.show();
      }
    });
  }

  /**
   * Offers feedback, rating or cancel after a dislike. The texts are read before posting to the UI
   * thread.
   */
  public static void showRatingPromptDislike()
  {
    final String dislike_msg_title = getTextWithId("RATING_DISLIKE_TITLE"              );
    final String dislike_msg_body  = getTextWithId("RATING_DISLIKE_MESSAGE"            );
    final String open_mail_button  = getTextWithId("RATING_DISLIKE_FEEDBACK_BUTTON"    );
    final String rate_button       = getTextWithId("RATING_LIKE_RATE_BUTTON"           );
    final String negative_button   = getTextWithId("BUTTON_CANCEL"                     );

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        // Uses a dismiss listener rather than cancel, so the flow continues once whenever the
        // dialog closes, whether by a button or by cancelling.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            nativeContinueDialogFlowAfterRatingPrompt();
          }
        });

        dialogBuilder.setTitle(dislike_msg_title);
        dialogBuilder.setMessage(dislike_msg_body);

        dialogBuilder.setPositiveButton(open_mail_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // Open customer support conversation
            nativeSetNeverShowRatingPrompt(true);
            // The flag is set before the support screen opens, so the prompt stays off even if
            // that screen fails.
            GF2Activity.showCustomerSupportLayoutConversation();
          }
        });

        // The rate action sits in the negative slot. The never-show flag is set only if the store
        // intent launched without throwing.
        dialogBuilder.setNegativeButton(rate_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
              String packageName = SystemInfo.getPackageName();
              try {
                startActivityLogged(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                nativeSetNeverShowRatingPrompt(true);
              } catch (ActivityNotFoundException e) {
                Log.e("DW", "No app opens the store page", e);
              }
          }

          public static void startActivityLogged(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
              return;
            }
            context.startActivity(intent);
          }
        });

        // Cancel sits in the neutral slot and still turns the prompt off for good.
        dialogBuilder.setNeutralButton(negative_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
              nativeSetNeverShowRatingPrompt(true);
          }
        });

        dialogBuilder.show();
      }
    });
  }

  /**
   * Offers rate, remind-later or no after a like. Closing it by any path continues the native flow
   * through the dismiss listener.
   */
  public static void showRatingPromptLike()
  {
    final String rate_msg_title    = getTextWithId("RATING_LIKE_TITLE"               );
    final String rate_msg_body     = getTextWithId("RATING_LIKE_MESSAGE"             );
    final String rate_button       = getTextWithId("RATING_LIKE_RATE_BUTTON"         );
    final String rate_later_button = getTextWithId("RATING_LIKE_REMIND_BUTTON"       );
    final String negative_button   = getTextWithId("RATING_LIKE_NO_BUTTON"           );

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            nativeContinueDialogFlowAfterRatingPrompt();
          }
        });

        dialogBuilder.setTitle(rate_msg_title);
        dialogBuilder.setMessage(rate_msg_body);

        dialogBuilder.setPositiveButton(rate_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
              String packageName = SystemInfo.getPackageName();
              try {
                startActivityLogged(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                nativeSetNeverShowRatingPrompt(true);
              } catch (ActivityNotFoundException e) {
                Log.e("DW", "No app opens the store page", e);
              }
          }

          public static void startActivityLogged(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
              return;
            }
            context.startActivity(intent);
          }
        });

        // The empty handler only closes the dialog; the never-show flag stays unset so the prompt
        // can appear again.
        dialogBuilder.setNeutralButton(rate_later_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
          }
        });

        // Declining turns the prompt off for good, the same as rating does.
        dialogBuilder.setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
              nativeSetNeverShowRatingPrompt(true);
          }
        });

        dialogBuilder.show();
      }
    });
  }
}
