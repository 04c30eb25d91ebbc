/*
 * Stand-in for Google Play's in-app billing service (bound with the action
 * com.android.vending.billing.InAppBillingService.BIND): billing is supported, nothing is owned
 * and every buy request is refused, so the purchase check stays in force.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.anjlab.android.iab.v3.Constants;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends Service {
    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return Constants.BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
            return Constants.BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = response(Constants.BILLING_RESPONSE_RESULT_OK);
            // Play lists details of the requested skus; this stub ignores them and lists none.
            bundle.putStringArrayList(Constants.DETAILS_LIST, new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            return nothingOwned();
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
            return nothingOwned();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Play answers OK with a BUY_INTENT to launch; this stub always answers USER_CANCELED
            // with no intent.
            return response(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED);
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
            return response(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED);
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return response(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED);
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return Constants.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }

        /** A placeholder of the interface that offers nothing. */
        @Override
        public int stub(int apiVersion, String packageName, String type) {
            return Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
    };

    private static Bundle response(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.RESPONSE_CODE, responseCode);
        return bundle;
    }

    private static Bundle nothingOwned() {
        Bundle bundle = response(Constants.BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(Constants.INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        bundle.putStringArrayList(Constants.INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
