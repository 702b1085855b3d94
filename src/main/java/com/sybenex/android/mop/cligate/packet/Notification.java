package com.sybenex.android.mop.cligate.packet;

/**
 * A packet that the gate sends unasked: "POST uri", "l: length" and a &lt;Message&gt; body. Its
 * provider is found by the uri.
 */
public abstract class Notification extends Packet {

    public Notification(String name) {
        super(name);
    }

    @Override
    public String toPacket() {
        String body = "<Message>" + (getResponseData() == null ? "" : getResponseData()) + "</Message>";
        return "POST " + getName() + " STS/1.0\r\nl: " + body.getBytes().length + "\r\n\r\n" + body;
    }
}
