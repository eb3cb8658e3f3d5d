package com.torbedor.iReader.batch.model;

import java.util.List;

/**
 * The server's answer to an album's asset query (URL_VOICE_ASSET): the ids of the chapters the
 * user owns.
 */
public class AssetsAudio {
    public List<Integer> assetList;
}
