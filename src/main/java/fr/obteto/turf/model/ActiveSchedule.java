package fr.obteto.turf.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Representation of an active schedule response from the Web Service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveSchedule {
    private final Schedule schedule;

    /**
     * Jackson calls this with the "programme" field. If that field is absent, schedule is null.
     */
    public ActiveSchedule(@JsonProperty("programme") Schedule schedule) {
        this.schedule = schedule;
    }

    public Schedule getSchedule() {
        return schedule;
    }
}
