/*
 * Jackson deserializer that maps a JSON value's text to a HighlightKind through
 * HighlightKind.fromWS, which turns any unmatched label into UNKNOWN instead of failing.
 */
package fr.obteto.turf.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import fr.obteto.turf.model.highlights.HighlightKind;

import java.io.IOException;

public class HighlightKindDeserializer extends JsonDeserializer<HighlightKind> {

	@Override
	public HighlightKind deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		ObjectCodec oc = jp.getCodec();
		JsonNode node = oc.readTree(jp);
		// textValue() is null when the node is not a string, and fromWS then matches no label and
		// returns UNKNOWN.
		return HighlightKind.fromWS(node.textValue());
	}
}
