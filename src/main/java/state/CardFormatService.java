package state;

/**
 * Card-format helper a reader config holds; the config calls no member of it.
 */
public final class CardFormatService {
}
