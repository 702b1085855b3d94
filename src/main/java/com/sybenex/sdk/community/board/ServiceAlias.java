package com.sybenex.sdk.community.board;

/**
 * A community service's alias, as CommunityUI.setServiceAlias takes it.
 */
public class ServiceAlias {
    private final String alias;

    public ServiceAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return alias;
    }
}
