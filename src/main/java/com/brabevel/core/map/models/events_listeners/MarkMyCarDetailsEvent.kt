package com.brabevel.core.map.models.events_listeners

/**
 * What the user does on the map widget's mark-my-car button, sheet and dialogs.
 */
enum class MarkMyCarDetailsEvent {
    Mark,
    Select,
    Navigate,
    Save,
    Edit,
    Clear,
    Arrived,
    Close,
    Cancel
}
