/*
 * Stand-in for Google Play Games services' entry point (play-services-games, which no registry
 * here serves), with only the members the SDK calls. Its API adds a client of the Games service to
 * a GoogleApiClient; the served library connects that client as it connects its own ones, and it
 * connects only where Google Play services runs, which no device here has. Each call asks the
 * client for the service, which the library refuses on a client that is not connected.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class Games {

    private static final Api.ClientKey<GamesClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<GamesOptions> API = new Api<>("Games.API",
            new Api.AbstractClientBuilder<GamesClient, GamesOptions>() {
                @Override
                public GamesClient buildClient(Context context, Looper looper, ClientSettings settings, GamesOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GamesClient(context, looper, settings, callbacks, failedListener);
                }
            }, CLIENT_KEY);

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        return service(client);
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return service(client);
    }

    /** The Games service of Google Play services, bound by the client once it is connected. */
    private static <T> T service(GoogleApiClient client) {
        try {
            client.getClient(CLIENT_KEY).getService();
        } catch (DeadObjectException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("The Games service runs in Google Play services only");
    }

    /** The Games API's options; the SDK sets none. */
    public static final class GamesOptions implements Api.ApiOptions.Optional {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return service(client);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            service(client);
        }

        public static void unlock(GoogleApiClient client, String id) {
            service(client);
        }
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return service(client);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return service(client);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            service(client);
        }
    }

    /** The client of the Games service, which Google Play services binds. */
    static final class GamesClient extends GmsClient<IInterface> {
        GamesClient(Context context, Looper looper, ClientSettings settings, GoogleApiClient.ConnectionCallbacks callbacks,
                    GoogleApiClient.OnConnectionFailedListener failedListener) {
            super(context, looper, 1, settings, callbacks, failedListener);
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return () -> binder;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.games.internal.IGamesService";
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.games.service.START";
        }
    }
}
