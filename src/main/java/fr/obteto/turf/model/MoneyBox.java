/*
 * Holds the money box returned by TurfInfoApi.getMoneyBox, read by Jackson from the web service
 * field names with unknown fields ignored.
 */
package fr.obteto.turf.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fr.obteto.turf.model.deserializer.RaceStatusDeserializer;

import java.util.Date;

/**
 * Abstraction for speaking to WS - contains infos of current money box.
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class MoneyBox {

    /**
     * Boxed, so it stays null when the response has no amount.
     */
    @JsonProperty("montant") private Long amount;

    @JsonProperty("numeroPlus") private String plusNumber;

    @JsonProperty("date") private Date date;

    @JsonProperty("course") private RaceInfo race;

    /**
     * The status text goes through RaceStatusDeserializer instead of Jackson's default enum
     * mapping.
     */
    @JsonProperty("statut") @JsonDeserialize(using = RaceStatusDeserializer.class) private RaceStatus status;

    public Date getDate() {
        return date;
    }

    public Long getAmount() {
        return amount;
    }

    public String getPlusNumber() {
        return plusNumber;
    }

    public RaceStatus getStatus() {
        return status;
    }

    public RaceInfo getRace() {
        return race;
    }
}
