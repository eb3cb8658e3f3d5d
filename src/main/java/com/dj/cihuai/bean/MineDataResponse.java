package com.dj.cihuai.bean;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;

/**
 * The mine tab's data as the presenter keeps it; see {@link com.dj.cihuai.model.MineDataResponse}.
 */
public class MineDataResponse extends com.dj.cihuai.model.MineDataResponse {

    public MineDataResponse() {
    }

    public MineDataResponse(String json) throws JSONException, JSONCodeException {
        super(json);
    }
}
