/*
 * Covers three serialization pieces. JSON written by SerializationProvider must obey class- and
 * field-level JsonInclude rules and name the type of polymorphic positions. Question.findAnswer
 * looks up an Answer by code. The UsedMapInfo codec must round-trip, ignore unknown fields and
 * refuse missing or invalid ones.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.internal.lib.dto.DeviceSessionPositionDTO
import com.sellaren.ips.internal.lib.dto.PositioningDTO
import com.sellaren.ips.internal.lib.dto.StartDeviceSessionDTO.DeviceInfoDTO.FeatureTypeDTO
import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude
import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude.Include
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.UUID

class PayloadsTest {
    /**
     * The class rule NON_NULL drops the null name but keeps the false flag. The ALWAYS field rule
     * still writes the null note, and NON_EMPTY drops the empty tags while keeping the labels.
     */
    @JsonInclude(Include.NON_NULL)
    class Payload(
        val name: String?,
        val flag: Boolean,
        @field:JsonInclude(Include.ALWAYS) val note: String?,
        @field:JsonInclude(Include.NON_EMPTY) val tags: List<String>,
        @field:JsonInclude(Include.NON_EMPTY) val labels: List<String>,
        val position: PositioningDTO,
        val features: Set<FeatureTypeDTO>
    )

    @Test
    fun writesTheIncludedPropertiesWithTheTypeOfPolymorphicOnes() {
        val id = UUID.fromString("3f6b2a4e-8c1d-4e7a-9b2f-5d0c1a7e9f31")
        val payload = Payload(null, false, null, emptyList(), listOf("a"), PositioningDTO.IPSPosition(id, id), setOf(FeatureTypeDTO.Wayfinding))
        assertEquals(
            """{"flag":false,"note":null,"labels":["a"],"position":{"type":"IPSPosition","buildingId":"$id","floorId":"$id"},"features":["Wayfinding"]}""",
            SerializationProvider.create().writeValueAsString(payload))
        /**
         * A position type without fields is written with only its "type" property.
         */
        assertEquals("""{"position":{"type":"NativePosition"}}""",
            SerializationProvider.create().writeValueAsString(DeviceSessionPositionDTO(PositioningDTO.NativePosition)))
    }

    private class Code(private val code: Int) : Answer {
        override fun getCode() = code
    }

    @Test
    fun findsTheFirstAnswerOfACodeAndRejectsAnUnknownCode() {
        // Two answers share code 2. assertSame on answers[1] proves the first in array order is
        // returned, not merely an equal one.
        val answers = arrayOf<Answer>(Code(1), Code(2), Code(2))
        assertSame(answers[1], Question.findAnswer(2, answers))
        assertThrows(InvalidDataException::class.java) { Question.findAnswer(3, answers) }
    }

    @Test
    fun usedMapInfoRoundTripsThroughItsCodecAndNeedsEveryField() {
        val codec = UsedMapInfo.UsedMapInfoCodec()
        val info = UsedMapInfo(MapInfoData("map-id", "floor-id"), SubMapId("sub-1"), SubMapType.FLOOR, "Ground floor")
        val json = codec.toJson(info)
        assertEquals(info, codec.fromJson(json))
        // An unknown property holding an array is skipped without breaking the decode.
        assertEquals(info, codec.fromJson(json.replace("{", "{\"extra\":[1,2],")))
        assertThrows(MissingFieldException::class.java) { codec.fromJson(json.replace("subMapType", "otherType")) }
        // ROOF is not a SubMapType value, which is a different failure from a missing field.
        assertThrows(InvalidDataException::class.java) { codec.fromJson(json.replace("FLOOR", "ROOF")) }
    }
}
