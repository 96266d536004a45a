/*
 * Reacts to the outcome of a network service discovery registration. When registration fails, or
 * when the system registers the service under a name other than the stored one, it asks
 * DeviceRequestsHelper to clean up the advertisement for the stored tag. Unregistration callbacks
 * do nothing.
 */
package net.veltavo;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.facebook.devicerequests.internal.DeviceRequestsHelper;

final class ServiceRegistrationListener implements NsdManager.RegistrationListener {

	final String cmp;
	final String tag;
	
	@Override
	public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
		// The system may register the service under a different name
		if (!cmp.equals(nsdServiceInfo.getServiceName())) {
			DeviceRequestsHelper.cleanUpAdvertisementService(tag);
		}
	}

	@Override
	public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int status) {
		DeviceRequestsHelper.cleanUpAdvertisementService(tag);
	}

	@Override
	public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {

	}

	@Override
	public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int status) {

	}
	
	
	ServiceRegistrationListener(String cmp, String tag) {
		this.cmp = cmp;
		this.tag = tag;
	}
}
