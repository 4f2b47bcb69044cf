package fr.obteto.turf.core.misc;

/**
 * Retrofit converter reading the JSON bodies into the model classes with Jackson. Dates come as
 * epoch milliseconds, which Jackson's default ObjectMapper reads into java.util.Date.
 */
public class JacksonConverter extends retrofit.converter.JacksonConverter {
}
