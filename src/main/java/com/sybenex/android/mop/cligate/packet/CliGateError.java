/*
 * Holds the code given to the constructor, plus the server, module, line and text set afterwards.
 * getMessage and getText both return the text, so the message stays null until setText is called.
 */
package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.model.ErrorData;

/**
 * The gate's error reply: &lt;Error code=".." server=".." module=".." line=".." text=".."/&gt;.
 */
public class CliGateError extends ErrorData {

    private int mServer;
    private int mModule;
    private int mLine;
    private String mText;

    public CliGateError(int code) {
        // The second argument to ErrorData is null; the message comes from the getMessage override
        // below instead.
        super(code, null);
    }

    @Override
    public String getMessage() {
        return mText;
    }

    public String getText() {
        return mText;
    }

    public void setLine(int line) {
        mLine = line;
    }

    public void setModule(int module) {
        mModule = module;
    }

    public void setServer(int server) {
        mServer = server;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return "CliGateError{code=" + getCode() + ", server=" + mServer + ", module=" + mModule
                + ", line=" + mLine + ", text='" + mText + "'}";
    }
}
