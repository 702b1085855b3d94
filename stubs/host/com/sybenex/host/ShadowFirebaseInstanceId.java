/*
 * Stand-in for Firebase's token source (FirebaseInstanceId): no Firebase project or Google Play
 * services runs on this machine, so this Robolectric shadow plays the device's side and the SDK's
 * own calls (getInstance().getInstanceId(), getId(), InstanceIdResult.getToken(), deleteToken)
 * run as written. The app keeps one token until it is deleted; the next request then gets a new one.
 * Listed in src/test/resources/robolectric.properties.
 */
package com.sybenex.host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.Executor;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstanceId instance;
    private static String id;
    private static String token;

    /** The app's instance; no FirebaseApp is needed. */
    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            try {
                Class<?> metadata = Class.forName("com.google.firebase.iid.Metadata");
                instance = Shadow.newInstance(FirebaseInstanceId.class,
                        new Class<?>[] {FirebaseApp.class, metadata, Executor.class, Executor.class, Provider.class, Provider.class, FirebaseInstallationsApi.class},
                        new Object[7]);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The library's constructor needs a FirebaseApp; this instance needs nothing. */
    @Implementation
    protected void __constructor__(FirebaseApp app, @ClassName("com.google.firebase.iid.Metadata") Object metadata,
                                   Executor a, Executor b, Provider<?> userAgent, Provider<?> heartBeat,
                                   FirebaseInstallationsApi installations) {
    }

    /** The instance id and its FCM token, made once for the app. */
    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        final String currentId;
        final String currentToken;
        synchronized (ShadowFirebaseInstanceId.class) {
            if (id == null) {
                id = random(8);
            }
            if (token == null) {
                token = id + ":" + random(96);
            }
            currentId = id;
            currentToken = token;
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return currentId;
            }

            @Override
            public String getToken() {
                return currentToken;
            }
        });
    }

    /** The app's instance id, the one getInstanceId gives. */
    @Implementation
    protected String getId() {
        synchronized (ShadowFirebaseInstanceId.class) {
            if (id == null) {
                id = random(8);
            }
            return id;
        }
    }

    /** Deletes the app's token; the next getInstanceId makes a new one. */
    @Implementation
    protected void deleteToken(String senderId, String scope) {
        synchronized (ShadowFirebaseInstanceId.class) {
            token = null;
        }
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
        id = null;
        token = null;
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }
}
