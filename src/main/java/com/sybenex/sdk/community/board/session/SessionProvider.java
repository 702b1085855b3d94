package com.sybenex.sdk.community.board.session;

/**
 * Where the board takes the login session from (the game, or the mobile SDK): each request carries
 * getSession(), and a request the server refuses with 3325 asks for a refresh and runs again.
 */
public interface SessionProvider {
    String getSession();

    void refreshSession(OnRefreshedSession onRefreshedSession);
}
