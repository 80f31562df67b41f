/*
 * Receives the result of an OUYA store purchase: success sets the shared flag
 * OUYA_Store.mPurchasedCopy to 1, and failure or cancel leave all outside state unchanged.
 */
package alriTec.ChemPop;

import android.os.Bundle;

import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;

class OUYA_Store_PurchaseCallback implements OuyaResponseListener<String>{
    private Product mProduct;

    OUYA_Store_PurchaseCallback(Product product) 
    {
        mProduct = product;
    }
	
    @Override
    public void onSuccess(String result) {
        OUYA_Store.mPurchasedCopy = 1;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
        int fuck = 20;
        fuck++;
    }

    @Override
    public void onCancel() {
        int fuck = 10;
        fuck++;
    }
}
