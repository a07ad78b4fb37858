// Stand-in for Cloud Firestore's Query (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.r0.z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A query over one collection. Each method returns a new query; the results are worked out from
 * the stored documents whenever they are read.
 */
public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    private static final int EQUAL = 0;
    private static final int ARRAY_CONTAINS = 1;
    private static final int ARRAY_CONTAINS_ANY = 2;

    final FirebaseFirestore firestore;
    final String path;
    private List<Filter> filters = new ArrayList<>();
    private List<String> orderFields = new ArrayList<>();
    private List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;
    private Cursor start;
    private Cursor end;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, EQUAL, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, ARRAY_CONTAINS, value);
    }

    /**
     * The list is not checked here, whereas Firestore rejects an empty list and caps how many
     * values it takes.
     */
    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        return where(field, ARRAY_CONTAINS_ANY, values);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Any limit is taken: 0 gives no documents and a negative one means no limit, whereas
        // Firestore throws unless the limit is positive.
        query.limit = limit;
        return query;
    }

    // Starts at the documents whose orderBy fields equal these values (inclusive).
    public Query startAt(Object... fieldValues) {
        Query query = copy();
        query.start = new Cursor(fieldValues, null, true);
        return query;
    }

    // Ends at the documents whose orderBy fields equal these values (inclusive).
    public Query endAt(Object... fieldValues) {
        Query query = copy();
        query.end = new Cursor(fieldValues, null, true);
        return query;
    }

    // Starts just after that document, by its orderBy fields and then its id.
    public Query startAfter(DocumentSnapshot snapshot) {
        // A snapshot of a document that does not exist is accepted, with each of its values read
        // as null, whereas Firestore throws.
        Object[] values = new Object[orderFields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = snapshot.value(orderFields.get(i));
        }
        Query query = copy();
        query.start = new Cursor(values, snapshot.getId(), false);
        return query;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public Task<QuerySnapshot> get(Source source) {
        // The source is ignored, so every read runs over the in-memory documents.
        return get();
    }

    // Called on the main thread now, and again after each write to this query's collection.
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        // Firestore skips writes that leave the results unchanged; this does not.
        return firestore.listen(this, listener);
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> matching = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents(path).entrySet()) {
            if (matches(entry.getValue())) {
                matching.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        Collections.sort(matching, this::compareDocuments);
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : matching) {
            if (start != null && compareToCursor(document, start) < (start.inclusive ? 0 : 1)) {
                continue;
            }
            if (end != null && compareToCursor(document, end) > 0) {
                continue;
            }
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            result.add(document);
        }
        return new QuerySnapshot(result);
    }

    private Query where(String field, int kind, Object value) {
        Query query = copy();
        query.filters.add(new Filter(field, kind, value));
        return query;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filters = new ArrayList<>(filters);
        query.orderFields = new ArrayList<>(orderFields);
        query.orderDirections = new ArrayList<>(orderDirections);
        query.limit = limit;
        query.start = start;
        query.end = end;
        return query;
    }

    // Every filter holds, and every orderBy field is present (as Firestore leaves out the rest).
    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            if (!filter.matches(data)) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        return true;
    }

    private int sign(int order) {
        return orderDirections.get(order) == Direction.DESCENDING ? -1 : 1;
    }

    // Ties go by document id, in the direction of the last orderBy.
    private int idSign() {
        return orderFields.isEmpty() ? 1 : sign(orderFields.size() - 1);
    }

    private int compareDocuments(DocumentSnapshot first, DocumentSnapshot second) {
        for (int i = 0; i < orderFields.size(); i++) {
            int result = compareValues(first.value(orderFields.get(i)), second.value(orderFields.get(i)));
            if (result != 0) {
                return sign(i) * result;
            }
        }
        return idSign() * first.getId().compareTo(second.getId());
    }

    // Below zero when the document comes before the cursor in the query's order.
    private int compareToCursor(DocumentSnapshot document, Cursor cursor) {
        for (int i = 0; i < cursor.values.length; i++) {
            int result = compareValues(document.value(orderFields.get(i)), cursor.values[i]);
            if (result != 0) {
                return sign(i) * result;
            }
        }
        return cursor.id == null ? 0 : idSign() * document.getId().compareTo(cursor.id);
    }

    // Firestore's order of types: null, boolean, number, date, string, then the rest.
    private static int typeOrder(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof Date) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    static int compareValues(Object first, Object second) {
        int type = typeOrder(first);
        if (type != typeOrder(second)) {
            return type < typeOrder(second) ? -1 : 1;
        }
        switch (type) {
            case 1:
                return z.compareBooleans((Boolean) first, (Boolean) second);
            case 2:
                return compareNumbers((Number) first, (Number) second);
            case 3:
                return z.compareLongs(((Date) first).getTime(), ((Date) second).getTime());
            case 4:
                return ((String) first).compareTo((String) second);
            // Lists, maps and any other values all tie here, whereas Firestore orders them further
            // by type and then by content.
            default:
                return 0;
        }
    }

    private static int compareNumbers(Number first, Number second) {
        boolean firstDouble = first instanceof Double || first instanceof Float;
        boolean secondDouble = second instanceof Double || second instanceof Float;
        if (firstDouble && secondDouble) {
            return z.compareDoubles(first.doubleValue(), second.doubleValue());
        } else if (firstDouble) {
            return z.compareMixed(first.doubleValue(), second.longValue());
        } else if (secondDouble) {
            return -z.compareMixed(second.doubleValue(), first.longValue());
        }
        return z.compareLongs(first.longValue(), second.longValue());
    }

    // Numbers are equal by value (1 and 1.0), the rest by equals.
    private static boolean same(Object first, Object second) {
        return typeOrder(first) < 5 ? compareValues(first, second) == 0 : Objects.equals(first, second);
    }

    private static class Filter {
        final String field;
        final int kind;
        final Object value;

        Filter(String field, int kind, Object value) {
            this.field = field;
            this.kind = kind;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            if (!data.containsKey(field)) {
                return false;
            }
            Object stored = data.get(field);
            if (kind == EQUAL) {
                return same(stored, value);
            }
            if (!(stored instanceof List)) {
                return false;
            }
            for (Object item : (List<?>) stored) {
                if (kind == ARRAY_CONTAINS && same(item, value)) {
                    return true;
                }
                if (kind == ARRAY_CONTAINS_ANY) {
                    for (Object wanted : (List<?>) value) {
                        if (same(item, wanted)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    private static class Cursor {
        final Object[] values;
        // The document id that follows the values, for startAfter; null otherwise.
        final String id;
        final boolean inclusive;

        Cursor(Object[] values, String id, boolean inclusive) {
            this.values = values;
            this.id = id;
            this.inclusive = inclusive;
        }
    }
}
