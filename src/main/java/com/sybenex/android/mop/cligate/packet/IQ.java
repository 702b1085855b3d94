package com.sybenex.android.mop.cligate.packet;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request to the gate and its reply. A request goes out as
 * "POST uri STS/1.0", "s: transaction id", "l: body length in bytes", an empty line and the body
 * &lt;Request&gt;content&lt;/Request&gt;. The gate's reply carries a status line "STS/1.0 code" and
 * "s: transaction id" followed by R, and a &lt;Reply&gt; body, or an &lt;Error code=".."/&gt; when the
 * status is not 200.
 */
public abstract class IQ extends Packet {

    private static final AtomicLong sNextTransactionId = new AtomicLong(1);

    private long mTransactionId = sNextTransactionId.getAndIncrement();
    private CliGateError mError;

    public IQ(String name) {
        super(name);
    }

    /**
     * A packet read with a status line is a reply; requests and notifications start with POST.
     */
    public static boolean isIQ(Header header) {
        return header.getUri() == null;
    }

    /**
     * The request's parameters as XML tags.
     */
    protected abstract String getContent();

    public CliGateError getError() {
        return mError;
    }

    public long getTransactionId() {
        return mTransactionId;
    }

    public boolean hasError() {
        return mError != null;
    }

    public void setError(CliGateError error) {
        mError = error;
    }

    public void setTransactionId(long transactionId) {
        mTransactionId = transactionId;
    }

    @Override
    public String toPacket() {
        String content = getContent();
        String body = "<Request>" + (content == null ? "" : content) + "</Request>";
        return "POST " + getName() + " STS/1.0\r\n"
                + "s: " + mTransactionId + "\r\n"
                + "l: " + body.getBytes().length + "\r\n\r\n"
                + body;
    }
}
