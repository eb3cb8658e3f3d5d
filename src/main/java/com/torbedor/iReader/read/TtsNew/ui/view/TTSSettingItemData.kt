package com.torbedor.iReader.read.TtsNew.ui.view

/**
 * What a TTSSettingItemView shows: its title, the subtitle under it and the checkbox button drawable
 * (0: the layout's default).
 */
data class TTSSettingItemData(
        val title: String = "",
        val checkedSubTitle: String = "",
        val btnResId: Int = 0
)
