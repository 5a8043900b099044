/*
 * Makes Robolectric's shadow application answer a bindService call that carries the Play billing
 * bind action and the store's package by connecting it to the store's billing component and
 * handing over the given binder.
 */
package com.eldezo.testiq;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;

/** The store's part on this host: it serves the billing service that ShopActivity binds. */
class Store {
    static void serveBilling(IInAppBillingService.Stub billing) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }
}
