// Stand-in for the host platform's query service (kd.bos.servicehelper).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * A row per matching bill, or per matching row when a field or filter names a row collection.
     * Each field is "path [alias]"; a referenced object is given as its id. The order is not used:
     * rows come in the order the bills were saved.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields,
                                       QFilter[] filters, String orderBys) {
        String[] fields = selectFields.split(",");
        List<Row> rows = new ArrayList<>();
        for (DynamicObject bill : DataStore.find(entityName, new QFilter[0])) {
            String entryKey = Stream.concat(Arrays.stream(fields), Arrays.stream(filters).map(QFilter::getProperty))
                    .map(path -> path.trim().split("[.\\s]")[0])
                    .filter(name -> bill.get(name) instanceof DynamicObjectCollection)
                    .findFirst().orElse(null);
            List<DynamicObject> entries = entryKey == null ? Collections.singletonList(null)
                    : bill.getDynamicObjectCollection(entryKey);
            for (DynamicObject entry : entries) {
                if (Arrays.stream(filters).allMatch(filter -> filter.matches(bill, entryKey, entry))) {
                    Map<String, Object> values = new HashMap<>();
                    for (String field : fields) {
                        String[] words = field.trim().split("\\s+");
                        List<Object> found = DataStore.values(bill, entryKey, entry, words[0]);
                        values.put(words[words.length - 1], found.isEmpty() ? null : DataStore.idOf(found.get(0)));
                    }
                    rows.add(new Row(values));
                }
            }
        }
        return new DataSet(rows);
    }
}
