/*
 * Languages the SDK switches between; ENGLISH holds until one is applied.
 */
package types;

public enum Language {
    ENGLISH, VIETNAMESE
}
