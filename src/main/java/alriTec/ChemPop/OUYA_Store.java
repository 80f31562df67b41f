/*
 * Talks to the console's store for the one thing it sells, the full game. Init and Destroy open and
 * close the store; RetrievePurchases asks for the receipts and sets mPurchasedCopy to 1 when the
 * full game is among them. PurchaseGame signs a purchase request with the game's public key from
 * R.raw.key (a fresh AES key encrypts the request, and the RSA key encrypts that AES key) and asks
 * the store to buy it; OUYA_Store_PurchaseCallback sets mPurchasedCopy when the store confirms.
 */
package alriTec.ChemPop;

import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;

class OUYA_Store
{
	static final String FULL_GAME = "chempop_full_game";
	
	/**
	 * 1 once the store reports the full game as bought, 0 before.
	 */
	public static int mPurchasedCopy = 0;
	
	public static void Init()
	{
		OuyaFacade.getInstance().init(ChemPopActivity.getContext());
	}
	
	public static void Destroy()
	{
		OuyaFacade.getInstance().shutdown();
	}
	
	public static int IsPurchasedCopy()
	{
		return mPurchasedCopy;
	}
	
	public static void RetrievePurchases()
	{
		OuyaFacade.getInstance().requestReceipts(new OuyaResponseListener<List<String>>() {
			@Override
			public void onSuccess(List<String> receipts) {
				if (receipts.contains(FULL_GAME))
					mPurchasedCopy = 1;
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
				ErrorLog.Print("OUYA_Store", "receipts: " + errorMessage);
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	public static void PurchaseGame() throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
		BadPaddingException, UnsupportedEncodingException, NoSuchProviderException, NoSuchPaddingException,
		InvalidAlgorithmParameterException, JSONException
	{
		Product product = new Product(FULL_GAME);
		
		JSONObject purchase = new JSONObject();
		purchase.put("identifier", FULL_GAME);
		purchase.put("uuid", UUID.randomUUID().toString());
		
		SecretKey requestKey = KeyGenerator.getInstance("AES").generateKey();
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, requestKey, new IvParameterSpec(iv));
		byte[] payload = aes.doFinal(purchase.toString().getBytes("UTF-8"));
		
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, ApplicationKey());
		byte[] encryptedKey = rsa.doFinal(requestKey.getEncoded());
		
		JSONObject request = new JSONObject();
		request.put("key", Base64.encodeToString(encryptedKey, Base64.NO_WRAP));
		request.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
		request.put("blob", Base64.encodeToString(payload, Base64.NO_WRAP));
		
		OuyaFacade.getInstance().requestPurchase(product, request.toString(), new OUYA_Store_PurchaseCallback(product));
	}
	
	/**
	 * The game's public key as X.509 bytes in R.raw.key; a file that holds no such key throws.
	 */
	private static PublicKey ApplicationKey() throws InvalidKeyException, NoSuchAlgorithmException
	{
		try {
			InputStream in = ChemPopActivity.getContext().getResources().openRawResource(R.raw.key);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read())
				bytes.write(b);
			in.close();
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes.toByteArray()));
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidKeyException("R.raw.key holds no application key", e);
		}
	}
}
