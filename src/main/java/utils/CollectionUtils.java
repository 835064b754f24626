package utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
  private CollectionUtils() {
  }

  /** A copy, so the collection may change while the list is walked. Null entries are dropped. */
  public static <T> List<T> toList(Collection<T> collection) {
    List<T> result = new ArrayList<>(collection.size());
    for (T item : collection) {
      if (item != null) {
        result.add(item);
      }
    }
    return result;
  }
}
