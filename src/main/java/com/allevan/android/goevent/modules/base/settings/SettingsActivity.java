/*
 * Shows and edits the user's settings, stored in the private "goevent" preferences or handed to
 * the alert, locale, account and Facebook managers. onCreate reads each stored value into its
 * switch or label before attaching the listeners, so filling the screen triggers no change. The
 * Facebook section is not filled in onCreate: it is refreshed through the user listener registered
 * in onResume and removed in onPause. The language row is offered only when the app has more than
 * one language.
 */
package com.allevan.android.goevent.modules.base.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.allevan.android.goevent.BuildConfig;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.gcm.GCMPackageHelper;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;

import java.util.Locale;

/**
 * The user's settings: push notifications and their sound, the reminder before a favourite
 * show, the language (when the app has several), and the Facebook account with the sharing of
 * the favourites.
 */
public class SettingsActivity extends GOFragmentActivity implements GOFacebook.FacebookUserListener {

    /**
     * The same file and keys, from GOUtils, are used for both the notification switch and the
     * sound switch.
     */
    private SharedPreferences preferences;

    private SwitchCompat notificationsSwitch;
    private SwitchCompat soundSwitch;
    private TextView reminderValue;
    private TextView languageValue;
    /**
     * The three account views below are written only by refreshAccount.
     */
    private TextView accountStatus;
    private Button accountButton;
    private SwitchCompat shareFavoritesSwitch;

    // **********************************************************************************************
    // region Life cycle
    // **********************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.settings);
        setupMenuBar();

        preferences = getSharedPreferences("goevent", Context.MODE_PRIVATE);

        // These IDs must exist in R.layout.settings; a missing one makes the later calls fail with
        // a NullPointerException.
        notificationsSwitch = findViewById(R.id.settings_notifications_switch);
        soundSwitch = findViewById(R.id.settings_sound_switch);
        reminderValue = findViewById(R.id.settings_reminder_value);
        languageValue = findViewById(R.id.settings_language_value);
        accountStatus = findViewById(R.id.settings_account_status);
        accountButton = findViewById(R.id.settings_account_button);
        shareFavoritesSwitch = findViewById(R.id.settings_share_favorites_switch);

        // Notifications
        notificationsSwitch.setChecked(preferences.getBoolean(GOUtils.getNotification(), true));
        // The listener is attached after setChecked, so the initial state does not unregister or
        // re-register for push.
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationsEnabled(isChecked);
            }
        });

        // When the key is absent, the switch defaults to on, as the notification switch does.
        soundSwitch.setChecked(preferences.getBoolean(GOUtils.getSound(), true));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes asynchronously; nothing else here reads the sound value back.
                preferences.edit().putBoolean(GOUtils.getSound(), isChecked).apply();
            }
        });

        // Reminder
        findViewById(R.id.settings_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderChoices();
            }
        });

        // Language: a choice only when the app has several
        View languageRow = findViewById(R.id.settings_language);
        // With a single language the row is hidden, and no listener is needed for it.
        if (GOLocaleManager.from(this).getLangSize() > 1) {
            languageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLanguageChoices();
                }
            });
        } else {
            languageRow.setVisibility(View.GONE);
        }

        // Account
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GOFacebook facebook = GOFacebook.from(SettingsActivity.this);
                // The same button disconnects or logs in, depending on the current Facebook state.
                if (facebook.isConnected()) {
                    facebook.disconnect(SettingsActivity.this);
                } else {
                    // The user listener reports the result.
                    facebook.execute(SettingsActivity.this, new GOFacebook.FacebookSessionTask(facebook) {
                        @Override
                        public void sessionOpened(Context context) {
                        }

                        @Override
                        public void sessionClosed(Context context) {
                        }

                        @Override
                        public void permissionsEnsured(Context context) {
                        }

                        @Override
                        public void permissionsDenied(Context context) {
                        }
                    });
                }
            }
        });

        // No setChecked comes before this listener, so the first refreshAccount call reaches it;
        // the guard below absorbs that.
        shareFavoritesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshAccount only shows the stored choice, so only a change by the user is sent.
                if (isChecked != GOAccountManager.from(SettingsActivity.this).isFavoriteSharingEnabled()) {
                    // The new choice is sent to GOAccountManager with true as its second argument.
                    GOAccountManager.from(SettingsActivity.this).enableFavoriteSharing(isChecked, true);
                }
            }
        });

        // The reminder and language labels are filled here; the account views wait for the user
        // listener.
        refreshReminder();
        refreshLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering tells the listener the current state at once.
        GOFacebook.from(this).registerUserListener(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume, so refreshAccount is not called
        // while paused.
        GOFacebook.from(this).unregisterUserListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first, then the result is forwarded to the Facebook helper.
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login answers here.
        GOFacebook.from(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMetricsViewName() {
        return "/settings";
    }

    // endregion Life cycle

    // **********************************************************************************************
    // region Notifications
    // **********************************************************************************************

    /**
     * Stores the choice and registers with the push server, or unregisters from it.
     */
    private void setNotificationsEnabled(boolean enabled) {
        // commit writes before returning, so the stored value is in place before registration or
        // unregistration starts below.
        preferences.edit().putBoolean(GOUtils.getNotification(), enabled).commit();

        // Enabling asks the application to start its push setup.
        if (enabled) {
            ((GoeventApplication) getApplication()).initGCM();
        } else {
            // Disabling starts the registration service with the unregister action built by
            // GCMPackageHelper for this package.
            Intent intent = new Intent(this, GOGCMRegistrationService.class);
            intent.setAction(GCMPackageHelper.getActionUnregisterIntentName(getApplicationContext()));
            startService(intent);
        }
    }

    // endregion Notifications

    // **********************************************************************************************
    // region Reminder
    // **********************************************************************************************

    private void showReminderChoices() {
        // The current reminder choice is pre-selected, and one tap saves it and closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.frame_settings_reminder)
                .setSingleChoiceItems(GOAlertManager.getStringAlertTimeBeforeStrings(this),
                        GOAlertManager.from(this).getAlertTimeChoiceIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reschedules every reminder with the new time.
                                GOAlertManager.from(SettingsActivity.this).setAlertTimeBeforeIndex(which);
                                // The label is refreshed from the manager after the save, so it
                                // shows the stored value rather than the tapped row.
                                refreshReminder();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    private void refreshReminder() {
        // The label text is built from the stored reminder time, read through this context's
        // strings.
        reminderValue.setText(GOAlertManager.getStringAlertTimeBefore(this, GOAlertManager.from(this).getAlertTimeBefore()));
    }

    // endregion Reminder

    // **********************************************************************************************
    // region Language
    // **********************************************************************************************

    private static String getLanguageName(int language) {
        // The index selects a code in BuildConfig.LANGUAGE_CODE, so it must be smaller than that
        // array's length.
        Locale locale = new Locale(BuildConfig.LANGUAGE_CODE[language]);
        // Each language is named in its own language; a code of "fr", for example, gives
        // "français".
        return locale.getDisplayLanguage(locale);
    }

    private void showLanguageChoices() {
        // Indexes 0 to count minus 1 are used for both the names and the dialog rows, so row i is
        // language i.
        final int count = GOLocaleManager.from(this).getLangSize();
        CharSequence[] names = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            names[i] = getLanguageName(i);
        }

        // The selected row is the current language index from GOLocaleManager.
        new AlertDialog.Builder(this)
                .setTitle(R.string.frame_settings_language)
                .setSingleChoiceItems(names, GOLocaleManager.from(this).getLanguage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reloads the data of the new language and registers for its
                                // push messages.
                                if (which != GOLocaleManager.from(SettingsActivity.this).getLanguage()) {
                                    // Choosing the language that is already current changes
                                    // nothing, which avoids a reload.
                                    GOLocaleManager.from(SettingsActivity.this).setPreferedLanguage(which);
                                    refreshLanguage();
                                    // The reminder label is rebuilt too, so its text is read again
                                    // after the language change.
                                    refreshReminder();
                                }
                                // The dialog closes whether or not the choice changed.
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    private void refreshLanguage() {
        languageValue.setText(getLanguageName(GOLocaleManager.from(this).getLanguage()));
    }

    // endregion Language

    // **********************************************************************************************
    // region Account
    // **********************************************************************************************

    private void refreshAccount(boolean connected) {
        // When connected, the button offers to disconnect; otherwise it offers to connect.
        accountStatus.setText(connected ? R.string.frame_settings_account_connected : R.string.frame_settings_account_not_connected);
        accountButton.setText(connected ? R.string.frame_settings_account_disconnect : R.string.frame_settings_account_connect);
        // Sharing only makes sense with an account, so the switch is hidden when not connected.
        shareFavoritesSwitch.setVisibility(connected ? View.VISIBLE : View.GONE);
        // When not connected the switch is forced off, whatever the stored choice.
        shareFavoritesSwitch.setChecked(connected && GOAccountManager.from(this).isFavoriteSharingEnabled());
    }

    @Override
    public void onUserConnected(Context context) {
        // refreshAccount is invoked from the Facebook listener callbacks, both at registration in
        // onResume and on each later state change.
        refreshAccount(true);
    }

    @Override
    public void onUserNotConnected(Context context) {
        // Not connected and disconnected both lead to the same account view.
        refreshAccount(false);
    }

    @Override
    public void onUserDisconnected(Context context) {
        refreshAccount(false);
    }

    // endregion Account
}
