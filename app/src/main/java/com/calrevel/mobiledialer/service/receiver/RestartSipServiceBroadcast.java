/*
 * Handles the restart broadcast by starting the SIP service on a background thread and then
 * running first-launch preference setup on that same thread. onReceive stores the context and
 * preferences wrapper in fields before startSipService runs, because the thread reads both later.
 */
package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.utils.CustomDistribution;
import com.calrevel.mobiledialer.utils.Log;
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper;

public class RestartSipServiceBroadcast extends BroadcastReceiver {
	Context context;
	private PreferencesProviderWrapper prefProviderWrapper;
	String logTag = "SIP SRV";

	private void postStartSipService() {


		/* For fast setup Start*/
		System.out.println(logTag+" RestartSipService postStartSipService");
		// If we need to fast setup the account
		if(CustomDistribution.showFirstSettingScreen()) {

			// The fast-setup branch leaves has_already_setup unchanged, so the setup screen opens
			// again on each restart until something else sets the flag.
			if(!prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false)) {

				System.out.println(logTag+" RestartSipService postStartSipService inside if");
				Intent fastSetupIntent = new Intent("com.calrevel.mobiledialer.ui.action.PREFS_FAST");
				// Starting an activity from a receiver's context, which is not an activity,
				// requires a new task.
				fastSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(fastSetupIntent);
			}
		}
		/* For fast setup Stop*/
		else {

			System.out.println(logTag+" RestartSipService postStartSipService inside else");
			// If not done we should reset all preferences to defaults
			boolean needFirstSetup = !prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false);
			prefProviderWrapper.setPreferenceBooleanValue("has_already_setup", true);
			if(needFirstSetup) {

				System.out.println(logTag+" RestartSipService postStartSipService inside else 1");
				prefProviderWrapper.resetAllDefaultValues();

			}
		}
	}
	
	private void startSipService() {

		System.out.println(logTag+" RestartSipService start service called");

		new Thread("StartSip") {
			@Override
			public void run() {

				System.out.println(logTag+" RestartSipService start service called1");
				Intent serviceIntent  = new Intent("com.calrevel.mobiledialer.service.SipService");
				// Setting the package makes the service intent explicit to this app, which newer
				// Android versions require before they start a service.
				serviceIntent.setPackage(context.getPackageName());

				System.out.println(logTag+" RestartSipService start service called2");
				// The service receives MainActivity as the component to use for its outgoing
				// activity.
				serviceIntent.putExtra("outgoing_activity", new ComponentName(context, MainActivity.class));
				System.out.println(logTag+" RestartSipService start service called3");
				context.startService( serviceIntent ); 
				System.out.println(logTag+" RestartSipService start service called4");
				// This runs only after startService returns on this thread, so preference setup
				// always follows the start request.
				postStartSipService();
			}
		}.start();
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		prefProviderWrapper = new PreferencesProviderWrapper(context);

		System.out.println(logTag+" RestartSipService called");

		// Any other action is ignored, which leaves the fields set but starts nothing.
		if(intent.getAction().equals("com.calrevel.mobiledialer.service.RestartService")) {

			Log.i(logTag," RestartSipService action matched");
			startSipService();
		}
	}

}
