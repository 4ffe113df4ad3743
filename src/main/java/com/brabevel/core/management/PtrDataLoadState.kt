package com.brabevel.core.management

/**
 * How far the content of the shown site is loaded.
 */
enum class PtrDataLoadState {
    PREPARING,
    UPDATING,
    UPTO_DATE
}
