/*
 * Holds two preference key names and the flag key's default value 0.
 */
package com.dj.cihuai.oaid;

public interface OaIdKeys {
    String FLAG_KEY = "oa_id_flag";
    int FLAG_DEFAULT = 0;

    String LIMIT_STATE_KEY = "oa_id_limit_state";
}
