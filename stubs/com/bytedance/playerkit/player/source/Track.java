// Stand-in for the Volcengine player kit's media track (the kit is not shipped).
package com.bytedance.playerkit.player.source;

public class Track {
}
