/*
 * Stand-in for the console SDK's store callback interface: the store answers each request with
 * exactly one of these calls.
 */
package tv.ouya.console.api;

import android.os.Bundle;

public interface OuyaResponseListener<T>
{
	void onSuccess(T result);

	void onFailure(int errorCode, String errorMessage, Bundle optionalData);

	void onCancel();
}
