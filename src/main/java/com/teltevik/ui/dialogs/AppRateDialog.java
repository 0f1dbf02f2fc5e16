/*
 * Shows a rate-the-app dialog once the sent-message counter in TeltevikSharedPreferenceStorage
 * reaches the threshold from TeltevikPrivateConfig, unless the user chose not to see it again.
 * Each showing resets the counter to zero, so "Remind me later" simply waits for another full
 * threshold of messages. The rate button opens the store listing for the configured package, and
 * "no thanks" saves the don't-show flag.
 */
package com.teltevik.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.teltevik.R;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikSharedPreferenceStorage;

public class AppRateDialog {

   static String DONT_SHOW = "teltevik_dont_show_again";
   public static String SENT_MESSAGES_COUNTER_KEY = "Teltevik_SENT_MESSAGES_COUNTER_KEY";
   
   public static void app_launched(Context context) {
      int rateDialogThreshold = TeltevikPrivateConfig.getInstance().showRateDialogThreshold;
      TeltevikSharedPreferenceStorage prefs = TeltevikSharedPreferenceStorage.getInstance();
      // Only the no-thanks button sets this flag, so after rating or choosing remind-me the dialog
      // can appear again later.
      if (prefs.getBoolean(DONT_SHOW, false) ) {
         return ;
      }

      int usedMessages = prefs.getInt(SENT_MESSAGES_COUNTER_KEY, 0);
      // With a threshold of 20, a count of 19 returns here, while a count of 20 resets the counter
      // and shows the dialog.
      if (usedMessages < rateDialogThreshold) {
         return ;
      }
      // Reset before showing, so the next prompt needs a fresh run of messages however the user
      // answers.
      prefs.save(SENT_MESSAGES_COUNTER_KEY, 0);
      
      showRateDialog(context);
   }

   public static void showRateDialog(final Context context) {
      
      String appName = TeltevikPrivateConfig.getInstance().applicationName;
      final String packageName = TeltevikPrivateConfig.getInstance().packageName;
      final Dialog dialog = new Dialog(context);
      dialog.setContentView(R.layout.teltevik_app_rate_dialog);
      dialog.setTitle("Rate Us!");
      
      Button rateButton = (Button)dialog.findViewById(R.id.rate_btn);
      rateButton.setText("Rate " + appName);
      rateButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            try {
               context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               // No installed app can open the store listing.
            }
            dialog.dismiss();
         }
      });
      
      Button rateRemindMeButton = (Button)dialog.findViewById(R.id.rate_remind_me_btn);
      rateRemindMeButton.setText("Remind me later");
      rateRemindMeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      
      Button noThanksButton = (Button)dialog.findViewById(R.id.rate_no_thanks_btn);
      noThanksButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            TeltevikSharedPreferenceStorage.getInstance().save(DONT_SHOW, true);
            dialog.dismiss();
         }
      });
      dialog.show();
   }
   
}
