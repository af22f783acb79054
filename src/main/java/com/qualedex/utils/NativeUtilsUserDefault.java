package com.qualedex.utils;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeUtilsUserDefault {
    private static final String TAG = "NativeUtilsUserDefault";

    public static String getEncryptedStringForKey(String key, String defaultValue) {
        String stored = preferences().getString(key, null);
        if (stored == null) return defaultValue;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Can't decrypt " + key, e);
            return defaultValue;
        }
    }

    public static void setEncryptedStringForKey(String key, String value) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
            preferences().edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "Can't encrypt " + key, e);
        }
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(UtilActivity.getContext());
    }

    private static SecretKeySpec secretKey() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(UtilActivity.getContext().getPackageName().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
