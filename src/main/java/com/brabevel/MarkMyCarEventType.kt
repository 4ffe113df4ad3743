package com.brabevel

/**
 * The mark-my-car events the analytics manager records.
 */
enum class MarkMyCarEventType {
    Marked,
    Retrieved
}
