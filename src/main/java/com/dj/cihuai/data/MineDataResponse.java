package com.dj.cihuai.data;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;

/**
 * The mine tab's data as the fetcher reads it from the server; see
 * {@link com.dj.cihuai.model.MineDataResponse}.
 */
public class MineDataResponse extends com.dj.cihuai.bean.MineDataResponse {

    public MineDataResponse() {
    }

    public MineDataResponse(String json) throws JSONException, JSONCodeException {
        super(json);
    }
}
