/*
 * Jackson deserializer that reads a JSON value as a tree and hands its text to
 * RaceStatus.fromWsStatus.
 */
package fr.obteto.turf.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import fr.obteto.turf.model.RaceStatus;

import java.io.IOException;

public class RaceStatusDeserializer extends JsonDeserializer<RaceStatus> {
	@Override
	public RaceStatus deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		ObjectCodec oc = jp.getCodec();
		JsonNode node = oc.readTree(jp);
		// textValue() gives null for a non-string node, and that null is passed on as is.
		return RaceStatus.fromWsStatus(node.textValue());
	}
}
