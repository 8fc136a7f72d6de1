/*
 * A hidden developer screen built entirely in onCreateView. Its toggle buttons read and write
 * UserPreference switches, and some also reconfigure ConfigurationFrontEnd or VideoManager
 * immediately. Text views show diagnostic values, and buttons run actions: a restart that clears
 * cache and onboarding state, a deep-link lookup by UUID, and app-rating display or reset. The
 * location labels are kept in fields so a refresh button can re-read them from default
 * SharedPreferences. On detach, the fragment posts a RemoveTestingTagEvent whose flag depends on
 * whether dev or staging mode is still on.
 */
package com.alvefen.news.ui.settings

import android.app.AlarmManager
import android.app.Fragment
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.alvefen.news.R
import com.alvefen.news.events.RemoveTestingTagEvent
import com.alvefen.news.manager.ConfigurationFrontEnd
import com.alvefen.news.manager.UserPreference
import com.alvefen.news.manager.deeplinking.DeepLinkManager
import com.alvefen.news.manager.video.VideoManager
import com.alvefen.news.network.service.ConfigurationManager
import com.alvefen.news.ui.apprating.AppRatingManager
import com.alvefen.news.ui.splash.SplashActivity
import com.urbanairship.UAirship
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.joda.time.LocalDate

class DevSettingFragment : Fragment() {

    /**
     * Assigned the UserPreference object itself in onCreateView. onDetach also reads it, so the
     * view must have been created before detach, or the lateinit access throws.
     */
    private lateinit var userPreference: UserPreference
    /**
     * These labels are fields rather than locals because setLocationTextViews refills them both on
     * first display and on each refresh click.
     */
    private lateinit var county: TextView
    private lateinit var zipcode: TextView
    private lateinit var coordinates: TextView
    private lateinit var geotagTextView: TextView
    private lateinit var collectionTagTextView: TextView
    private lateinit var globalUserPreference: TextView

    /**
     * This is an instance method, so a caller needs an existing fragment to get a new one; it
     * returns a fresh, unconfigured instance.
     */
    fun newInstance(): Fragment {
        return DevSettingFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_dev_setting, container, false)

        userPreference = UserPreference

        val tbDevEndPoint = rootView.findViewById<ToggleButton>(R.id.tb_dev_endpoint)
        // The initial checked state is set before the listener is attached, so showing the screen
        // never fires the handler.
        tbDevEndPoint.setChecked(UserPreference.isDevMode())
        tbDevEndPoint.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                userPreference.setDevMode(isChecked)
                // After the dev flag changes, the configuration is rebuilt and staging is applied
                // on top if it is still on. With both toggles on, staging therefore ends up last.
                ConfigurationFrontEnd.initConfiguration(getActivity())
                if (userPreference.isStagingMode()) {
                    ConfigurationFrontEnd.switchToStaging(getActivity())
                }
            }
        })

        val tbStagingEndPoint = rootView.findViewById<ToggleButton>(R.id.tb_staging_endpoint)
        tbStagingEndPoint.setChecked(userPreference.isStagingMode())
        tbStagingEndPoint.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The flag is saved first, so the configuration calls below see the new staging
                // value.
                userPreference.setStagingMode(isChecked)
                if (isChecked) {
                    ConfigurationFrontEnd.switchToStaging(getActivity())
                } else {
                    ConfigurationFrontEnd.initConfiguration(getActivity())
                }
            }
        })


        val tbAmazonAds = rootView.findViewById<ToggleButton>(R.id.tb_amazon_ads)
        // Checked means ads are disabled, which is the inverse of an "on" switch.
        tbAmazonAds.setChecked(userPreference.isAmazonAdsDisabled())
        tbAmazonAds.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                userPreference.setDisableAmazonAds(isChecked)
            }
        })

        val btnRestart = rootView.findViewById<Button>(R.id.btn_restart)
        btnRestart.setOnClickListener { v ->
            val context = getActivity()
            // The cache is cleared before the restart so the relaunched app starts without cached
            // files.
            deleteCache(context)

            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(v.getContext())
            // commit writes synchronously. apply would persist in the background and could be lost
            // when System.exit kills the process two steps later.
            sharedPreference.edit().putBoolean("onboarding_seen", false).commit()

           //Launch Splash screen "again" to go through the whole flow
            val mStartActivity = Intent(getActivity(), SplashActivity::class.java)
            val mPendingIntentId = 123456
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. The fixed
            // request code identifies this PendingIntent to the system.
            val mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE)
            val mgr = getActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm is held by the system, so it survives the exit below and launches
            // SplashActivity about 100 ms later. RTC does not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
            System.exit(0)

        }

        val etUUID = rootView.findViewById<EditText>(R.id.et_uuid)
        val btnSubmit = rootView.findViewById<Button>(R.id.btn_submit_uuid)
        btnSubmit.setOnClickListener { v ->
            val uuidString = etUUID.getText().toString()
            // Only emptiness is checked; any non-empty text is passed to the deep-link lookup as
            // is, with false as the second argument.
            if (uuidString.isNotEmpty()) {
                DeepLinkManager.getInstance().getDeepLinkStory(uuidString, false)
                // The keyboard is hidden only on the submit path. On an empty input, only a toast
                // is shown.
                val imm = getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                //Find the currently focused view, so we can grab the correct window token from it.
                var view: View? = getActivity().getCurrentFocus()
                //If no view currently has focus, create a new one, just so we can grab a window token from it
                if (view == null) {
                    view = View(getActivity())
                }
                imm.hideSoftInputFromWindow(view?.getWindowToken(), 0)

            } else {
                Toast.makeText(v.getContext(), "Empty UUID", Toast.LENGTH_LONG).show()
            }
        }

        val videoVersion = rootView.findViewById<TextView>(R.id.tv_arc_version)
        videoVersion.setText("Arc Version: " + VideoManager.getInstance(videoVersion.getContext()).getVersion())

        val urbanAirshipId = rootView.findViewById<TextView>(R.id.tv_urban_id)
        // The string concatenation turns a null channel id into the text "null" instead of
        // throwing.
        urbanAirshipId.setText("" + UAirship.shared().getChannel().getId())
        // A long press on this label opens the menu built in onCreateContextMenu.
        registerForContextMenu(urbanAirshipId);

        val urbanAirshipVersion = rootView.findViewById<TextView>(R.id.tv_urban_version)
        urbanAirshipVersion.setText("Airship Version: " + UAirship.getVersion())

        val urbanAirshipOptIn = rootView.findViewById<TextView>(R.id.tv_urban_opt_in)
        val optIn = UAirship.shared().getPushManager().areNotificationsOptedIn()
        // The if expression chooses the word for the label, e.g. "Opt In for Notifications:  yes".
        urbanAirshipOptIn.setText("Opt In for Notifications:  " + if(optIn) "yes" else "no")

        val btnDisplayAppRating = rootView.findViewById<Button>(R.id.btn_display_rating)
        btnDisplayAppRating.setOnClickListener { v ->
            AppRatingManager.getInstance().displayAppRating(getActivity())
            AppRatingManager.getInstance().resetAllValues(btnDisplayAppRating.getContext())
        }

        val btnResetAppRating = rootView.findViewById<Button>(R.id.btn_app_rating_reset)
        btnResetAppRating.setOnClickListener { v -> AppRatingManager.getInstance().resetAllValues(btnResetAppRating.getContext()) }

        val tvAppRatingOn = rootView.findViewById<TextView>(R.id.tv_app_rating_on)
        val tvAppRatingCount = rootView.findViewById<TextView>(R.id.tv_app_rating_count)
        val tvAppRatingLastSeen = rootView.findViewById<TextView>(R.id.tv_app_rating_last_seen)
        val tvCurrentCount = rootView.findViewById<TextView>(R.id.tv_app_current_count)

        tvAppRatingOn.setText("App Rating ON: " + AppRatingManager.getInstance().isConfigShowAppRating())
        tvAppRatingCount.setText("App Rating Threshold: " + AppRatingManager.getInstance().getDisplayAppCountThreshold())
        // Wrapping the stored value in a Joda LocalDate prints only the date part.
        tvAppRatingLastSeen.setText("App Rating Last Seen: " + LocalDate(UserPreference.getLastAppRating()))
        tvCurrentCount.setText("App Rating Current Count: " + UserPreference.getAppRatingActionCount())

        val tvDensity = rootView.findViewById<TextView>(R.id.tv_ui_info)
        // Density is the scale against the 160 dpi baseline; for example, an xhdpi screen shows
        // 2.0.
        tvDensity.setText("Density: " + resources.displayMetrics.density)

        county = rootView.findViewById<TextView>(R.id.tv_county)
        zipcode = rootView.findViewById<TextView>(R.id.tv_zipcode)
        coordinates = rootView.findViewById<TextView>(R.id.tv_coordinates)
        geotagTextView = rootView.findViewById<TextView>(R.id.tv_geotag)
        collectionTagTextView = rootView.findViewById<TextView>(R.id.tv_collectiontag)
        setLocationTextViews()

        // Refresh only re-reads the stored values into the labels. It does not fetch a new
        // location.
        val clickListener = View.OnClickListener { v -> setLocationTextViews() }
        var refreshButton = rootView.findViewById<Button>(R.id.button_location_refresh)
        refreshButton.setOnClickListener(clickListener)

        val sandboxArcButton = rootView.findViewById<ToggleButton>(R.id.tb_arc_sandbox)
        sandboxArcButton.setChecked(userPreference.useArcSandbox())
        sandboxArcButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                userPreference.setUseArcSandbox(isChecked)
                // The sandbox choice is both persisted and pushed to VideoManager right away, so
                // the running player switches without a restart.
                VideoManager.setArcEnvironment(isChecked)
            }
        })

        val displaySourceButton = rootView.findViewById<ToggleButton>(R.id.tb_display_source)
        displaySourceButton.setChecked(userPreference.displayVideoSource())
        displaySourceButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                userPreference.setDisplayVideoSource(isChecked)
            }
        })

        val useTagButton = rootView.findViewById<ToggleButton>(R.id.tb_adtag_ads)
        useTagButton.setChecked(userPreference.useAdTagTest())
        useTagButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                userPreference.setUseAdTagTest(isChecked)
            }
        })

        val badWeatherDataButton = rootView.findViewById<ToggleButton>(R.id.tb_bad_weather_data)
        badWeatherDataButton.setChecked(userPreference.shouldGetBadWeatherData())
        badWeatherDataButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                userPreference.setShouldGetBadWeatherData(isChecked)
            }
        })

        val tvLegalConfigVersion = rootView.findViewById<TextView>(R.id.tv_legal_version)
        // This label reads the agreement version stored in UserPreference, while the next one
        // reads the version from the configuration model.
        tvLegalConfigVersion.setText("Apps version " + userPreference.getVisitorAgreementVersion())

        val tvLegalAppVersion = rootView.findViewById<TextView>(R.id.tv_legal_config_version)
        // The safe-call chain makes a missing manager or model print "Config version null" rather
        // than crash.
        val legalVersion = ConfigurationManager.getInstance()?.getConfigurationModel()?.getCurrentLegalVersion()
        tvLegalAppVersion.setText("Config version " + legalVersion)

        val btnShowLegal = rootView.findViewById<Button>(R.id.btn_show_legal)
        // The only action is storing -1 as the visitor agreement version. Any visible effect
        // appears wherever that version is next compared.
        btnShowLegal.setOnClickListener { v -> UserPreference.setVisitorAgreementVersion(-1) }

        return rootView
    }

    private fun setLocationTextViews() {
        // A missing key yields an empty string, so each label then shows just its prefix, e.g.
        // "County: ".
        val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity())
        county.setText("County: " + prefs.getString("lastCounty", ""))
        zipcode.setText("Zipcode: " + prefs.getString("lastZipCode", ""))
        coordinates.setText("Coordinates: " + prefs.getString("lastGeoCoords", ""))
        geotagTextView.setText("current tracked geotag: " + prefs.getString("lastGeoTag", ""))
        collectionTagTextView.setText("current collection geo-tags: " + prefs.getString("collectionTagKey", ""))
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        menu.setHeaderTitle("Options")
        if (v.getId() == R.id.tv_urban_id) {
            // The item id reuses the view id, which lets onContextItemSelected match the
            // selection. The copy to the clipboard happens here, when the menu is built on long
            // press, not when "Copy" is chosen.
            menu.add(0, v.getId(), 0, "Copy")
            val textView = v as TextView
            val clipboard = getActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", textView.getText())
            clipboard.setPrimaryClip(clip)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Selecting the item only shows a toast. The result always comes from super, so this
        // handler never claims the event itself.
        if (item.getItemId() == R.id.tv_urban_id) {
            Toast.makeText(getActivity(), "Copy", Toast.LENGTH_LONG).show()
        }

        return super.onContextItemSelected(item)
    }

    override fun onDetach() {
        // The event carries false while either testing mode is on, and true only when both are
        // off.
        if (userPreference.isDevMode() || userPreference.isStagingMode()) {
            EventBus.getDefault().post(RemoveTestingTagEvent(false))
        } else {
            EventBus.getDefault().post(RemoveTestingTagEvent(true))
        }
        super.onDetach()
    }

    fun deleteCache(context: Context) {
        // Any exception from reading or deleting the cache is printed and swallowed, so the
        // restart still proceeds.
        try {
            val dir = context.getCacheDir()
            deleteDir(dir)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Deletes depth-first and returns whether everything was removed. For cache/a/b.txt, it
     * deletes b.txt, then a, then cache. The first failed child returns false at once, leaving the
     * remaining entries and every parent in place.
     */
    fun deleteDir(dir: File): Boolean {
        if (dir.isDirectory()) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            // A directory can only be deleted once it is empty, so it is deleted after all its
            // children.
            return dir.delete()
        } else if (dir.isFile()) {
            return dir.delete()
        } else {
            // A path that is neither a directory nor a file, such as one that does not exist,
            // counts as a failure.
            return false
        }
    }
}
