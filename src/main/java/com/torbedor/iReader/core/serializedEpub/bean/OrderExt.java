package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Extras an order carries to the reading page: where it came from.
 */
public class OrderExt {
    public static final String INTENT_EXTRA_FROM = "order_from";
    public static final String INTENT_EXTRA_TRACE = "order_trace_id";
    public static final String INTENT_EXTRA_PAGE = "order_page_id";
}
