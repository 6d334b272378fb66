/*
 * Runs the main screen: a toolbar, a navigation drawer whose home entry puts a Home_tab fragment
 * in R.id.frame, and a drawer header with user text fields. On every resume it checks the runtime
 * permissions. When all are granted, or on releases before Marshmallow, it starts the SIP service
 * on a background thread and starts the Contact_sync service. When permissions are missing,
 * requestPermission either shows the system prompt or, if Android reports that a rationale is due,
 * stops the SIP service and offers the app's settings page. onRequestPermissionsResult reads the
 * grant array by position, so the order of requested permissions and the result handling must stay
 * aligned.
 */
package com.calrevel.mobiledialer;

import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.calrevel.mobiledialer.Manifest.permission.CONFIGURE_SIP;
import static com.calrevel.mobiledialer.Manifest.permission.USE_SIP;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.Phonenumber;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.contactsync.Contact_sync;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.service.SipService;
import com.calrevel.mobiledialer.ui.view.kotlin.Home_tab;
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam;
import com.calrevel.mobiledialer.utils.CustomDistribution;
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class Main extends AppCompatActivity {

    /**
     * Activity context kept for the dialog listeners, where "this" would refer to the anonymous
     * listener rather than the activity.
     */
    private Context ctx;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout drawerLayout;

    private TextView txtUName;
    private TextView txtUPhoneNumber;
    private TextView txtUBalance;
    private View navHeader;

    /**
     * The Home_tab instance for R.id.frame; onCreate and each home selection in the drawer replace
     * it with a fresh instance.
     */
    private Home_tab homefragment;
    /**
     * Last fragment chosen from the drawer. It stays null until the home item is first selected,
     * and the drawer skips the fragment transaction while it is null.
     */
    private Fragment fragment;

    /**
     * Title of the current drawer section; it is also compared against the nav_home string to
     * choose which fragment goes into the frame.
     */
    private String menuString;
    private Toolbar toolbar;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    private String fname, lname, phnumb;

    String tag = "MainActivity";


    private PrefManager pref;
    private HashMap<String, String> signUpCredential;
    private Phonenumber.PhoneNumber number;
    private String vId, vToken, vDeviceID;
    private GlobalClass gc;
    private TextView tv;

    private String contactus;

    private String bBalanceval, bIdval, base_currency, paypal_clientid, paypal_secret_key, paypal_status, paypal_tax;



    private PreferencesProviderWrapper prefProviderWrapper;
    /**
     * Request code passed to requestPermissions so onRequestPermissionsResult can recognise the
     * answer for this permission batch.
     */
    public static final int PREMISSION_CONTACT_REQUEST_CODE = 1;
    NavigationView navigationView;
    private APIReqParam apiReqParams;

    String registerPreferenceName = "Register Preference";
    private boolean onForeground = false;


    /**
     * True only when all eight listed permissions are granted; USE_SIP is requested in
     * requestPermission but not checked here, so its state never affects this result.
     */
    private boolean checkPermission() {
        int READ_CONTACTS_CHECK = ContextCompat.checkSelfPermission(Main.this, READ_CONTACTS);
        int WRITE_CONTACTS_CHECK = ContextCompat.checkSelfPermission(Main.this, WRITE_CONTACTS);
        int READ_PHONE_STATE_CHECK = ContextCompat.checkSelfPermission(Main.this, READ_PHONE_STATE);
        int RECORD_AUDIO_CHECK = ContextCompat.checkSelfPermission(Main.this, RECORD_AUDIO);
        int MODIFY_AUDIO_SETTINGS_CHECK = ContextCompat.checkSelfPermission(Main.this, MODIFY_AUDIO_SETTINGS);
        int READ_EXTERNAL_STORAGE_CHECK = ContextCompat.checkSelfPermission(Main.this, READ_EXTERNAL_STORAGE);
        int WRITE_EXTERNAL_STORAGE_CHECK = ContextCompat.checkSelfPermission(Main.this, WRITE_EXTERNAL_STORAGE);
        int CONFIGURE_SIP_CHECK = ContextCompat.checkSelfPermission(Main.this, CONFIGURE_SIP);

        return READ_CONTACTS_CHECK == PackageManager.PERMISSION_GRANTED
                && WRITE_CONTACTS_CHECK == PackageManager.PERMISSION_GRANTED
                && READ_PHONE_STATE_CHECK == PackageManager.PERMISSION_GRANTED
                && RECORD_AUDIO_CHECK == PackageManager.PERMISSION_GRANTED
                && MODIFY_AUDIO_SETTINGS_CHECK == PackageManager.PERMISSION_GRANTED
                && READ_EXTERNAL_STORAGE_CHECK == PackageManager.PERMISSION_GRANTED
                && WRITE_EXTERNAL_STORAGE_CHECK == PackageManager.PERMISSION_GRANTED
                && CONFIGURE_SIP_CHECK == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compares fully qualified class names against each running service the system reports, so it
     * matches only services whose class is exactly serviceClass.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the StartSip thread after the start request is sent, so it runs off the main
     * thread; it only reads and writes preferences and may launch an activity.
     */
    private void postStartSipService() {

        System.out.println("Post Start Sip Service");

        // While the first-setting screen is enabled, this branch never writes has_already_setup,
        // so the quick preferences screen opens on each call until something else sets the flag.
        if (CustomDistribution.showFirstSettingScreen()) {
            boolean has_already_setup = prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false);
            if (!has_already_setup) {

                Intent prefs_fast = new Intent("com.calrevel.mobiledialer.ui.action.PREFS_FAST");
                prefs_fast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(prefs_fast);
            }
        } else {
            // True only while the stored flag is still false. The flag is written before the
            // reset, so defaults are reset only on a call that found it false.
            boolean needFirstSetup = !prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false);
            prefProviderWrapper.setPreferenceBooleanValue("has_already_setup", true);
            if (needFirstSetup) {

                System.out.println("Post Start Sip Service elseif");

                prefProviderWrapper.resetAllDefaultValues();
            }
        }
    }

    /**
     * Chooses between the system prompt and the settings dialog.
     * shouldShowRequestPermissionRationale returns true once the user has denied a permission
     * without asking not to be asked again, so the system prompt appears only while none of the
     * eight needs a rationale, as on first launch; otherwise the user is pointed to the settings
     * page.
     */
    private void requestPermission() {

        boolean canReadContact = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, READ_CONTACTS);
        boolean canWriteContact = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, WRITE_CONTACTS);
        boolean canPhoneState = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, READ_PHONE_STATE);
        boolean canRecord = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, RECORD_AUDIO);
        boolean canModifyAudio = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, MODIFY_AUDIO_SETTINGS);
        boolean canReadStorage = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, READ_EXTERNAL_STORAGE);
        boolean canWriteStorage = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, WRITE_EXTERNAL_STORAGE);
        boolean canConfigure = ActivityCompat.shouldShowRequestPermissionRationale(Main.this, CONFIGURE_SIP);

        if (!canWriteContact
                && !canReadContact
                && !canPhoneState
                && !canRecord
                && !canModifyAudio
                && !canReadStorage
                && !canWriteStorage
                && !canConfigure
                ) {
            // The array order fixes the indices in grantResults: 0 read contacts, 1 write
            // contacts, 2 phone state, 3 record audio, 4 modify audio settings. Reordering it
            // changes what onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(Main.this,
                    new String[]{
                            READ_CONTACTS,
                            WRITE_CONTACTS,
                            READ_PHONE_STATE,
                            RECORD_AUDIO,
                            MODIFY_AUDIO_SETTINGS,
                            READ_EXTERNAL_STORAGE,
                            WRITE_EXTERNAL_STORAGE,
                            CONFIGURE_SIP,
                            USE_SIP
                    },
                    PREMISSION_CONTACT_REQUEST_CODE);
        } else {
            // The SIP service is stopped while permissions are missing and started again only when
            // a later check passes.
            if(isMyServiceRunning(SipService.class))
            {
                stopSipService();
            }
            // Because the dialog is not cancelable and ignores outside touches, only its two
            // buttons close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            builder.setTitle("Permission Access")
                    .setMessage("You must have to allow all permission from setting of application?")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The app details screen may have no handler on some devices; the
                            // general application list is the fallback so the user can still reach
                            // the settings.
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                // Declining rechecks the permissions. If everything was granted meanwhile, both
                // services start; otherwise requestPermission runs again and may show this same
                // dialog again.
                public void onClick(DialogInterface dialog, int which) {
                    if (checkPermission()) {
                        startSipService();
                        Intent intent = new Intent(ctx, Contact_sync.class);
                        startService(intent);
                    } else {
                        requestPermission();
                    }

                }
            }).setIconAttribute(android.R.attr.alertDialogIcon).show().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Each call starts a new thread, and onResume calls it on every resume, so a service that is
     * already running receives another start command each time.
     */
    private void startSipService() {

        System.out.println("Start Sip Service");

        new Thread("StartSip"){

            public void run() {

                // The service is addressed by action string; setPackage limits resolution to this
                // app, which Android requires for service intents since Lollipop.
                Intent serviceIntent = new Intent("com.calrevel.mobiledialer.service.SipService");
                serviceIntent.setPackage(getPackageName());
                // The start request carries this activity's component under the
                // "outgoing_activity" extra.
                serviceIntent.putExtra("outgoing_activity", new ComponentName(Main.this, Main.class));
                startService(serviceIntent);

                Main.this.postStartSipService();
            }
        }.start();
    }

    /**
     * Builds the same action and package as startSipService, so stopService resolves to the same
     * service.
     */
    private void stopSipService() {
        Intent serviceIntent = new Intent("com.calrevel.mobiledialer.service.SipService");
        serviceIntent.setPackage(getPackageName());
        serviceIntent.putExtra("outgoing_activity", new ComponentName(Main.this, Main.class));
        stopService(serviceIntent);
    }

    /**
     * Must run after onCreate has assigned toolbar and fragmentManager, because it sets the
     * toolbar title here and the listener uses the fragment manager.
     */
    public void initNavigationDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView.setCheckedItem(R.id.nav_home);

        menuString = String.format(getString(R.string.nav_home));
        toolbar.setTitle(menuString);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Only nav_home is handled. For any other item, fragment and menuString
                        // keep their previous values, so if home was shown before, the home
                        // fragment goes into the frame again.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                menuString = String.format(getString(R.string.nav_home));
                                homefragment = new Home_tab();
                                fragment = homefragment;
                                // tv is assigned in onCreate after this method runs; the listener
                                // uses it only on a later user tap.
                                tv.setText(getString(R.string.app_name));
                                break;

                            default:
                                break;
                        }


                        if (fragment != null) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                            // When the title equals the home string, the homefragment field is
                            // used, which is the instance just created in the nav_home case.
                            if (menuString.equals(getResources().getString(R.string.nav_home)))
                                fragmentTransaction.replace(R.id.frame, homefragment);
                            else
                                fragmentTransaction.replace(R.id.frame, fragment);

                            toolbar.setTitle(menuString);
                            // Each selection is pushed on the back stack, so Back steps through
                            // earlier frames before leaving the activity.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            drawerLayout.closeDrawers();

                        }

                        // Returning true marks the tapped item as selected in the drawer.
                        return true;
                    }
                });

        // Initialize drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View view) {
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        fragmentManager = getSupportFragmentManager();


        apiReqParams = new APIReqParam();
        gc = GlobalClass.getInstance();

        // On a fresh start the home fragment is placed in the frame. After recreation the fragment
        // manager restores the earlier fragment itself, so only a new, unattached instance fills
        // the field.
        if (savedInstanceState == null) {
            homefragment = new Home_tab();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame, homefragment);
            // The initial frame is also on the back stack, so the first Back press pops it from
            // the frame instead of closing the activity.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            homefragment = new Home_tab();
        }

        initNavigationDrawer();



        // The preference wrapper must exist before onResume, which reaches postStartSipService
        // through startSipService.
        prefProviderWrapper = new PreferencesProviderWrapper(this);
        pref = new PrefManager(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navHeader = navigationView.getHeaderView(0);
        txtUName = (TextView) navHeader.findViewById(R.id.name);
        txtUPhoneNumber = (TextView) navHeader.findViewById(R.id.phnnumber);
        txtUBalance = (TextView) navHeader.findViewById(R.id.balance);
        tv = (TextView) findViewById(R.id.toolbar_text);
        tv.setText(getString(R.string.app_name));

        // The stored sign-up credentials supply the user id, token and device id; a key missing
        // from the map leaves the matching field null.
        signUpCredential = pref.getSignUpCredential();
        vId = signUpCredential.get("id");
        vToken = signUpCredential.get("token");

        vDeviceID = signUpCredential.get("device_id");

        try {
            JSONObject js = new JSONObject();
            js.put("id", vId);
            js.put("token", vToken);
            js.put("action", "paypal");
            js.put("id", vId);
            js.put("action", "urls");
            js.put("token", vToken);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are handled here; every selection goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the batch sent from requestPermission is handled; other request codes are ignored.
        switch (requestCode) {
            case PREMISSION_CONTACT_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the first
                    // five results is 0 only when all five are granted. For example, {0, 0, -1, 0,
                    // 0} sums to -1, and nothing further happens. Indices 5 to 8 do not take part.
                    boolean canCallContact = (grantResults[0] + grantResults[1] + grantResults[2] + grantResults[3] + grantResults[4]) == 0;
                    if (canCallContact) {
                        // Index 0 is READ_CONTACTS, so contact sync starts here. The SIP service
                        // is not started in this method; the onResume that follows the system
                        // prompt runs the permission check again and starts it.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Main.this, Contact_sync.class);
                            startService(intent);
                        }
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED){

                        }
                        if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                        }
                        if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                        }
                        boolean canCall = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                        if (canCall) {
                            System.out.println("Not Call.");
                        } else {
                            if(isMyServiceRunning(SipService.class))
                            {
                                stopSipService();
                            }
                            // Same settings dialog and button handling as in requestPermission,
                            // shown after the SIP service has been stopped.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                            builder.setTitle("Permission Access")
                                    .setMessage("You must have to allow all permission from setting of application?")
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    try {
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                                        startActivity(intent);
                                                    }
                                                }
                                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (checkPermission()) {
                                        startSipService();
                                        Intent intent = new Intent(ctx, Contact_sync.class);
                                        startService(intent);
                                    } else {
                                        requestPermission();
                                    }

                                }
                            }).setIconAttribute(android.R.attr.alertDialogIcon).show().setCanceledOnTouchOutside(false);
                        }
                    }
                }
            break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Runtime permissions exist from Marshmallow on. Earlier releases grant permissions at
        // install, so both services start without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs on every resume, including the return from the settings screen or the system
            // prompt, so a permission change takes effect then.
            if (checkPermission()) {
                startSipService();
                Intent intent = new Intent(Main.this, Contact_sync.class);
                startService(intent);
            } else {
                requestPermission();
            }
        } else {
            startSipService();
            Intent intent = new Intent(Main.this, Contact_sync.class);
            startService(intent);
        }
    }
}
