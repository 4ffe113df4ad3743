package com.brabevel.core.map.viewmodels.level_selector

import com.brabevel.core.management.models.Level

/**
 * A level as the level selector shows it: whether the user is on it and whether it is shown.
 */
class LevelViewModel(val level: Level, val isUserLevel: Boolean, val isSelected: Boolean)
