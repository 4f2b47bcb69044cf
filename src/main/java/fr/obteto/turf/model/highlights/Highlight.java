/*
 * Jackson model of one entry returned by the highlights call, holding its kind, display order,
 * target URL, title and image variants. Fields are bound from the service's JSON keys, and the
 * kind goes through HighlightKindDeserializer so that an unknown kind does not break parsing.
 */
package fr.obteto.turf.model.highlights;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fr.obteto.turf.model.Promotion;
import fr.obteto.turf.model.deserializer.HighlightKindDeserializer;

/**
 * Keys not mapped below are skipped instead of raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Highlight {

	/**
	 * Boxed, so an absent key stays null rather than false.
	 */
	@JsonProperty("pageExterne")
	private Boolean externalUrl;
	@JsonProperty("image")
	private HighlightImages images;
	@JsonProperty("typeDeMiseEnAvant")
	@JsonDeserialize(using = HighlightKindDeserializer.class)
	private HighlightKind kind;
	@JsonProperty("ordre")
	private int order;
	/**
	 * Bound under its own field name, promotion, since no property name is given.
	 */
	private Promotion promotion;
	@JsonProperty("titre")
	private String title;
	private String url;

	public HighlightKind getKind() {
		return kind;
	}

	public int getOrder() {
		return order;
	}

	public String getUrl() {
		return url;
	}

	public HighlightImages getImages() {
		return images;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getExternalUrl() {
		return externalUrl;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	/**
	 * Image URLs per Android screen size, bound from the nested image object by field name; other
	 * keys are skipped.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class HighlightImages {
		private String androidLarge;
		private String androidNormal;
		private String androidXLarge;

		public String getAndroidXLarge() {
			return androidXLarge;
		}

		public String getAndroidLarge() {
			return androidLarge;
		}

		public String getAndroidNormal() {
			return androidNormal;
		}
	}
}
