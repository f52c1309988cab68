/*
 * Stores a member's session as string entries in one private shared-preferences file and reads
 * them back as a map keyed by the same key strings. createUserDetail writes all twelve entries in
 * one edit. getUserDetails returns all twelve, with null for any entry not stored. clearSession
 * empties the file, so after it every value in that map is null.
 */
package com.lorvilix.recharge.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvilix.recharge.R;

import java.util.HashMap;

/**
 * The logged-in member's session, kept in shared preferences: what the login reply gave, the
 * credentials every request repeats, and the device's IP address and IMEI.
 */
public class PrefManager {

    /**
     * Every instance opens this same file, so all PrefManager objects read and write the same
     * entries.
     */
    private static final String PREF_NAME = "RechargePref";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PACKAGE_ID = "packageId";
    private static final String KEY_MEMBER_ID = "memberId";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DOB = "dateOfBirth";
    private static final String KEY_IP_ADDRESS = "ipAddress";
    private static final String KEY_IMEI = "imeiNo";

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createUserDetail(String firstName, String mobile, String packageId, String memberId, String email,
                                 String lastName, String address, String userId, String password,
                                 String dateOfBirth, String ipAddress, String imeiNo) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getUserDetails straight after sees the new values. A null argument removes that key, so
        // it reads back as null.
        pref.edit()
                .putString(KEY_FIRST_NAME, firstName)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_PACKAGE_ID, packageId)
                .putString(KEY_MEMBER_ID, memberId)
                .putString(KEY_EMAIL, email)
                .putString(KEY_LAST_NAME, lastName)
                .putString(KEY_ADDRESS, address)
                .putString(KEY_USER_ID, userId)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_DOB, dateOfBirth)
                .putString(KEY_IP_ADDRESS, ipAddress)
                .putString(KEY_IMEI, imeiNo)
                .apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // The map is keyed by these strings, such as "userId", not by the parameter names, and
        // callers look values up by them.
        String[] keys = {KEY_FIRST_NAME, KEY_MOBILE, KEY_PACKAGE_ID, KEY_MEMBER_ID, KEY_EMAIL, KEY_LAST_NAME,
                KEY_ADDRESS, KEY_USER_ID, KEY_PASSWORD, KEY_DOB, KEY_IP_ADDRESS, KEY_IMEI};
        for (String key : keys) {
            // A null default means a key never stored, or cleared, appears in the map with a null
            // value rather than being left out.
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public void clearSession() {
        // clear removes every entry in the file, including the IP address and IMEI, not only the
        // login fields.
        pref.edit().clear().apply();
    }

    /**
     * The company logo the account screens show.
     */
    public int getKeyComLogo() {
        return R.drawable.logo;
    }
}
