package com.sellaren.ips

/**
 * Whether the SDK can currently give locations.
 */
enum class LocationAvailability {
    Available,
    NotAvailable
}
