/*
 * A mutable holder for one sheet; plain setters fill the id, the Sheet.Attribute and the sticker
 * list, and each stays null until it is set.
 */
package com.sybenex.sdk.community.ui.live.model;

import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sheet;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;

import java.util.List;

/**
 * One emoticon sheet of the chat editor: its id, tab images and, once loaded, its stickers.
 */
public class NemoEmoticonSheet {
    private String sheetId;
    private Sheet.Attribute attribute;
    /**
     * setStickers keeps the list it is given, not a copy.
     */
    private List<Sticker> stickers;

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public Sheet.Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Sheet.Attribute attribute) {
        this.attribute = attribute;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
