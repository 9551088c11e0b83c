/*
 * Top-level wrapper whose single list field gives the listing JSON its result key.
 */
package com.app.resource.webserver.model;

import java.util.List;

/**
 * Folder listing sent to the web page. Gson writes it as {"result": [ItemDetail, ...]}.
 */
public class ItemData {
    private List<ItemDetail> result;

    public List<ItemDetail> getResult() {
        return result;
    }

    public void setResult(List<ItemDetail> result) {
        this.result = result;
    }
}
