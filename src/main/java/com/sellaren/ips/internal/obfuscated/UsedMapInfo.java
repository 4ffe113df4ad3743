/*
 * Describes the map in use, made up of map data plus a sub-map id, type and name, and serialises
 * it to and from JSON through its nested codec. Reading fills the codec's four fields key by key
 * through readField; validate rejects any missing field, and build then creates the model. Writing
 * emits the four fields in a fixed order, each followed by a newline. equals and hashCode cover
 * all four fields and treat null as equal only to null.
 */
package com.sellaren.ips.internal.obfuscated;

import java.io.IOException;

public class UsedMapInfo implements JsonModel {
	private MapInfoData mapInfo;
	private SubMapId subMapId;
	private SubMapType subMapType;
	private String subMapName;
	
	public UsedMapInfo(MapInfoData mapInfo, SubMapId subMapId, SubMapType subMapType, String subMapName) {
		super();
		this.mapInfo = mapInfo;
		this.subMapId = subMapId;
		this.subMapType = subMapType;
		this.subMapName = subMapName;
	}
	
	public MapInfoData getMapInfo() {
		return mapInfo;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares exact classes, so an instance of a subclass is never equal to a plain
		// UsedMapInfo.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UsedMapInfo other = (UsedMapInfo) obj;
		if (mapInfo == null) {
			if (other.mapInfo != null)
				return false;
		} else if (!mapInfo.equals(other.mapInfo))
			return false;
		if (subMapId == null) {
			if (other.subMapId != null)
				return false;
		} else if (!subMapId.equals(other.subMapId))
			return false;
		if (subMapName == null) {
			if (other.subMapName != null)
				return false;
		} else if (!subMapName.equals(other.subMapName))
			return false;
		if (subMapType != other.subMapType)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starts at 1 and folds in each field with factor 31; a null field adds 0, so an all-null
		// instance hashes to 31^4 = 923521.
		result = prime * result + ((mapInfo == null) ? 0 : mapInfo.hashCode());
		result = prime * result + ((subMapId == null) ? 0 : subMapId.hashCode());
		result = prime * result + ((subMapName == null) ? 0 : subMapName.hashCode());
		result = prime * result + ((subMapType == null) ? 0 : subMapType.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "UsedMapInfo [mapInfo=" + mapInfo + ", subMapId=" + subMapId + ", subMapType=" + subMapType + ", subMapName=" + subMapName + "]";
	}
	
	/**
	 * The fields hold whatever readField has parsed so far and start as null; newCodec returns a
	 * fresh codec with all four reset.
	 */
	public static class UsedMapInfoCodec extends JsonModelCodec {
		MapInfoData mapInfo = null;
		SubMapId subMapId = null;
		SubMapType subMapType = null;
		String subMapName = null;
		
		/**
		 * The expected order is readField for each key, then validate, then build; build runs no
		 * check of its own and passes nulls through.
		 */
		public UsedMapInfo build() throws InvalidDataException {
			return new UsedMapInfo(mapInfo, subMapId, subMapType, subMapName);
		}
		
		@Override
		public void write(JsonModelWriter json, JsonModel object) throws JsonWriteException, IOException {
			// Casts the model, so passing any other JsonModel type throws ClassCastException.
			write(json, (UsedMapInfo) object);
		}
		
		/**
		 * Expects every field to be set, as a validated read guarantees; mapInfo, subMapId and
		 * subMapType are dereferenced directly.
		 */
		public void write(JsonModelWriter json, UsedMapInfo object) throws JsonWriteException, IOException {
			// The map data is written as a nested object, opened by beginObjectField and closed by
			// endObject around its own write.
			json.beginObjectField("mapInfo");
			object.mapInfo.write(json);
			json.endObject();
			json.writeRaw("\n");
			
			json.writeStringField("subMapId", object.subMapId.getValue());
			json.writeRaw("\n");
			
			// The type is written by its name() value and read back through SubMapType.fromString.
			json.writeStringField("subMapType", object.subMapType.name());
			json.writeRaw("\n");
			
			json.writeStringField("subMapName", object.subMapName);
			json.writeRaw("\n");
		}
		
		@Override
		public boolean readField(String key, JsonModelReader json) throws JsonReadException, IOException, InvalidDataException {
			
			if ("mapInfo".equals(key)) {
				mapInfo = MapInfoData.read(json);
				return true;
			}
			if ("subMapId".equals(key)) {
				subMapId = new SubMapId(json.nextString());
				return true;
			}
			if ("subMapType".equals(key)) {
				subMapType = SubMapType.fromString(json.nextString());
				return true;
			}
			if ("subMapName".equals(key)) {
				subMapName = json.nextString();
				return true;
			}
			
			return false;
		}
		
		@Override
		public void validate() throws MissingFieldException {
			// Checks run in field order and report only the first missing field.
			if(mapInfo == null)
				throw new MissingFieldException("mapInfo object is missing");
			if(subMapId == null)
				throw new MissingFieldException("subMapId object is missing");
			if(subMapType == null)
				throw new MissingFieldException("subMapType object is missing");
			if(subMapName == null)
				throw new MissingFieldException("subMapName object is missing");
		}
		
		/**
		 * Returns a blank codec, not a copy of the fields this one has parsed.
		 */
		public UsedMapInfoCodec newInstance() {
			return new UsedMapInfoCodec();
		}
		
		@Override
		public JsonModelCodec newCodec() {
			return newInstance();
		}
		
		@Override
		public JsonModel buildModel() throws InvalidDataException {
			return build();
		}
	}
}
