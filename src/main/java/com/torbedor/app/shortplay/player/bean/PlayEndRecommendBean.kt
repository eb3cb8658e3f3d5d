package com.torbedor.app.shortplay.player.bean

/**
 * Dramas recommended when a drama ends or the player is left.
 */
class PlayEndRecommendBean {

    /**
     * One recommended drama: cover, name and its number of episodes.
     */
    class RecommendBean(
        var coverUrl: String? = null,
        var name: String? = null,
        var targetCount: Int = 0
    )
}
