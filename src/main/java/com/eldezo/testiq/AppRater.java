/*
 * Decides when to show a rate-the-app dialog and builds that dialog in code. app_launched counts
 * launches in the "apprater" preferences and calls showRateDialog on the first launch and on every
 * fourth one, until "dontshowagain" is set. The dialog has three buttons. Rate opens this
 * package's store page and stops future prompts, remind later only closes the dialog, and never
 * stops prompts. Calling showRateDialog with showImmediately goes straight to the store without
 * showing anything.
 */
package com.eldezo.testiq;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings({"FinalPrivateMethod", "ConstantConditions", "unused"})
public class AppRater {
    private final static int LAUNCHES_UNTIL_PROMPT = 4;
    // Both constants are read from MainApplication's context when the class is first loaded, so
    // that context must exist before AppRater is first used.
    private static final String APP_TITLE = MainApplication.getContext().getString(R.string.app_name);
    private static final String APP_PNAME = MainApplication.getContext().getPackageName();

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the rate or never button has set this flag, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Prompt on the first launch and then every LAUNCHES_UNTIL_PROMPT launches
        if (launch_count % LAUNCHES_UNTIL_PROMPT == 0 || launch_count == 1) {
            showRateDialog(mContext, false);
        }

        // The new count is committed whether or not the dialog was shown. The dialog writes
        // through its own separate editor.
        editor.apply();
    }

    public static void showRateDialog(final Context mContext, boolean showImmediately) {
        final Dialog dialog = new Dialog(mContext);
        // The click listeners capture this editor, so the flag is written only when a button is
        // pressed.
        final SharedPreferences.Editor editor = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Context.getDrawable exists only from Lollipop on, so older versions pass the resource id
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog.getWindow().setBackgroundDrawable(mContext.getDrawable(R.drawable.round_shape));
        else
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_shape);
        // The dialog is not cancelable, so the back key and outside touches do not close it. Only
        // the buttons dismiss it.
        dialog.setCancelable(false);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linLayParam = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linLayParam.setMargins(20,20,20,10);
        linLayParam.gravity = Gravity.CENTER;

        TextView tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.rate_app_text));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(4, 0, 4, 10);
        tv.setTextSize(20);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(mContext.getString(R.string.rate_app_dialog_name) + " " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));

                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });

        // With showImmediately, the rate click runs at once: it opens the store and sets the flag.
        // The dialog is then dismissed without ever getting content or being shown.
        if (showImmediately) {
            b1.performClick();
            dialog.dismiss();
        } else {
            TestDrawer.manageViewBackground(b1, ContextCompat.getColor(mContext, R.color.common_color),
                    ContextCompat.getColor(mContext, R.color.common_color), 0);
            PackageNameConstants.buttonEffect(mContext, b1);

            ll.addView(b1, linLayParam);

            Button b2 = new Button(mContext);
            b2.setText(mContext.getString(R.string.rate_app_remind_later));
            // Remind later leaves the flag unset, so app_launched prompts again at the next
            // multiple of four.
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TestDrawer.manageViewBackground(b2, ContextCompat.getColor(mContext, R.color.common_color),
                    ContextCompat.getColor(mContext, R.color.common_color), 0);
            PackageNameConstants.buttonEffect(mContext, b2);

            linLayParam = new LinearLayout.LayoutParams(linLayParam);
            linLayParam.setMargins(20,0,20,0);
            ll.addView(b2, linLayParam);

            Button b3 = new Button(mContext);
            b3.setText(mContext.getString(R.string.rate_app_remind_never));
            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.apply();
                    }
                    dialog.dismiss();
                }
            });

            TestDrawer.manageViewBackground(b3, ContextCompat.getColor(mContext, R.color.common_color),
                    ContextCompat.getColor(mContext, R.color.common_color), 0);
            PackageNameConstants.buttonEffect(mContext, b3);

            linLayParam = new LinearLayout.LayoutParams(linLayParam);
            linLayParam.setMargins(20,10,20,20);
            ll.addView(b3, linLayParam);

            dialog.setContentView(ll);
            dialog.show();
        }
    }
}
