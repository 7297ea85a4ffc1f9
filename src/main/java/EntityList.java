/**
 * The stage's units: the same list as the other world objects.
 */
public final class EntityList extends ObjectList {
}
