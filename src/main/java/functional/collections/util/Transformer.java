/*
 * One untyped method; callers cast the returned Object as needed.
 */
package functional.collections.util;

/**
 * A function from one object to another: a sort key, or the result of a mapping.
 */
public interface Transformer {
    Object transform(Object o);
}
