package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.util.StringUtils;

/**
 * The hello packet, sent once a socket is open: who connects (local address, process, connection
 * type, build, program (service code), product type, app index) and when. The gate does not answer it.
 */
public class Connection extends Packet {

    public static final String NAME = "/Connection";

    private String mContent = "";

    public Connection() {
        super(NAME);
    }

    public void setParams(String localIp, int pId, int connType, int buildId, int programId, int productType,
                          int appIndex, long timestamp) {
        StringBuilder content = new StringBuilder();
        StringUtils.hugToTag(content, "LocalIp", localIp);
        StringUtils.hugToTag(content, "PId", pId);
        StringUtils.hugToTag(content, "ConnType", connType);
        StringUtils.hugToTag(content, "BuildId", buildId);
        StringUtils.hugToTag(content, "ProgramId", programId);
        StringUtils.hugToTag(content, "ProductType", productType);
        StringUtils.hugToTag(content, "AppIndex", appIndex);
        StringUtils.hugToTag(content, "Timestamp", timestamp);
        mContent = content.toString();
    }

    @Override
    public String toPacket() {
        String body = "<Connection>" + mContent + "</Connection>";
        return "POST " + getName() + " STS/1.0\r\nl: " + body.getBytes().length + "\r\n\r\n" + body;
    }
}
