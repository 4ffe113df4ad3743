package com.sellaren.ips

/**
 * The key of a customer's account; the SDK sends it with each backend request.
 */
data class ApiKey(val value: String)
