/*
 * Stand-in for Google+ sign-in's entry point (play-services-plus, which no registry here serves),
 * with only the members the SDK calls. Its API adds a client of the Plus service to a
 * GoogleApiClient; the served library connects that client as it connects its own ones, and it
 * connects only where Google Play services runs, which no device here has. Each call asks the
 * client for the service, which the library refuses on a client that is not connected.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    private static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlusClient(context, looper, settings, callbacks, failedListener);
                }
            }, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    private Plus() {
    }

    /** The Plus service of Google Play services, bound by the client once it is connected. */
    private static <T> T service(GoogleApiClient client) {
        try {
            client.getClient(CLIENT_KEY).getService();
        } catch (DeadObjectException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("The Plus service runs in Google Play services only");
    }

    public static final class AccountApi {
        private AccountApi() {
        }

        public static String getAccountName(GoogleApiClient client) {
            return service(client);
        }

        public static void clearDefaultAccount(GoogleApiClient client) {
            service(client);
        }

        public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            return service(client);
        }
    }

    public static final class PeopleApi {
        private PeopleApi() {
        }

        public static Person getCurrentPerson(GoogleApiClient client) {
            return service(client);
        }
    }

    /** The client of the Plus service, which Google Play services binds. */
    static final class PlusClient extends GmsClient<IInterface> {
        PlusClient(Context context, Looper looper, ClientSettings settings, GoogleApiClient.ConnectionCallbacks callbacks,
                   GoogleApiClient.OnConnectionFailedListener failedListener) {
            super(context, looper, 2, settings, callbacks, failedListener);
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return () -> binder;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.plus.internal.IPlusService";
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.plus.service.START";
        }
    }
}
