/*
 * Read-only promotion model that Jackson fills from the web service's French field names, ignoring
 * unknown ones, with a nested Image giving picture references for three Android screen sizes.
 */
package fr.obteto.turf.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Representation of a Promotion.
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class Promotion {

    private Integer id;

    @JsonProperty("titre") private String title;

    /**
     * Numbers are boxed Integers, so any missing from the response stay null instead of becoming
     * 0.
     */
    @JsonProperty("ordre") private Integer order;

    @JsonProperty("debut_offre") private Date offerStart;

    @JsonProperty("fin_offre") private Date offerEnd;

    @JsonProperty("num_reunion") private Integer meeting;

    @JsonProperty("num_course") private Integer race;

    @JsonProperty("date_course") private Date date;

    @JsonProperty("conditions") private String conditions;

    @JsonProperty("resume") private String summary;

    @JsonProperty("image") private Image image;

    /**
     * Nested value read from the image object; each getter returns the string for one screen size,
     * which stays null if that key is absent.
     */
    public static class Image {
        @JsonProperty("android_xlarge") private String androidXLarge;
        @JsonProperty("android_large") private String androidLarge;
        @JsonProperty("android_normal") private String androidNormal;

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

    public String getTitle() {
        return title;
    }

    public Integer getOrder() {
        return order;
    }

    public Date getOfferStart() {
        return offerStart;
    }

    public Date getOfferEnd() {
        return offerEnd;
    }

    public Integer getMeeting() {
        return meeting;
    }

    public Integer getRace() {
        return race;
    }

    public Date getDate() {
        return date;
    }

    public String getConditions() {
        return conditions;
    }

    public String getSummary() {
        return summary;
    }

    public Image getImage() {
        return image;
    }

    public Integer getId() {
        return id;
    }
}
