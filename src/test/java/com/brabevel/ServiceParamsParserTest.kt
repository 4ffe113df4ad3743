/*
 * Checks that the service-params parser returns a value for complete JSON, and null rather than an
 * exception for JSON cut off mid-object.
 */
package com.brabevel

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class ServiceParamsParserTest {

    @Test
    fun parsesGoodJsonAndGivesNullForMalformedJson() {
        assertNotNull(ServiceParamsParser.parseServiceParams("{\"environment\":\"PROD\"}"))
        assertNull(ServiceParamsParser.parseServiceParams("{\"environment\":"))
    }
}
