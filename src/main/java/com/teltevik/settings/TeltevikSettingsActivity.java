/*
 * Shows the Teltevik preference screen, stored in a named shared preferences file, and starts its
 * two switches from TeltevikPrivateConfig. While the activity is resumed, a shared-preference
 * listener sends each switch change to Teltevik.getConfiguration. Turning contextual suggestions
 * off waits for a confirmation dialog, and the switch goes back on if the user declines. An icon
 * size change is only recorded until the next back press, which applies it and shows a notice
 * dialog instead of leaving; the back press after that closes the screen. The switches are
 * SwitchPreference on API 14 and up and CheckBoxPreference below that, and getUserSelection and
 * setSwitchMode both depend on this.
 */
package com.teltevik.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

import com.teltevik.Teltevik;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.Utils;
import com.teltevik.data.TeltevikClientConfig;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.ui.views.TeltevikSeekBarPreference;

/**
 * Preference screen for the Teltevik settings. It reacts to preference changes only between
 * onResume and onPause, while its listener is registered.
 */
public class TeltevikSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

   /**
    * The three keys are read from string resources in initMembers, and onSharedPreferenceChanged
    * compares each changed key against them.
    */
   private static final String TAG = "TeltevikSettingsActivity";
   private String autoSuggestionsEnableKey;
   private String contextualSuggestionsEnableKey;
   private String iconSizeKey;

   /**
    * Typed as Preference because the concrete class is SwitchPreference or CheckBoxPreference,
    * depending on the API level.
    */
   private Preference autoSuggestionSwitch;
   Preference contextualSuggestionSwitch;
   private TeltevikSeekBarPreference seekBarPreference;

   /**
    * -1 means the seek bar has not changed in this activity instance; otherwise it holds the last
    * dp value the seek bar persisted.
    */
   private int selectedIconSizeInDp = -1;
   /**
    * Set once the notice dialog has been shown, so the next back press leaves. It is cleared on
    * resume and on every new size change, so any later change shows the dialog again.
    */
   private boolean iconSizeDialogAlreadyDisplayed;

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      try {
         super.onPostCreate(savedInstanceState);
         // Must come before addPreferencesFromResource so the inflated preferences read and write
         // this file rather than the default one.
         getPreferenceManager().setSharedPreferencesName("com.teltevik.SHARED_PREFERENCES");
        
         setContentView(R.layout.teltevik_settnigs_main_layout);
         addPreferencesFromResource(R.xml.teltevik_pref);
         // onPostCreate runs before onResume registers the listener, so the values set here do not
         // trigger the change handlers.
         initMembers();

         this.setTheme(R.style.Base_Theme_AppCompat_Light);
      } catch (Exception e) {
         Log.e(true, TAG, "Caught an Exception in onPostCreate of TeltevikSettingsActivity", e);
      }
   }

   @SuppressWarnings("deprecation")
   private void initMembers() {
      contextualSuggestionsEnableKey = getResources().getString(R.string.contextual_suggestion_key);
      autoSuggestionsEnableKey = getResources().getString(R.string.auto_suggest_key);
      iconSizeKey = getResources().getString(R.string.in_message_icon_size_key);
      // These lookups need the XML from addPreferencesFromResource, and the seek bar cast assumes
      // that resource declares a TeltevikSeekBarPreference under iconSizeKey.
      contextualSuggestionSwitch = (Preference)findPreference(contextualSuggestionsEnableKey);
      autoSuggestionSwitch = (Preference)findPreference(autoSuggestionsEnableKey);
      seekBarPreference = (TeltevikSeekBarPreference)this.findPreference(iconSizeKey);
      setTitles();
      setValues();
   }

   @SuppressWarnings("deprecation")
   private void setValues() {
      // The auto-suggestion switch is on only when the configured suggestion mode is
      // AutoDisplaySuggestions.
      setSwitchMode(autoSuggestionSwitch, 
            TeltevikPrivateConfig.getInstance().
            suggestionMode==TeltevikPrivateConfig.SuggestionMode.AutoDisplaySuggestions);
      setSwitchMode(contextualSuggestionSwitch,
            TeltevikPrivateConfig.getInstance().contextualIconSuggestionsEnabled);
      seekBarPreference.setDefaultValue(TeltevikPrivateConfig.getInstance().iconInTextViewHeight);
   }

   @SuppressWarnings("deprecation")
   private void setTitles() {
      TeltevikClientConfig instance = TeltevikClientConfig.getInstance();
      contextualSuggestionSwitch.setTitle(instance
            .getResourceString("is_teltevik_enabled_title"));
      autoSuggestionSwitch.setTitle(instance
            .getResourceString("is_auto_suggest_enabled_title"));
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void onResume() {
      try {
         super.onResume();
         // Paired with the unregister call in onPause, so changes are handled only while the
         // screen is in the foreground.
         getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
         // Reset so that, after the screen comes back, a pending size change shows the notice
         // again on back.
         iconSizeDialogAlreadyDisplayed = false;
      } catch (Exception e) {
         Log.e(true, TAG, "Caught an Exception in onResume of TeltevikSettingsActivity", e);
      }
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void onPause() {
      try {
         super.onPause();
         getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
      } catch (Exception e) {
         Log.e(true, TAG, "Caught an Exception in onPause of TeltevikSettingsActivity", e);
      }
   }

   @Override
   public void onBackPressed() {
      // For example, moving the seek bar to 32 sets selectedIconSizeInDp to 32 with the flag
      // false. The first back press applies 32, shows the dialog and sets the flag, and the second
      // back press falls through to super.
      if(selectedIconSizeInDp != -1 &&
            !iconSizeDialogAlreadyDisplayed) { //if the user changed the icon size, apply it and tell them it takes effect once the conversation is reentered
         Teltevik.getConfiguration(getApplicationContext()).setIconsInTextViewSize(selectedIconSizeInDp);
         showChangesWillTakeEffectOnceYouLeaveAndReenterConversation();
      }else{
         super.onBackPressed();
      }
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

      if(key.equals(contextualSuggestionsEnableKey)) {
         onContextualSuggestionSettingChanged();
      }else if(key.equals(autoSuggestionsEnableKey)) {
         onAutoSuggestionSettingChanged();
      }else if(key.equals(iconSizeKey)) {
         onIconSizeSettingChanged();
      }
      Log.d(TAG, "key = " + key);		
   }

   private void onIconSizeSettingChanged() {
      if(seekBarPreference != null){
         // Takes the value the seek bar has just persisted. It is held here and applied only in
         // onBackPressed.
         selectedIconSizeInDp = seekBarPreference.getPersistedValue();
         iconSizeDialogAlreadyDisplayed = false;
      }
   }

   private void onAutoSuggestionSettingChanged() {
      boolean checked = getUserSelection(autoSuggestionSwitch);
      Teltevik.getConfiguration(getApplicationContext()).enableAutoPopup(checked);
   }

   private void onContextualSuggestionSettingChanged() {	
      // Switching off does not update the configuration at once; it changes only if the user
      // confirms with OK in the dialog.
      if(!getUserSelection(contextualSuggestionSwitch)) {

         showHowToActivateDialog(new TeltevikAction<Boolean>(){

            @Override
            public void call(Boolean value) {
               // The Boolean argument is ignored; confirming always disables contextual
               // suggestions.
               Teltevik.getConfiguration(getApplicationContext()).enableContextualSuggestions(false);
            }		
         });
      }else {
         Teltevik.getConfiguration(getApplicationContext()).enableContextualSuggestions(true);
      }
   }

   @SuppressWarnings("deprecation")
   private boolean getUserSelection(Preference preference) {
      final boolean checked;
      // The same API-level rule as setSwitchMode decides whether the preference is cast to
      // SwitchPreference or to CheckBoxPreference.
      if(Utils.isAndroidVersionAtLeast(14)) {
         SwitchPreference switchPreference = (SwitchPreference)preference;
         checked = switchPreference.isChecked();
      }else {
         CheckBoxPreference checkboxPreference = (CheckBoxPreference)preference;
         checked = checkboxPreference.isChecked();
      }
      return checked;
   }


   private void showHowToActivateDialog(final TeltevikAction<Boolean> action) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

      // set dialog message
      alertDialogBuilder
      .setMessage(getString(R.string.disable_contextual_dialog_content))
      .setTitle(getString(R.string.disable_contextual_dialog_title) );

      alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

         @Override
         public void onClick(DialogInterface dialog, int which) {			
            action.call(false);
         }

      });
      alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

         @Override
         public void onClick(DialogInterface dialog, int which) {
            // setChecked persists true, which fires the registered listener again, so
            // onContextualSuggestionSettingChanged re-enables contextual suggestions in the
            // configuration.
            setSwitchMode(contextualSuggestionSwitch,true);
         }

      });
      // Covers dismissal by back press or by touching outside, which the Cancel button does not
      // catch, and restores the switch the same way.
      alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){

         @Override
         public void onCancel(DialogInterface dialog) {
            setSwitchMode(contextualSuggestionSwitch,true);
         }

      });
      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();

      // show it
      alertDialog.show();
   }
   
   private void showChangesWillTakeEffectOnceYouLeaveAndReenterConversation() {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

      // set dialog message
      alertDialogBuilder
      .setMessage(getString(R.string.changes_will_take_effect_after_reentering_conversation_dialog_content))
      .setTitle(getString(R.string.changes_will_take_effect_after_reentering_conversation_dialog_title) );

      alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

         @Override
         public void onClick(DialogInterface dialog, int which) {			
         }
      });
      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();

      // show it
      alertDialog.show();
      // Set after show so the next back press reaches super.onBackPressed instead of applying the
      // size again.
      iconSizeDialogAlreadyDisplayed = true;
   }

   @SuppressWarnings("deprecation")
   final void setSwitchMode(Preference preference, boolean checked) {
      // Any preference passed here must match the API-level type, or the cast throws
      // ClassCastException.
      if(Utils.isAndroidVersionAtLeast(14)) {
         SwitchPreference switchPreference = (SwitchPreference)preference;
         switchPreference.setChecked(checked);
      }else {		
         CheckBoxPreference checkboxPreference = (CheckBoxPreference)preference;
         checkboxPreference.setChecked(checked);
      }
      
   }
}
