/*
 * Builder fills one instance's colours, title and address, and callers then use init at app start,
 * trackLaunch for each screen and showIfNeeded wherever the prompt may appear. The two counters
 * live in the "app_rating" file, which every activity shares, while the rated flag is read and
 * written through the calling activity's own preferences. The dialog is built in code each time it
 * is shown. Answering "Not now" writes nothing, so every later showIfNeeded call asks again.
 */
package mobo.app.instrasave.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks the user to rate the app. init counts app starts and trackLaunch counts screen launches in
 * this helper's own preferences; the prompt is due once either count reaches LAUNCHES. A rating of
 * 4 or 5 stars opens the store page, a lower one a feedback e-mail. Either answer writes
 * isRated=true into the asking activity's getPreferences(MODE_PRIVATE), and it is not asked again.
 */
public class AppInitializer {
    private static final String PREFS = "app_rating";
    /**
     * Threshold for both counters: with 3, the third counted start or the third counted launch is
     * enough, whichever comes first.
     */
    private static final int LAUNCHES = 3;

    private int titleTextColor, ratingBarColor, positiveButtonColor, negativeButtonColor, feedbackTextColor;
    private String title, feedbackEmail;

    /**
     * Static so it needs no built instance, only a Context. Each call adds one; apply updates the
     * in-memory value at once and writes the file later.
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).apply();
    }

    /**
     * Same read-add-write as init, on its own key, so starts and launches grow independently.
     */
    public void trackLaunch(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    public void showIfNeeded(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The rated flag is checked before the counters, so a rated app never shows the dialog
        // whatever the counts.
        if (activity.getPreferences(Context.MODE_PRIVATE).getBoolean("isRated", false)) return;
        // Both counts must be below 3 to skip; for example starts 1 and launches 3 asks.
        if (prefs.getInt("launches", 0) < LAUNCHES && prefs.getInt("starts", 0) < LAUNCHES) return;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px, and the cast drops any fraction.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // A step of 1 means getRating returns only whole stars, 0 to 5.
        ratingBar.setStepSize(1);
        // Only the filled stars take the colour; the empty ones stay plain.
        ((LayerDrawable) ratingBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(ratingBarColor, PorterDuff.Mode.SRC_ATOP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(ratingBar, params);
        TextView feedback = new TextView(activity);
        feedback.setText("Not happy? Tell us why: " + feedbackEmail);
        feedback.setTextColor(feedbackTextColor);
        layout.addView(feedback);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(titleTextColor);
        titleView.setTextSize(20);
        titleView.setPadding(pad, pad, pad, 0);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setView(layout)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // 4 and 5 go to the store; 0 to 3, including no star picked, go to the
                        // mail intent.
                        if (ratingBar.getRating() >= 4) {
                            openStore(activity);
                        } else {
                            sendFeedback(activity);
                        }
                        // Written after the chosen intent has been started, whichever way the
                        // rating went.
                        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("isRated", true).apply();
                    }
                })
                .setNegativeButton("Not now", null)
                .create();
        dialog.show();
        // AlertDialog creates its buttons only once it is shown, so the colours must be set after
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveButtonColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeButtonColor);
    }

    private void openStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market: scheme is tried first; when no app handles it, the same id is opened as
            // a web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    private void sendFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto: URI matches only apps that send mail, addressed to
        // feedbackEmail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, title + " feedback");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app: the answer still counts.
        }
    }

    /**
     * Every setter writes straight into one AppInitializer, and build hands back that same object,
     * so setters called after build still change it. Colours never set stay 0, which is fully
     * transparent, and unset strings stay null.
     */
    public static class Builder {
        private final AppInitializer config = new AppInitializer();

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder ratingBarColor(int color) {
            config.ratingBarColor = color;
            return this;
        }

        public Builder positiveButtonColor(int color) {
            config.positiveButtonColor = color;
            return this;
        }

        public Builder negativeButtonColor(int color) {
            config.negativeButtonColor = color;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder feedbackTextColor(int color) {
            config.feedbackTextColor = color;
            return this;
        }

        public Builder feedbackEmail(String email) {
            config.feedbackEmail = email;
            return this;
        }

        public AppInitializer build() {
            return config;
        }
    }
}
