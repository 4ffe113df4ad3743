package com.brabevel.core.management

/**
 * Marker of the listeners of the SDK's map widget.
 */
interface PTRListener
