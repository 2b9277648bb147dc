package com.mitenia.agilelink.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts passwords and stores them in a shared pref file<br>
 * <p>
 * Encrypt the password: PasswordCrypt.encryptAndSave(context, password)<br>
 * Get the clear password: PasswordCrypt.getClearPassword(context)
 */
public class PasswordCrypt {
    private static final String TAG = "PasswordCrypt";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "KEY_AMAP";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final String PUBLIC_IV = "PUBLIC_IV";
    private static final String ENCRYPTED_KEY = "ENCRYPTED_KEY";
    private static final String SHARED_PREF_NAME = "SAVED_TO_SHARED";
    private static final String ENC_PASSWORD = "ENC_PASSWORD";


    /**
     * Encrypt the password and save it to the preferences
     *
     * @param context  Context for getting SharedPreferences
     * @param password The password to encrypt and save
     * @return true if the password is encrypted and saved, false if there is an error
     */
    public static boolean encryptAndSave(Context context, String password) {
        // AndroidKeyStore AES keys built with KeyGenParameterSpec need API 23. Below that, nothing
        // is stored and false is returned.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String iV = prefs.getString(PUBLIC_IV, null);
        // The keystore key and the first IV are created together, only when no IV is stored yet.
        // Later calls reuse the key with a fresh IV, which is stored together with the password.
        if (iV == null) {
            createKey();
            generateRandomIV(context);
            // Re-read after generateRandomIV, because apply() updates the in-memory preferences
            // right away even though the disk write happens later.
            iV = prefs.getString(PUBLIC_IV, null);
        } else {
            byte[] ivValue = new byte[12];
            new SecureRandom().nextBytes(ivValue);
            iV = Base64.encodeToString(ivValue, Base64.DEFAULT);
        }

        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE,
                    getAESKeyFromKS(),
                    new GCMParameterSpec(128, Base64.decode(iV, Base64.DEFAULT)));
            // The password is encoded as UTF-8, and decrypt turns the bytes back into a string
            // with Android's default charset, which is UTF-8.
            byte[] encryptedBytes = cipher.doFinal(password.getBytes("UTF-8"));
            String encryptedPassword = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ENC_PASSWORD, encryptedPassword);
            editor.putString(PUBLIC_IV, iV);
            // apply() writes in the background, so true may be returned before the value reaches
            // disk.
            editor.apply();
            return true;
        } catch (InvalidKeyException e) {
            Log.e("PasswordCrypt", "Invalid key trying to decrypt password: " + e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("PasswordCrypt", "No such algorithm trying to decrypt password: " + e);
        } catch (IllegalBlockSizeException e) {
            Log.e("PasswordCrypt", "Illegal block size trying to decrypt password: " + e);
        } catch (BadPaddingException e) {
            Log.e("PasswordCrypt", "Bad padding exception trying to decrypt password: " + e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("PasswordCrypt", "Invalid parameter exception trying to decrypt password: " + e);
        } catch (KeyStoreException e) {
            Log.e("PasswordCrypt", "Key store exception trying to decrypt password: " + e);
        } catch (CertificateException e) {
            Log.e("PasswordCrypt", "Certificate exception trying to decrypt password: " + e);
        } catch (UnrecoverableKeyException e) {
            Log.e("PasswordCrypt", "Invalid Unrecoverable key exception trying to decrypt password: " + e);
        } catch (IOException e) {
            Log.e("PasswordCrypt", "IO exception trying to decrypt password: " + e);
        } catch (NoSuchPaddingException e) {
            Log.e("PasswordCrypt", "No such padding exception trying to decrypt password: " + e);
        } catch (NoSuchProviderException e) {
            Log.e("PasswordCrypt", "No such Provider exception trying to decrypt password: " + e);
        }
        // Any crypto or keystore failure is logged and reported as false. The previously stored
        // password is left unchanged.
        return false;
    }

    /**
     * This is used to retrieve and decrypt the password that was saved in the preferences
     *
     * @param context Context for getting SharedPreferences
     * @return The decrypted password or null if there was a problem decrypting the password
     */
    public static String getClearPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String encPassword = prefs.getString(ENC_PASSWORD, null);
        if (encPassword == null) {
            // We don't have a password stored
            return null;
        }
        // Returns null for no stored password, for API levels below 23, and for any decryption
        // failure.
        return decrypt(context, encPassword);
    }

    /**
     * Generating a symmetric key, it does not need authentication to be accessed;
     * it is using the AndroidKeyStore provider
     */
    private static void createKey() {
        // KeyGenParameterSpec is only available from API 23.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);

            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            // Randomized encryption is disabled so the caller can supply the IV
                            // (we need to decrypt with the same stored IV)
                    .setRandomizedEncryptionRequired(false)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException e) {
            // This unchecked exception is not caught by the handlers in encryptAndSave, so a key
            // generation failure propagates to the caller instead of returning false.
            throw new RuntimeException("Failed to create a symmetric key", e);
        }
    }

    /**
     * Generates a random IV once and stores it in the preferences
     */
    private static void generateRandomIV(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String iV = prefs.getString(PUBLIC_IV, null);
        // The check is repeated here so that an existing IV is never replaced.
        if (iV == null) {
            SecureRandom random = new SecureRandom();
            // 12 bytes gives a 96-bit IV, the usual GCM nonce length. It is 16 Base64 characters
            // when stored.
            byte[] ivValue = random.generateSeed(12);
            iV = Base64.encodeToString(ivValue, Base64.DEFAULT);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PUBLIC_IV, iV);
            editor.apply();
        }
    }

    /**
     * Get the Key from the Key Store
     *
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws IOException
     * @throws UnrecoverableKeyException
     */
    private static Key getAESKeyFromKS() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, CertificateException, IOException, UnrecoverableKeyException {
        // Load the Android key store
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android key store must be loaded before use. It takes no stream or password, so null
        // is passed.
        keyStore.load(null);
        // Keystore entries have no password. The call returns null if no entry exists under the
        // alias.
        return keyStore.getKey(KEY_ALIAS, null);
    }

    /**
     * Decrypt the password that is retrieved from the Shared Preferences
     *
     * @param encryptedPassword Password Base64 encoded, is retrieved from the Shared Preferences
     * @return The decrypted password or null if there was a problem decrypting the password
     */
    private static String decrypt(Context context, String encryptedPassword) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // This is null only if no IV was ever stored. getClearPassword only gets here when an
        // encrypted password exists, and that is written after the IV.
        String iV = prefs.getString(PUBLIC_IV, null);
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE,
                    getAESKeyFromKS(),
                    new GCMParameterSpec(128, Base64.decode(iV, Base64.DEFAULT)));
            // Decryption must use the same key alias and the same stored IV as encryption. If the
            // tag does not match, GCM raises AEADBadTagException, which is a BadPaddingException,
            // so null is returned.
            byte[] decodedBytes = Base64.decode(encryptedPassword.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] clearPass = cipher.doFinal(decodedBytes);
            return new String(clearPass);
        } catch (InvalidKeyException e) {
            Log.e("PasswordCrypt", "Invalid key trying to decrypt password: " + e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("PasswordCrypt", "No such algorithm trying to decrypt password: " + e);
        } catch (IllegalBlockSizeException e) {
            Log.e("PasswordCrypt", "Illegal block size trying to decrypt password: " + e);
        } catch (BadPaddingException e) {
            Log.e("PasswordCrypt", "Bad padding exception trying to decrypt password: " + e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("PasswordCrypt", "Invalid parameter exception trying to decrypt password: " + e);
        } catch (KeyStoreException e) {
            Log.e("PasswordCrypt", "Key store exception trying to decrypt password: " + e);
        } catch (CertificateException e) {
            Log.e("PasswordCrypt", "Certificate exception trying to decrypt password: " + e);
        } catch (UnrecoverableKeyException e) {
            Log.e("PasswordCrypt", "Invalid Unrecoverable key exception trying to decrypt password: " + e);
        } catch (IOException e) {
            Log.e("PasswordCrypt", "IO exception trying to decrypt password: " + e);
        } catch (NoSuchPaddingException e) {
            Log.e("PasswordCrypt", "No such padding exception trying to decrypt password: " + e);
        } catch (NoSuchProviderException e) {
            Log.e("PasswordCrypt", "No such Provider exception trying to decrypt password: " + e);
        }
        return null;
    }
}
